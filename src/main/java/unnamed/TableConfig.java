/*
 * Holds the channel lists of one table configuration and compares two configurations. Fields
 * marked @Expose map through Gson to the JSON keys named in @SerializedName. recommendConfigList,
 * protectChannelList and listener carry no @Expose, so a Gson set to require it leaves them out.
 * TableConfigComparator compares only the showConfigList of two instances and matches channels by
 * name. It records the outcome in a Difference, whose diffType and channel lists the caller reads.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TableConfig {
    // 表格基础配置
    @Expose
    @SerializedName("baseList")
    private List<ChannelConfig> baseList;
    // 服务端配置
    @Expose
    @SerializedName("configList")
    private List<ChannelConfig> configList;
    // 显示配置
    @Expose
    @SerializedName("showConfigList")
    private List<ChannelConfig> showConfigList;
    // 显示列表
    @Expose
    @SerializedName("showList")
    private List<String> showChannelList;
    private List<ChannelConfig> recommendConfigList;
    // 推荐列表
    @Expose
    @SerializedName("recommendList")
    private List<String> recommendedList;
    // 删除列表
    @Expose
    @SerializedName("deleteList")
    private List<String> deleteList;
    // 保护列表
    private List<String> protectChannelList;

    // 回调
    private TableConfig.TableConfigListener listener;


    List<ChannelConfig> getBaseList() {
        return baseList;
    }

    /**
     * Setters store the given list reference and return this, so calls can chain. Most accessors
     * are package-private; getShowConfigList is public.
     */
    TableConfig setBaseList(List<ChannelConfig> baseList) {
        this.baseList = baseList;
        return this;
    }

    List<ChannelConfig> getConfigList() {
        return configList;
    }

    public List<ChannelConfig> getShowConfigList() {
        return showConfigList;
    }

    TableConfig setShowConfigList(List<ChannelConfig> showConfigList) {
        this.showConfigList = showConfigList;
        return this;
    }

    List<String> getShowChannelList() {
        return showChannelList;
    }

    TableConfig setShowChannelList(List<String> showChannelList) {
        this.showChannelList = showChannelList;
        return this;
    }

    List<ChannelConfig> getRecommendConfigList() {
        return recommendConfigList;
    }

    TableConfig setRecommendConfigList(List<ChannelConfig> recommendConfigList) {
        this.recommendConfigList = recommendConfigList;
        return this;
    }

    List<String> getRecommendedList() {
        return recommendedList;
    }

    TableConfig setRecommendedList(List<String> recommendedList) {
        this.recommendedList = recommendedList;
        return this;
    }

    List<String> getDeleteList() {
        return deleteList;
    }

    TableConfig setDeleteList(List<String> deleteList) {
        this.deleteList = deleteList;
        return this;
    }

    TableConfig.TableConfigListener getListener() {
        return listener;
    }

    TableConfig setListener(TableConfig.TableConfigListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public String
    toString() {
        // The labels use m-prefixed names, not the JSON keys.
        return "TableConfig{" +
                "mBaseConfigList=" + baseList +
                ", mConfigList=" + configList +
                ", mShowConfigList=" + showConfigList +
                ", mShowChannelList=" + showChannelList +
                ", mRecommendConfigList=" + recommendConfigList +
                ", mRecommendedList=" + recommendedList +
                ", mDeleteList=" + deleteList +
                ", mProtectChannelList=" + protectChannelList +
                ", mListener=" + listener +
                '}';
    }

    static class TableConfigComparator {
        /**
         * diffType ends as 100 when either side is null or has an empty show list. It ends as 1
         * when channels were added, removed or flagged invalid, when the counts differ, or when
         * the order changed. It ends as 2 when only the config of some shared channel changed, and
         * 0 otherwise.
         */
        public Difference compare(TableConfig one, TableConfig another) {
            LogUtil.d("TableConfig compare start.");
            Difference difference = new Difference();
            if (one == null || another == null) {
                difference.setDiffType(100);
                return difference;
            }
            List<ChannelConfig> oneShowConfigList = one.getShowConfigList();
            List<ChannelConfig> otherShowConfigList = another.getShowConfigList();
            if (CollectionUtils.isEmpty(oneShowConfigList) || CollectionUtils.isEmpty(otherShowConfigList)) {
                difference.setDiffType(100);
                return difference;
            }
            ChannelConfig.ChannelComparator channelComparator = new ChannelConfig.ChannelComparator();
            // 1.检查旧列表中的频道在新列表中是否存在，以及配置是否发生变化
            for (ChannelConfig oneChannelConfig : oneShowConfigList) {
                String channelName = oneChannelConfig.getChannelName();
                boolean exist = false;
                for (ChannelConfig otherChannelConfig : otherShowConfigList) {
                    if (TextUtils.equals(channelName, otherChannelConfig.getChannelName())) {
                        exist = true;
                        // compareConfigs returns a bitmask. Bit 2 puts the channel in the invalid
                        // list and takes priority over bit 1, which only marks a changed config.
                        int diff = channelComparator.compareConfigs(oneChannelConfig, otherChannelConfig);
                        if ((diff & 2) > 0) {
                            difference.addInvalidChannel(channelName);
                        } else if ((diff & 1) > 0) {
                            difference.setDiffType(2);
                        }
                        // Only the first new channel with the same name is compared.
                        break;
                    }
                }
                if (!exist) {
                    // An old name with no match in the new list is recorded as removed.
                    difference.addRemovedChannel(channelName);
                }
            }
            // 2.检查新列表中新增的频道
            for (ChannelConfig otherChannelConfig : otherShowConfigList) {
                String channelName = otherChannelConfig.getChannelName();
                boolean exist = false;
                // There is no break, so the scan runs to the end, but the result is the same as
                // stopping at the first match.
                for (ChannelConfig oneChannelConfig : oneShowConfigList) {
                    if (TextUtils.equals(channelName, oneChannelConfig.getChannelName())) {
                        exist = true;
                    }
                }
                if (!exist) {
                    difference.addAddedChannel(channelName);
                }
            }

            // 3.如果没有失效、删除及新增频道，则检查顺序是否发生改变
            if (!CollectionUtils.isEmpty(difference.invalidChannelList)
                    || !CollectionUtils.isEmpty(difference.removedChannelList)
                    || !CollectionUtils.isEmpty(difference.addedChannelList)
                    || oneShowConfigList.size() != otherShowConfigList.size()) {
                // Overrides a diffType of 2 set above, so structural changes outrank config
                // changes. For example, old [A,B] against new [A,C] records B as removed and C as
                // added, giving 1.
                difference.setDiffType(1);
            } else {
                // Names and count are the same, so positions are compared. Old [A,B] against new
                // [B,A] differs at index 0 and gives 1, even if diffType was 2.
                int size = oneShowConfigList.size();
                for (int i = 0; i < size; i++) {
                    if (!TextUtils.equals(oneShowConfigList.get(i).getChannelName(),
                            otherShowConfigList.get(i).getChannelName())) {
                        difference.setDiffType(1);
                    }
                }
            }

            // A diffType still 0 here means the same names in the same order, with no config bit
            // set.
            return difference;
        }
    }

    static public class Difference {
        /**
         * Starts at 0 and is changed only by the comparator, through the private setter.
         */
        private int diffType = 0;
        /**
         * Each list stays null until its first add, so getInvalidChannelList returns null when no
         * channel was invalid.
         */
        private List<String> invalidChannelList;
        private List<String> removedChannelList;
        private List<String> addedChannelList;

        public int getDiffType() {
            return diffType;
        }

        private Difference setDiffType(int diffType) {
            this.diffType = diffType;
            return this;
        }

        public List<String> getInvalidChannelList() {
            return invalidChannelList;
        }

        /**
         * Duplicates are not filtered; a name is added once per call.
         */
        void addInvalidChannel(String channelName) {
            if (invalidChannelList == null) {
                invalidChannelList = new ArrayList<>();
            }
            invalidChannelList.add(channelName);
        }

        void addRemovedChannel(String channelName) {
            if (removedChannelList == null) {
                removedChannelList = new ArrayList<>();
            }
            removedChannelList.add(channelName);
        }

        void addAddedChannel(String channelName) {
            if (addedChannelList == null) {
                addedChannelList = new ArrayList<>();
            }
            addedChannelList.add(channelName);
        }

        @Override
        public String toString() {
            return "Difference{" +
                    "mDiff=" + diffType +
                    ", mInvalidChannelList=" + invalidChannelList +
                    ", mRemovedChannelList=" + removedChannelList +
                    ", mAddedChannelList=" + addedChannelList +
                    '}';
        }
    }

    /**
     * Declares no methods; an instance is only stored and returned through the listener field.
     */
    public interface TableConfigListener {

    }
}
