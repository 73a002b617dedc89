package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Channel settings mapped from JSON by Gson. Each getter resolves through BaseConfig.findValue, so
 * a value left unset here comes from the first base channel that sets it, otherwise from the
 * getter's default.
 */
public class ChannelConfig extends BaseConfig<ChannelConfig> implements Cloneable {
  /**
   * 0 counts as unset too, so storeSize falls back unless it is at least 1.
   */
  private static final BaseConfig.Extractor<ChannelConfig, Integer> storeSizeAccessor =
      new Extractor<ChannelConfig, Integer>() {

        @Override
        public Integer extract(ChannelConfig config) {
          return config.storeSize;
        }

        @Override
        public boolean isValid(Integer value) {
          return value >= 1;
        }
      };

  /**
   * 0 is accepted; only negative values, such as the -1 sentinel, fall back.
   */
  private static final BaseConfig.Extractor<ChannelConfig, Integer> refreshIntervalAccessor =
      new Extractor<ChannelConfig, Integer>() {

        @Override
        public Integer extract(ChannelConfig config) {
          return config.refreshInterval;
        }

        @Override
        public boolean isValid(Integer value) {
          return value > -1;
        }
      };

  /**
   * Values under 1000 fall back: 500 yields the base channel's value or 10000.
   */
  private static final BaseConfig.Extractor<ChannelConfig, Long> requestLimitAccessor =
      new Extractor<ChannelConfig, Long>() {

        @Override
        public Long extract(ChannelConfig config) {
          return config.requestLimit;
        }

        @Override
        public boolean isValid(Long value) {
          return value >= 1000;
        }
      };

  private static final BaseConfig.Extractor<ChannelConfig, Integer> pageSizeAccessor =
      new Extractor<ChannelConfig, Integer>() {

        @Override
        public Integer extract(ChannelConfig config) {
          return config.pageSize;
        }

        @Override
        public boolean isValid(Integer value) {
          return value > -1;
        }
      };

  private static final BaseConfig.Extractor<ChannelConfig, Integer> cueAccessor =
      new Extractor<ChannelConfig, Integer>() {

        @Override
        public Integer extract(ChannelConfig config) {
          return config.cue;
        }

        @Override
        public boolean isValid(Integer value) {
          return value > -1;
        }
      };

  private static final BaseConfig.Extractor<ChannelConfig, Integer> cueIntervalAccessor =
      new Extractor<ChannelConfig, Integer>() {

        @Override
        public Integer extract(ChannelConfig config) {
          return config.cueInterval;
        }

        @Override
        public boolean isValid(Integer value) {
          return value > -1;
        }
      };

  /**
   * An empty list is valid and stops the fallback; only null is inherited.
   */
  private static final BaseConfig.Extractor<ChannelConfig, List<NewsConfig>> newsConfigsAccessor =
      new Extractor<ChannelConfig, List<NewsConfig>>() {

        @Override
        public List<NewsConfig> extract(ChannelConfig config) {
          return config.newsConfigs;
        }

        @Override
        public boolean isValid(List<NewsConfig> value) {
          return value != null;
        }
      };

  private static final BaseConfig.Extractor<ChannelConfig, AdConfig> adConfigAccessor =
      new Extractor<ChannelConfig, AdConfig>() {

        @Override
        public AdConfig extract(ChannelConfig config) {
          return config.adConfig;
        }

        @Override
        public boolean isValid(AdConfig value) {
          return value != null;
        }
      };

  private static final BaseConfig.Extractor<ChannelConfig, OpConfig> opConfigAccessor =
      new Extractor<ChannelConfig, OpConfig>() {

        @Override
        public OpConfig extract(ChannelConfig config) {
          return config.opConfig;
        }

        @Override
        public boolean isValid(OpConfig value) {
          return value != null;
        }
      };

  @Expose
  @SerializedName("displayName")
  private String displayName;

  @Expose
  @SerializedName("channelName")
  private String channelName;

  /**
   * -1 marks these int fields as unset so their getters fall back.
   */
  @Expose
  @SerializedName("storeSize")
  private int storeSize = -1;
  @Expose
  @SerializedName("refreshInterval")
  private int refreshInterval = -1;
  @Expose
  @SerializedName("requestLimit")
  private long requestLimit = -1;
  @Expose
  @SerializedName("pageSize")
  private int pageSize = -1;
  @Expose
  @SerializedName("cue")
  private int cue = -1;

