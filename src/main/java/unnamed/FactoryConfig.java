/*
 * Holds one factory configuration. Gson fills contentAd, novice, webAd, mids and extra from JSON,
 * and package-private chained setters fill the remaining fields. Every getter hands this object, a
 * static Extractor and a default to the base class's findValue. The Extractor's extract reads one
 * field, and its isValid decides whether that value counts as set. The boolean getters then reduce
 * the resolved integer to a flag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class FactoryConfig extends BaseConfig<FactoryConfig> {

    /**
     * -1 marks the value as unset, and isContentAd returns true only when the resolved value is 1.
     */
    @Expose
    @SerializedName("contentAd")
    private int contentAd = -1;
    @Expose
    @SerializedName("novice")
    private int novice = -1;
    @Expose
    @SerializedName("webAd")
    private int webAd = -1;
    /**
     * A null list means not provided; an empty list still passes midsAccessor's check.
     */
    @Expose
    @SerializedName("mids")
    private List<String> mids;
    /**
     * Read one entry at a time through extraAccessor; the whole map can also be extracted.
     */
    @Expose
    @SerializedName("extra")
    private Map<String, Object> extra;
    /**
     * These fields have no Gson annotations and are filled only through the setters below.
     */
    private Context context;
    private String configId;
    private String baseId;
    private String newsMid;
    private String channel;
    private BundleMatcher handleListener;

    /**
     * Each accessor pairs a field read with a validity rule; findValue receives it together with
     * the caller's default.
     */
    private static BaseConfig.Extractor<FactoryConfig, Context> contextAccessor = new BaseConfig.Extractor<FactoryConfig, Context>() {
        @Override
        public Context extract(FactoryConfig config) {
            return config.context;
        }

        @Override
        public boolean isValid(Context context) {
            return context != null;
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, String> configIdAccessor = new BaseConfig.Extractor<FactoryConfig, String>() {
        @Override
        public String extract(FactoryConfig config) {
            return config.configId;
        }

        // An empty configId is rejected as well as null, unlike newsMid and channel, which reject
        // only null.
        @Override
        public boolean isValid(String configId) {
            return !TextUtils.isEmpty(configId);
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, String> baseIdAccessor = new BaseConfig.Extractor<FactoryConfig, String>() {
        @Override
        public String extract(FactoryConfig config) {
            return config.baseId;
        }

        @Override
        public boolean isValid(String baseId) {
            return !TextUtils.isEmpty(baseId);
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, Integer> contentAdAccessor = new BaseConfig.Extractor<FactoryConfig, Integer>() {
        @Override
        public Integer extract(FactoryConfig config) {
            return config.contentAd;
        }

        @Override
        public boolean isValid(Integer contentAd) {
            // The rule rejects -1, the field's initial value, and any other negative. 0 and 1 both
            // pass, so an explicit 0 counts as set and makes isContentAd return false.
            return contentAd > -1;
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, Integer> noviceAccessor = new BaseConfig.Extractor<FactoryConfig, Integer>() {
        @Override
        public Integer extract(FactoryConfig config) {
            return config.novice;
        }

        @Override
        public boolean isValid(Integer novice) {
            return novice > -1;
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, Integer> webAdAccessor = new BaseConfig.Extractor<FactoryConfig, Integer>() {
        @Override
        public Integer extract(FactoryConfig config) {
            return config.webAd;
        }

        @Override
        public boolean isValid(Integer webAd) {
            return webAd > -1;
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, List<String>> midsAccessor = new BaseConfig.Extractor<FactoryConfig, List<String>>() {
        @Override
        public List<String> extract(FactoryConfig config) {
            return config.mids;
        }

        @Override
        public boolean isValid(List<String> mids) {
            return mids != null;
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, String> newsMidAccessor = new BaseConfig.Extractor<FactoryConfig, String>() {
        @Override
        public String extract(FactoryConfig config) {
            return config.newsMid;
        }

        // Only null is rejected, so an empty string is accepted as a set newsMid.
        @Override
        public boolean isValid(String newsMid) {
            return newsMid != null;
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, String> channelAccessor = new BaseConfig.Extractor<FactoryConfig, String>() {
        @Override
        public String extract(FactoryConfig config) {
            return config.channel;
        }

        @Override
        public boolean isValid(String channel) {
            return channel != null;
        }
    };

    private static BaseConfig.Extractor<FactoryConfig, BundleMatcher> handleListenerAccessor = new BaseConfig.Extractor<FactoryConfig, BundleMatcher>() {
        @Override
        public BundleMatcher extract(FactoryConfig config) {
            return config.handleListener;
        }

        @Override
        public boolean isValid(BundleMatcher matcher) {
            return matcher != null;
        }
    };

    /**
     * extractKeyed looks up a single key in extra through MapUtils.get, and extract returns the
     * whole map. isValid accepts any non-null object, so a key whose value is null is treated as
     * not set.
     */
    private static BaseConfig.KeyedExtractor<FactoryConfig, String, Object> extraAccessor = new BaseConfig.KeyedExtractor<FactoryConfig, String, Object>() {
        @Override
        public Object extractKeyed(FactoryConfig extractable, String key) {
            Map<String, Object> map = extractable.extra;
            return MapUtils.get(map, key);
        }

        @Override
        public Map<String, Object> extract(FactoryConfig extractable) {
            return extractable.extra;
        }

        @Override
        public boolean isValid(Object config) {
            return config != null;
        }
    };

    public Context getContext() {
        return findValue(this, contextAccessor, null);
    }

    public FactoryConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public String getConfigId() {
        return findValue(this, configIdAccessor, null);
    }

    FactoryConfig setConfigId(String configId) {
        this.configId = configId;
        return this;
    }

    FactoryConfig setBaseId(String baseId) {
        this.baseId = baseId;
        return this;
    }

    /**
     * The resolved Integer is unboxed here. With contentAd 1 the result is true; with 0, -1 or 2
     * it is false.
     */
    public boolean isContentAd() {
        int ad = findValue(this, contentAdAccessor, -1);
        return ad == 1;
    }

    public boolean isNovice() {
        int nov = findValue(this, noviceAccessor, -1);
        return nov == 1;
    }

    public boolean isWebAd() {
        int ad = findValue(this, webAdAccessor, -1);
        return ad == 1;
    }

    public List<String> getMids() {
        return findValue(this, midsAccessor, null);
    }

    public String getNewsMid() {
        return findValue(this, newsMidAccessor, null);
    }

    FactoryConfig setNewsMid(String newsMid) {
        this.newsMid = newsMid;
        return this;
    }

    public String getChannel() {
        return findValue(this, channelAccessor, null);
    }

    FactoryConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public BundleMatcher getHandleListener() {
        return findValue(this, handleListenerAccessor, null);
    }

    FactoryConfig setHandleListener(BundleMatcher handleListener) {
        this.handleListener = handleListener;
        return this;
    }

    /**
     * Resolves one extra key with defaultValue as the fallback, then logs the key and the resolved
     * value at debug level.
     */
    public Object getExtra(String key, Object defaultValue) {
        Object value = findKeyedValue(this, extraAccessor, key, defaultValue);
        NewsLogger.debug("FactoryConfig", "getExtra(). key: %s, value: %s", new Object[]{key, value});
        return value;
    }

    FactoryConfig setExtra(Map<String, Object> extra) {
        this.extra = extra;
        return this;
    }

    /**
     * The text is built through the getters rather than the raw fields, so it shows resolved
     * values. webAd, context and extra are not included.
     */
    @Override
    public String toString() {
        return "FactoryConfig{" +
                "configId='" + getId() + '\'' +
                ", baseIdList=" + getBaseIds() +
                ", contentAd='" + isContentAd() + '\'' +
                ", novice='" + isNovice() + '\'' +
                ", mids=" + getMids() +
                ", mNewsMid=" + getNewsMid() +
                ", mChannel=" + getChannel() +
                ", mHandleListener=" + getHandleListener() +
                '}';
    }

}
