/*
 * Carries the feed settings assembled by the nested Builder. The private constructor copies each
 * builder field by reference. As a result the adMids list, the page size list and the extras map
 * are shared between a builder and every config it builds, and later adds or puts on that builder
 * show up in those configs. Only the Context constructor fills in defaults and creates those
 * collections; the no-arg Builder leaves them null. The initial values written on the NewsConfig
 * fields are always overwritten by the constructor.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.news.NewsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NewsConfig | 配置
 */
public class NewsConfig {
    // default config
    public static String defaultSupplier = "reaper_supplier";
    /**
     * Replaced in the constructor. The builder has no setter for this field, so it ends up as 0.
     */
    private int sourceType = -1;
    private boolean debug = false;
    private boolean loadAd = true;
    private String adSource = Defaults.DEFAULT_AD_SOURCE;
    private String newsSource = Defaults.DEFAULT_NEWS_SOURCE;


    private List<String> adMids;
    private float adTimeoutInSecond;

    private String newsMid;

    private boolean showPageTitle;
    private boolean loadImageInWifiOnly;

    private String clientIp;
    private String channel;
    private String userAgent;
    private boolean autoRefreshWithoutWifi;

    private int newsPageSize;

    private Map<String, Object> extras;

    private BaseToastFactory imageLoader;
    private DialogCreator logger;
    private boolean enableStatistics;
    private DelegateBase cacheStrategy;

    private BundleMatcher adRequestCallback;
    private BundleMatcher newsRequestCallback;

    private Context appContext;
    private Context context;
    private long imageMemCacheSize;
    private long imageDiskCacheSize;
    private int pageRequestLimit;

    // page count
    private int pageCount;
    private int newsCount;

    private boolean autoLoad;

    private boolean autoPlay;

    private String appPackage;

    private int pageSize;

    private boolean showAd;

    private boolean preloadEnabled;

    private List<Integer> pageSizes;

    // 默认不保存缓存
    private boolean enableCache;

    private boolean adEnabled;

    // 刷新时间间隔
    private long refreshInterval;

    /**
     * The 1 here is replaced by the builder's value: 1 from the Context constructor, 0 from the
     * no-arg one.
     */
    private @NewsRequest.StateMonitorMode
    int stateMonitorMode = 1;

    // 缓存失效时间
    private long cacheDuration;

    private String extraTag;

    /**
     * Assigns field by field, so a field without a builder setter keeps the builder's default or
     * Java's zero value.
     */
    private NewsConfig(Builder builder) {
        this.adMids = builder.adMids;
        this.adTimeoutInSecond = builder.adTimeoutInSecond;
        this.newsMid = builder.newsMid;
        this.showPageTitle = builder.showPageTitle;
        this.loadImageInWifiOnly = builder.loadImageInWifiOnly;
        this.clientIp = builder.clientIp;
        this.channel = builder.channel;
        this.sourceType = builder.sourceType;
        this.userAgent = builder.userAgent;
        this.imageLoader = builder.imageLoader;
        this.cacheStrategy = builder.cacheStrategy;
        this.logger = builder.logger;
        this.debug = builder.debug;
        this.appContext = builder.appContext;
        this.context = builder.context;
        this.autoRefreshWithoutWifi = builder.autoRefreshWithoutWifi;
        this.loadAd = builder.loadAd;
        this.imageMemCacheSize = builder.imageMemCacheSize;
        this.imageDiskCacheSize = builder.imageDiskCacheSize;
        this.newsPageSize = builder.newsPageSize;
        this.extras = builder.extras;
        this.enableStatistics = builder.enableStatistics;
        this.adRequestCallback = builder.adRequestCallback;
        this.newsRequestCallback = builder.newsRequestCallback;
        this.pageRequestLimit = builder.pageRequestLimit;
        this.pageCount = builder.pageCount;
        this.newsCount = builder.newsCount;
        this.adSource = builder.adSource;
        this.appPackage = builder.appPackage;
        this.autoLoad = builder.autoLoad;
        this.autoPlay = builder.autoPlay;
        this.newsSource = builder.newsSource;
        this.pageSize = builder.pageSize;
        this.showAd = builder.showAd;
        this.extraTag = builder.extraTag;
        this.cacheDuration = builder.cacheDuration;
        this.enableCache = builder.enableCache;
        this.preloadEnabled = builder.preloadEnabled;
        this.pageSizes = builder.pageSizes;
        this.refreshInterval = builder.refreshInterval;
        this.adEnabled = builder.adEnabled;
        this.stateMonitorMode = builder.stateMonitorMode;
    }

    public boolean isPreload() {
        return preloadEnabled;
    }

    public boolean isCacheEnabled() {
        return enableCache;
    }