  @Expose
  @SerializedName("cueInterval")
  private int cueInterval = -1;
  @Expose
  @SerializedName("newsConfigs")
  private List<NewsConfig> newsConfigs;
  @Expose
  @SerializedName("adConfig")
  private AdConfig adConfig;

  @Expose
  @SerializedName("opConfig")
  private OpConfig opConfig;

  /**
   * Shallow copy; see cloneConfig.
   */
  @Override
  protected Object clone() throws CloneNotSupportedException {
    return cloneConfig();
  }

  /**
   * True only when the channel has a name and every news, ad and op source, inherited ones
   * included, is in sourceList. Having no news, no ad or no op does not fail the check.
   */
  boolean hasAllSources(Collection<String> sourceList) {
    if (TextUtils.isEmpty(getChannelName())) {
      return false;
    }
    List<NewsConfig> newsConfigs = getNewsConfigs();
    if (CollectionUtils.isNotEmpty(newsConfigs)) {
      for (NewsConfig newsConfig : newsConfigs) {
        if (!sourceList.contains(newsConfig.getSource())) {
          return false;
        }
      }
    }
    AdConfig adConfig = getAdConfig();
    if (adConfig != null) {
      if (!sourceList.contains(adConfig.getSource())) {
        return false;
      }
    }
    OpConfig opConfig = getOpConfig();
    if (opConfig != null) {
      if (!sourceList.contains(opConfig.getSource())) {
        return false;
      }
    }
    return true;
  }