    public boolean isAutoLoad() {
        return autoLoad;
    }

    public BundleMatcher getAdRequestCallback() {
        return adRequestCallback;
    }

    public BundleMatcher getNewsRequestCallback() {
        return newsRequestCallback;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public Context getContext() {
        return context;
    }

    public int getPageRequestLimit() {
        return pageRequestLimit;
    }

    public List<String> getAdMids() {
        return adMids;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isLoadImageInWifiOnly() {
        return loadImageInWifiOnly;
    }

    public boolean isDebug() {
        return debug;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getAdSource() {
        return adSource;
    }

    public long getImageDiskCacheSize() {
        return imageDiskCacheSize;
    }

    public long getImageMemCacheSize() {
        return imageMemCacheSize;
    }

    public String getNewsSource() {
        return newsSource;
    }

    /**
     * Returns the live map shared with the builder, so writes through it are seen by the builder
     * and by other configs built from it.
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getNewsMid() {
        return newsMid;
    }

    public int getNewsPageSize() {
        return newsPageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getCacheDuration() {
        return cacheDuration;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    @NewsRequest.StateMonitorMode
    public int getStateMonitorMode() {
        return stateMonitorMode;
    }

    public float getAdTimeoutInSecond() {
        return adTimeoutInSecond;
    }

    /**
     * Prints only the ad, news and image-cache fields and a few flags, one per line inside braces.
     * Page, cache-duration and callback settings are left out.
     */
    @Override
    public String toString() {
        return "\n" +
                "{\n" +
                "   adMids= '" + adMids + '\'' + "\n" +
                "   adTimeoutInSecond= '" + adTimeoutInSecond + '\'' + ", " + "\n" +
                "   newsMid= '" + newsMid + '\'' + ", " + "\n" +
                "   showPageTitle= " + showPageTitle + ", " + "\n" +
                "   loadImageInWifiOnly= " + loadImageInWifiOnly + ", " + "\n" +
                "   clientIp= '" + clientIp + '\'' + ", " + "\n" +
                "   channel= '" + channel + '\'' + ", " + "\n" +
                "   debug= " + debug + ", " + "\n" +
                "   autoRefreshWithoutWifi= " + autoRefreshWithoutWifi + ", " + "\n" +
                "   loadAd= " + loadAd + ", " + "\n" +
                "   imageMemCacheSize= " + imageMemCacheSize + ", " + "\n" +
                "   imageDiskCacheSize= " + imageDiskCacheSize + ", " + "\n" +
                "   newsPageSize= " + newsPageSize + ", " + "\n" +
                "   extras= " + extras + ", " + "\n" +
                "   adSource= '" + adSource + '\'' + ", " + "\n" +
                "   newsSource= '" + newsSource + '\'' + "\n" +
                '}';
    }

    /**
     * Setters return the builder for chaining. They do no validation, except that the add methods
     * skip empty ids.
     */
    public static class Builder {
        private List<String> adMids;
        private float adTimeoutInSecond;

        private String newsMid;

        private boolean showPageTitle;
        private boolean loadImageInWifiOnly;

        private String clientIp;
        private String channel;
        private int sourceType;
        private String userAgent;
        private BaseToastFactory imageLoader;
        private DelegateBase cacheStrategy;
        private DialogCreator logger;
        private boolean debug;
        private Context appContext;
        private Context context;
        private boolean autoRefreshWithoutWifi;
        private boolean loadAd;
        private long imageMemCacheSize;
        private long imageDiskCacheSize;
        private int newsPageSize;
        private Map<String, Object> extras;

        private boolean enableStatistics;

        private BundleMatcher adRequestCallback;
        private BundleMatcher newsRequestCallback;

        private int pageRequestLimit;

        private int pageCount;
        private int newsCount;

        private String adSource;
        private String newsSource;

        private String appPackage;

        private boolean autoLoad;

        private boolean autoPlay;

        private int pageSize;

        private boolean showAd;

        private boolean preloadEnabled;

        private List<Integer> pageSizes;
        // 默认不保存缓存
        private boolean enableCache;

        private boolean adEnabled;
        // 刷新时间间隔
        private long refreshInterval;

        // 缓存失效时间
        private long cacheDuration;

        private String extraTag;
        private int stateMonitorMode;

        /**
         * Keeps both the given context and its application context, and sets the defaults that
         * differ from Java's zero values.
         */
        public Builder(Context context) {
            Preconditions3.checkNotNull("the context can not be null", new Object[]{context});
            this.appContext = context.getApplicationContext();
            this.context = context;
            this.adMids = new ArrayList<>();
            this.imageLoader = new ToastFactory2();
            this.cacheStrategy = new EmptyDelegate();
            this.logger = new DownloadDialogFactory();
            this.adSource = Defaults.DEFAULT_AD_SOURCE;
            this.newsSource = Defaults.DEFAULT_NEWS_SOURCE;
            this.loadAd = true;
            // 50 * 1024 is an int product that the 1024L turns into a long: 52428800 bytes here,
            // and 209715200 bytes for the disk cache below.
            this.imageMemCacheSize = 50 * 1024 * 1024L;
            this.imageDiskCacheSize = 200 * 1024 * 1024L;
            this.autoRefreshWithoutWifi = true;
            this.extras = new HashMap<>();
            this.enableStatistics = false;
            this.pageRequestLimit = 200;
            this.newsCount = 1;
            // appPackage comes from the context's package name.
            this.appPackage = context.getPackageName();
            this.pageSize = 1;
            this.showAd = true;
            this.autoPlay = true;
            // cacheDuration starts at -100, and refreshInterval stays 0 until its setter is
            // called.
            this.cacheDuration = -100;
            this.preloadEnabled = false;
            this.pageSizes = new ArrayList<>();
            this.adEnabled = true;
            this.stateMonitorMode = 1;
        }

        /**
         * Leaves every field at its zero value, including null adMids and extras. The add methods
         * and putExtra therefore need a builder made with the Context constructor.
         */
        public Builder() {
        }

        /**
         * Stored as refreshInterval with no unit conversion.
         */
        public Builder setRefreshTime(long refreshtime) {
            this.refreshInterval = refreshtime;
            return this;
        }

        /**
         * Null or empty ids are ignored. addSupplierId and addKeyword below append to this same
         * list.
         */
        public Builder addAdMid(String supplierId) {
            if (!TextUtils.isEmpty(supplierId)) {
                this.adMids.add(supplierId);
            }
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each call makes a new config over the same shared collections, so configs built in turn
         * from one builder see each other's later additions.
         */
        public NewsConfig build() {
            return new NewsConfig(this);
        }

        public Builder addSupplierId(String supplierId) {
            if (!TextUtils.isEmpty(supplierId)) {
                this.adMids.add(supplierId);
            }
            return this;
        }

        /**
         * The keyword is stored in adMids, like an ad id.
         */
        public Builder addKeyword(String keyword) {
            if (!TextUtils.isEmpty(keyword)) {
                this.adMids.add(keyword);
            }
            return this;
        }

        public Builder setNewsMid(String newsMid) {
            this.newsMid = newsMid;
            return this;
        }

        public Builder setShowPageTitle(boolean showPageTitle) {
            this.showPageTitle = showPageTitle;
            return this;
        }

        /**
         * The argument is stored as cacheDuration.
         */
        public Builder setCacheDuration(long imageDiskCacheSize) {
            this.cacheDuration = imageDiskCacheSize;
            return this;
        }

        /**
         * Writes the same field as setDebug, so whichever runs last wins.
         */
        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debug = debugEnabled;
            return this;
        }

        /**
         * autoLoad is false unless this is called; the Context constructor gives it no default.
         */
        public Builder setAutoLoad(boolean autoLoad) {
            this.autoLoad = autoLoad;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        /**
         * Replaces the null default taken from Defaults.
         */
        public Builder setAdSource(String supplierId) {
            this.adSource = supplierId;
            return this;
        }

        public Builder setShowAd(boolean showAd) {
            this.showAd = showAd;
            return this;
        }

        /**
         * Replaces the null default taken from Defaults.
         */
        public Builder setNewsSource(String supplierId) {
            this.newsSource = supplierId;
            return this;
        }

        /**
         * Sets enableStatistics, which defaults to false.
         */
        public Builder setExtraEnabled(boolean enabled) {
            this.enableStatistics = enabled;
            return this;
        }

        /**
         * Same field as setNewsMid.
         */
        public Builder setNewsMidId(String newsMid) {
            this.newsMid = newsMid;
            return this;
        }

        /**
         * A repeated key replaces the earlier value.
         */
        public Builder putExtra(String key, Object value) {
            this.extras.put(key, value);
            return this;
        }


        public Builder setAdRequestCallback(BundleMatcher adRequestCallback) {
            this.adRequestCallback = adRequestCallback;
            return this;
        }

        /**
         * Overrides the default of 200.
         */
        public Builder setPageRequestLimit(int pageRequestLimit) {
            this.pageRequestLimit = pageRequestLimit;
            return this;
        }

        /**
         * Seconds as a float; stays 0 unless set.
         */
        public Builder setAdTimeout(float adTimeoutInSecond) {
            this.adTimeoutInSecond = adTimeoutInSecond;
            return this;
        }
    }
}