  @Override
  void resolveBaseConfigs(Collection<ChannelConfig>... taskCollections) {
    // The channel-level links must be rebuilt first because the loops below walk them.
    super.resolveBaseConfigs(taskCollections);
    if (LogUtil.DEBUG) {
      LogUtil.d("ChannelConfig", "channel: %s, ChannelConfig. baseConfig: %s",
            new Object[]{getChannelName(), baseConfigs});
    }
    // Links each own news config to the base channels' news configs with the same source, and the
    // ad and op configs to the bases' ones. Nested getters then inherit in the same base order.
    if (CollectionUtils.isNotEmpty(baseConfigs)) {
      List<NewsConfig> newsList = getNewsConfigs();
      if (CollectionUtils.isNotEmpty(newsList)) {
        for (NewsConfig newsConfig : newsList) {
          for (ChannelConfig baseConfig : baseConfigs) {
            List<NewsConfig> baseNewsConfigList = baseConfig.newsConfigs;
            if (baseNewsConfigList == null) {
              continue;
            }
            // Base entries without a source are never linked.
            for (NewsConfig config : baseNewsConfigList) {
              if (TextUtils.isEmpty(config.getSource())) {
                continue;
              }
              if (TextUtils.equals(config.source, newsConfig.source)) {
                newsConfig.addBaseConfig(config);
              }
            }
          }
        }
      }
      AdConfig adConfig = getAdConfig();
      if (adConfig != null) {
        for (ChannelConfig baseConfig : baseConfigs) {
          AdConfig baseConfigAdConfig = baseConfig.adConfig;
          if (baseConfigAdConfig != null) {
            adConfig.addBaseConfig(baseConfigAdConfig);
          }
        }
      }
      OpConfig opConfig = getOpConfig();
      if (opConfig != null) {
        for (ChannelConfig baseConfig : baseConfigs) {
          OpConfig baseConfigOpConfig = baseConfig.opConfig;
          if (baseConfigOpConfig != null) {
            opConfig.addBaseConfig(baseConfigOpConfig);
          }
        }
      }

    }

  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getChannelName() {
    return channelName;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  public int getStoreSize() {
    final int defaultValue = 200;
    int value = findValue(this, storeSizeAccessor, defaultValue);
    return value;
  }

  public void setStoreSize(int storeSize) {
    this.storeSize = storeSize;
  }

  public int getRefreshInterval() {
    // 60 * 90 = 5400.
    final int defaultValue = 60 * 90;
    int value = findValue(this, refreshIntervalAccessor, defaultValue);
    return value;
  }

  public void setRefreshInterval(int refreshInterval) {
    this.refreshInterval = refreshInterval;
  }

  public long getRequestLimit() {
    // Boxed as Long to match the extractor's value type.
    final int defaultValue = 10000;
    long value = findValue(this, requestLimitAccessor, Long.valueOf(defaultValue));
    return value;
  }

  public int getPageSize() {
    final int defaultValue = 10;
    int value = findValue(this, pageSizeAccessor, defaultValue);
    return value;
  }

  /**
   * Only 1 means on; 0, 2 or any other valid value reads as off.
   */
  public boolean isCue() {
    final int defaultValue = 0;
    int cue = findValue(this, cueAccessor, defaultValue);
    return cue == 1;
  }

  private int getCueInterval() {
    final int defaultValue = 24; // unit: hour
    int cueInterval = findValue(this, cueIntervalAccessor, defaultValue);
    return cueInterval;
  }

  /**
   * 60L makes the product long. 24 hours gives 86,400,000 ms, and intervals past about 596 hours
   * would overflow int arithmetic.
   */
  public long getCueIntervalMillis() {
    return getCueInterval() * 60L * 60 * 1000;
  }

  /**
   * Returns null, not an empty list, when there are no news configs. Order and duplicates follow
   * the list.
   */
  public List<String> getNewsIds() {
    List<NewsConfig> newsConfigList = getNewsConfigs();
    if (CollectionUtils.isEmpty(newsConfigList)) {
      return null;
    }
    List<String> newsIdList = new ArrayList<>();
    for (NewsConfig newsConfig : newsConfigList) {
      newsIdList.add(newsConfig.getSource());
    }
    return newsIdList;
  }

  public List<NewsConfig> getNewsConfigs() {
    List<NewsConfig> newsConfigs = findValue(this, newsConfigsAccessor, null);
    return newsConfigs;
  }

  void setNewsConfigs(List<NewsConfig> newsConfigs) {
    this.newsConfigs = newsConfigs;
  }

  public AdConfig getAdConfig() {
    AdConfig adConfig = findValue(this, adConfigAccessor, null);
    return adConfig;
  }

  void setAdConfig(
    AdConfig adConfig
  ) {
    this.adConfig = adConfig;
  }

  public OpConfig getOpConfig() {
    OpConfig opConfig = findValue(this, opConfigAccessor, null);
    return opConfig;
  }

  void setOpConfig(
    OpConfig opConfig
  ) {
    this.opConfig = opConfig;
  }

  /**
   * Object.clone copies field by field, so the lists, nested configs and base links are shared
   * with the copy. The class is Cloneable, so the catch is not reached; if it were, this would
   * return null.
   */
  protected ChannelConfig cloneConfig() {
    ChannelConfig obj = null;
    try {
      obj = (ChannelConfig) super.clone();

    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return obj;
  }

  @Override
  public String toString() {
    // Prints resolved values, defaults included, not the raw fields.
    return "ChannelConfig{" +
            "configId='" + getId() + '\'' +
            ", baseIdList=" + getBaseIds() +
            ", displayName='" + getDisplayName() + '\'' +
            ", channelName='" + getChannelName() + '\'' +
            ", storeSize=" + getStoreSize() +
            ", refreshInterval=" + getRefreshInterval() +
            ", requestLimit=" + getRequestLimit() +
            ", pageSize=" + getPageSize() +
            ", cue=" + isCue() +
            ", cueInterval=" + getCueInterval() +
            ", newsConfigs=" + getNewsConfigs() +
            ", adConfig=" + getAdConfig() +
            ", opConfig=" + getOpConfig() +
            '}';
  }

  /**
   * Source/type pair shared by news, ad and op entries. The private constructor limits subclasses
   * to classes nested in ChannelConfig.
   */
  abstract static class ConfigSource<T extends ConfigSource> extends BaseConfig<T> {
    @Expose
    @SerializedName("source")
    String source;
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * These are instance fields bound to this. resolveValue passes null, and the extractor then
     * reads its owner.
     */
    private BaseConfig.DefaultExtractor<ConfigSource, String> sourceAccessor =
        new BaseConfig.DefaultExtractor<ConfigSource, String>(this) {

          @Override
          String extractValue(ConfigSource config) {
            return config.source;
          }

          @Override
          public boolean isValid(String value) {
            return value != null;
          }
        };

    private BaseConfig.DefaultExtractor<ConfigSource, String> typeAccessor =
        new BaseConfig.DefaultExtractor<ConfigSource, String>(this) {

          @Override
          String extractValue(ConfigSource config) {
            return config.type;
          }

          @Override
          public boolean isValid(String value) {
            return value != null;
          }
        };

    private ConfigSource() {
    }

    /**
     * Inherits from base configs when unset here; NewsConfig overrides this.
     */
    public String getSource() {
      return resolveValue(sourceAccessor, null);
    }

    public void setSource(String source) {
      this.source = source;
    }

    public String getType() {
      return resolveValue(typeAccessor, null);
    }

    public void setType(String type) {
      this.type = type;
    }

    /**
     * Equal when source and type match; all other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }
      if (obj instanceof ConfigSource) {
        ConfigSource config = (ConfigSource) obj;
        if (TextUtils.equals(this.getSource(), config.getSource()) && TextUtils.equals(this.getType(), config.getType())) {
          return true;
        }
      }
      return false;
    }

    static class SourceComparator<T extends ConfigSource> extends FlagComparator<T> {
      /**
       * Returns 0 when both are null or source and type match, and 1 when only the first is null.
       * Returns 2 when only the second is null or the pair differs.
       */
      public Integer compareSources(ConfigSource configSource, ConfigSource config) {
        if (configSource == null && config == null) {
          return 0;
        }
        if (configSource == null) {
          return 1;
        }
        if (config == null) {
          return 2;
        }
        if (!TextUtils.equals(configSource.getSource(), config.getSource()) ||
                !TextUtils.equals(configSource.getType(), config.getType())) {
          LogUtil.d("ChannelConfig", "could not find ths same source. source: %s, type: %s, current source: %s, current type: %s",
                  new Object[]{configSource.getSource(), configSource.getType(), config.getSource(), config.getType()});
          return 2;
        }
        return 0;
      }
    }
  }

  public static class NewsConfig extends ConfigSource<NewsConfig> {
    private static final BaseConfig.Extractor<NewsConfig, Integer> countAccessor =
        new Extractor<NewsConfig, Integer>() {

          @Override
          public Integer extract(NewsConfig config) {
            return config.count;
          }

          @Override
          public boolean isValid(Integer integer) {
            return integer > -1;
          }
        };

    private static final BaseConfig.Extractor<NewsConfig, Integer> prepareCountAccessor =
        new Extractor<NewsConfig, Integer>() {

          @Override
          public Integer extract(NewsConfig config) {
            return config.prepareCount;
          }

          @Override
          public boolean isValid(Integer integer) {
            return integer > -1;
          }
        };

    @Expose
    @SerializedName("count")
    private int count = -1;
    /**
     * The JSON key "cache" maps to this field.
     */
    @Expose
    @SerializedName("cache")
    private int prepareCount = -1;

    /**
     * Reads the raw field, so a news source is never inherited.
     */
    @Override
    public String getSource() {
      return source;
    }

    public int getCount() {
      final int defaultValue = 10;
      int value = findValue(this, countAccessor, defaultValue);
      return value;
    }

    void setCount(int count) {
      this.count = count;
    }

    public int getPrepareCount() {
      final int defaultValue = 0;
      int value = findValue(this, prepareCountAccessor, defaultValue);
      return value;
    }

    public void setPrepareCount(int prepareCount) {
      this.prepareCount = prepareCount;
    }

    @Override
    public String toString() {
      return "NewsConfig{" +
              "source='" + getSource() + '\'' +
              ", type='" + getType() + '\'' +
              ", newsCount=" + getCount() +
              ", newsPrepareCount=" + getPrepareCount() +
              '}';
    }

    static class NewsComparator extends ConfigSource.SourceComparator<NewsConfig> {
      /**
       * Same source and type but a different count or prepare count gives 1.
       */
      public Integer compareNews(NewsConfig newsConfig, NewsConfig config) {
        int ret = super.compareSources(newsConfig, config);
        if (isNone(ret)) {
          if (newsConfig == null || config == null) {
            return ret;
          } else {
            if ((newsConfig.getCount() != config.getCount()) ||
                    (newsConfig.getPrepareCount() != config.getPrepareCount())) {
              ret = 1;
            }
          }
        }
        return ret;
      }
    }
  }

  public static class AdConfig extends ConfigSource<AdConfig> {
    private static final BaseConfig.Extractor<AdConfig, List<String>> midAccessor =
        new Extractor<AdConfig, List<String>>() {

          @Override
          public List<String> extract(AdConfig config) {
            return config.mid;
          }

          @Override
          public boolean isValid(List<String> list) {
            return list != null;
          }
        };

    private static final BaseConfig.Extractor<AdConfig, Integer> posAccessor =
        new Extractor<AdConfig, Integer>() {

          @Override
          public Integer extract(AdConfig config) {
            return config.pos;
          }

          @Override
          public boolean isValid(Integer integer) {
            return integer > -1;
          }
        };

    /**
     * 0 is not valid, so an unset timeout (field default 0) falls back.
     */
    private static final BaseConfig.Extractor<AdConfig, Float> timeoutAccessor =
        new Extractor<AdConfig, Float>() {

          @Override
          public Float extract(AdConfig config) {
            return config.timeoutInSecond;
          }

          @Override
          public boolean isValid(Float aFloat) {
            return aFloat > 0;
          }
        };


    @Expose
    @SerializedName("mid")
    private List<String> mid = null;
    @Expose
    @SerializedName("pos")
    private int pos = -1;
    /**
     * Defaults to 0, not -1; the accessor treats 0 as unset.
     */
    @Expose
    @SerializedName("timeoutInSecond")
    private float timeoutInSecond;

    public List<String> getMid() {
      List<String> value = findValue(this, midAccessor, null);
      return value;
    }

    public void setMid(List<String> mid) {
      this.mid = mid;
    }

    public int getPos() {
      final int defaultValue = 0;
      int pos = findValue(this, posAccessor, defaultValue);
      return pos;
    }

    public float getTimeoutInSecond() {
      final float defaultValue = 0;
      float timeoutInSecond = findValue(this, timeoutAccessor, defaultValue);
      return timeoutInSecond;
    }

    public void setTimeoutInSecond(float timeoutInSecond) {
      this.timeoutInSecond = timeoutInSecond;
    }

    @Override
    public String toString() {
      return "AdConfig{" +
              "source='" + getSource() + '\'' +
              ", type='" + getType() + '\'' +
              ", mid=" + getMid() +
              ", pos=" + getPos() +
              ", timeoutInSecond=" + getTimeoutInSecond() +
              '}';
    }

    static class AdComparator extends SourceComparator<AdConfig> {
      /**
       * Both empty or null count as equal. Order is ignored: once sizes match, each entry of
       * midList only needs to appear somewhere in curMidList.
       */
      private boolean isSameMidList(List<String> midList, List<String> curMidList) {
        if (CollectionUtils.isEmpty(midList) && CollectionUtils.isEmpty(curMidList)) {
          return true;
        }

        if (CollectionUtils.isEmpty(midList) || CollectionUtils.isEmpty(curMidList)) {
          return false;
        }

        if (CollectionUtils.sizeOf(midList) != CollectionUtils.sizeOf(curMidList)) {
          return false;
        }

        for (String mid : midList) {
          if (!curMidList.contains(mid)) {
            return false;
          }
        }
        return true;
      }

      /**
       * Adds mid list, position and timeout checks on top of compareSources. Timeouts are compared
       * exactly as floats.
       */
      public Integer compareAds(AdConfig ad, AdConfig config) {
        int ret = super.compareSources(ad, config);
        if (isNone(ret)) {
          if (ad == null || config == null) {
            return ret;
          } else {
            if (!isSameMidList(ad.getMid(), config.getMid()) ||
                ad.getPos() != config.getPos() ||
                ad.getTimeoutInSecond() != config.getTimeoutInSecond()) {
              LogUtil.d("compare. mid: %s, obj: %s, pos: %d, obj: %d, time: %f, obj: %f",
                    ad.getMid(), config.getMid(), ad.getPos(), config.getPos(),
                    ad.getTimeoutInSecond(), config.getTimeoutInSecond());
              ret = 1;
            }
          }
        }
        return ret;
      }
    }
  }

  /**
   * Shares AdConfig's fields, accessors and comparator; its base configs are typed as AdConfig.
   */
  public static class OpConfig extends AdConfig {

  }

  /**
   * Compares two channels and returns 0, 1, or a flag with bit 2 set.
   */
  static class ChannelComparator extends FlagComparator<ChannelConfig> {
    private NewsConfig.NewsComparator newsComparator;
    private AdConfig.AdComparator adComparator;

    /**
     * Created on first use and reused afterwards.
     */
    private NewsConfig.NewsComparator getNewsComparator() {
      if (newsComparator == null) {
        newsComparator = new NewsConfig.NewsComparator();
      }
      return newsComparator;
    }

    private AdConfig.AdComparator getAdComparator() {
      if (adComparator == null) {
        adComparator = new AdConfig.AdComparator();
      }
      return adComparator;
    }

    /**
     * Every entry of curNewsList must match some entry of newsList by source and type. Any miss,
     * or an empty newsList, returns 2. Otherwise the result is 1 if a matched entry differs in
     * counts, else 0; an empty curNewsList gives 0.
     */
    private int compareNews(List<NewsConfig> newsList, List<NewsConfig> curNewsList) {
      int ret = 0;
      if (CollectionUtils.isNotEmpty(curNewsList)) {
        if (!CollectionUtils.isNotEmpty(newsList)) {
          LogUtil.d("ChannelConfig", "compare start. source channel contains news but new channel didn't",
                  new Object[0]);
          return 2;
        }
        for (NewsConfig curNews : curNewsList) {
          boolean exist = false;
          for (NewsConfig news : newsList) {
            int flag = getNewsComparator().compareNews(curNews, news);
            if (isModified(flag)) {
              ret |= 1;
              exist = true;
            } else if (isNone(flag)) {
              exist = true;
            }
          }
          if (!exist) {
            LogUtil.d("ChannelConfig", "could not find ths same source: %s", new Object[]{curNews.getSource()});
            return 2;
          }
        }
      }
      return ret;
    }

    public Integer compareConfigs(ChannelConfig channel, ChannelConfig curChannel) {
      List<NewsConfig> newsList = channel.getNewsConfigs();
      List<NewsConfig> curNewsList = curChannel.getNewsConfigs();
      LogUtil.d("ChannelConfig", "compare start. source channel: %s, config channel: %s",
            new Object[]{channel.getChannelName(), curChannel.getChannelName()});
      int ret = 0;
      LogUtil.d("ChannelConfig", "compare news. check removed. flag: %d", new Object[]{ret});
      // Arguments are swapped here: each of channel's news entries must still exist in curChannel,
      // or the result is 2.
      ret = compareNews(curNewsList, newsList);
      if (hasFlag(ret, 2)) {
        return 2;
      }
      if (isModified(ret)) {
        ret = 1;
      }
      if (hasFlag(ret, 2)) {
        return ret;
      }
      LogUtil.d("ChannelConfig", "compare news. check added. flag: %d", new Object[]{ret});
      // Second pass in the other direction: entries found only in curChannel count as a
      // modification, not as 2.
      int flag = compareNews(newsList, curNewsList);
      if (hasFlag(flag, 2)) {
        ret |= 1;
      }
      LogUtil.d("ChannelConfig", "compare ad. flag: %d", new Object[]{ret});
      // A missing ad in channel where curChannel has one gives 1. An ad only in channel, or a
      // different source or type, gives 2.
      ret |= getAdComparator().compareAds(channel.getAdConfig(), curChannel.getAdConfig());
      if (hasFlag(ret, 2)) {
        return ret;
      }
      LogUtil.d("ChannelConfig", "compare op. flag: %d", new Object[]{ret});
      ret |= getAdComparator().compareAds(channel.getOpConfig(), curChannel.getOpConfig());
      if (hasFlag(ret, 2)) {
        return ret;
      }
      LogUtil.d("ChannelConfig", "compare display name. flag: %d", new Object[]{ret});
      // A different display name always sets bit 2.
      if (!TextUtils.equals(channel.getDisplayName(), curChannel.getDisplayName())) {
        ret |= 2;
        return ret;
      }
      // Already modified, so the scalar settings need no check.
      if (isModified(ret)) {
        return ret;
      }
      LogUtil.d("ChannelConfig", "compare others. flag: %d", new Object[]{ret});
      // Compares resolved values, so an inherited value equal to an explicit one does not count as
      // a change.
      if ((channel.getStoreSize() != curChannel.getStoreSize()) ||
              (channel.getRefreshInterval() != curChannel.getRefreshInterval()) ||
              (channel.getRequestLimit() != curChannel.getRequestLimit()) ||
              (channel.getPageSize() != curChannel.getPageSize()) ||
              (channel.isCue() != curChannel.isCue()) ||
              (channel.getCueInterval() != curChannel.getCueInterval())) {
        ret = 1;
      }
      return ret;
    }
  }
}
