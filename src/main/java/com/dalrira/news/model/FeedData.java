/*
 * Models one feed entry (a news article, an ad or a refresh-tool item) as a mutable bean whose
 * setters mostly return this, so calls can be chained. The ad lifecycle methods (open, show,
 * close, insert, update, onAction) first forward to an optional AdEventListener and then, for four
 * of them, record a local flag. Fields carrying JsonHelper.JsonExclude hold runtime-only state
 * such as the view, listener, list position and status. addImage sorts images into an ImageSet by
 * size. Download-button labels flow from getDownloadReceiver: integer states pushed into the
 * DownloadReceiver are turned into a DownloadState by updateDisplay and passed on to whatever
 * Loader is attached.
 */
package com.dalrira.news.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.dalrira.news.R;
import com.dalrira.news.annotation.KeepClass;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdEventListener;
import unnamed.JsonHelper;
import unnamed.Loadable.Loader;
import unnamed.Loadable.LoaderListener;
import unnamed.Logger3;

@KeepClass
public class FeedData {
    public static final String KEY_VIDEO_SEEK_POSITION = "videoPos";

    // type
    public static final int TYPE_NEWS = 1;
    public static final int TYPE_AD = 2;
    public static final int TYPE_TOOL_REFRESH = 11;

    // status
    public static final int STATUS_UNINITIALIZED = 0;
    public static final int STATUS_AVAILABLE = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_OCCUPIED = 3;
    public static final int STATUS_FAILED = 4;

    // component identity
    public static final int AD_COMPONENT_IDENTITY_TRANSFORM_BTN = 0x01;
    /**
     * Component identities are single bits (0x01, 0x02), so addSupportedComponent can OR them into
     * supportedComponent. A new identity must use an unused bit such as 0x04, or
     * isComponentSupported would confuse it with an existing one.
     */
    public static final int AD_COMPONENT_IDENTITY_VIDEO_PLAYER = 0x02;

    // video player messages
    public static final int VIDEO_PLAYER_MSG_CLICK = 0x00;
    public static final int VIDEO_PLAYER_MSG_PAUSE = 0x03;
    public static final int VIDEO_PLAYER_MSG_CONTINUE = 0x04;
    public static final int VIDEO_PLAYER_MSG_COMPLETE = 0x06;
    public static final int VIDEO_PLAYER_MSG_FULLSCREEN = 0x07;
    public static final int VIDEO_PLAYER_MSG_EXIST = 0x32;
    public static final int VIDEO_PLAYER_MSG_START = 0x28;

    public static final int INVALID_VALUE = -1;

    // 下载按钮状态
    public static final int DOWNLOAD_STATE_REQUEST = 1;
    /**
     * These DOWNLOAD_STATE_* values are the integers fed to DownloadReceiver.setData.
     * DownloadState.updateDisplay maps several of them to one label, and any value outside 1..7
     * (for example INVALID_VALUE) falls to its default branch.
     */
    public static final int DOWNLOAD_STATE_START = 2;
    public static final int DOWNLOAD_STATE_DOWNLOADING = 3;
    public static final int DOWNLOAD_STATE_DOWNLOAD_SUCCESS = 4;
    public static final int DOWNLOAD_STATE_INSTALL_REQUEST = 5;
    public static final int DOWNLOAD_STATE_INSTALLING = 6;
    public static final int DOWNLOAD_STATE_INSTALLED = 7;

    private String id;
    private String sourceId;

    private int type;
    private String source;
    private String origin;
    private String source2;
    private String url;
    private String dpUrl;
    private String title;
    private String description;
    private ImageSet imageSet = new ImageSet();
    private String promoteTxt;
    private String cat;
    private long time;
    private boolean closed;
    private String locale;
    private boolean viewed;
    private boolean inserted;
    /**
     * Defaults to true, so an item is marked for the local cache unless setSaveCache(false) is
     * called.
     */
    private boolean saveCache = true;
    @JsonHelper.JsonExclude
    private boolean fromCache;

    // extra data
    @JsonHelper.JsonExclude
    private TouchEvent mEvent;
    private boolean showed;
    @JsonHelper.JsonExclude
    private boolean hasView;
    private int flag;

    private String tag;
    @JsonHelper.JsonExclude
    private Object extraObj;
    @JsonHelper.JsonExclude
    private int position;
    @JsonHelper.JsonExclude
    private int status;

    /**
     * The product is 172,800,000 ms, which is two days. It is computed in int arithmetic before
     * widening to long: that fits for 2 days, but 25 days (2,160,000,000) would overflow int, so
     * larger constants need an L suffix.
     */
    private long expire = 2 * 24 * 3600 * 1000;
    /**
     * Captured when the object is constructed and used as the start point in isExpired.
     * setCreateTs can replace it.
     */
    private long createTs = System.currentTimeMillis();

    @JsonHelper.JsonExclude
    private AdEventListener mOnHandleListener;
    @JsonHelper.JsonExclude
    private View view;
    private String mOpenWay;

    private String adMid;
    private String adType;
    private String actionTxt;
    private boolean videoNews;
    /**
     * Bitmask built by addSupportedComponent from the AD_COMPONENT_IDENTITY_* bits. It starts at
     * 0, meaning no component is supported.
     */
    private int supportedComponent;
    private String videoPath;
    // open flag
    private boolean opened;

    // 下载状态回调
    @JsonHelper.JsonExclude
    private DownloadReceiver mDownloadState;

    // icon resource id
    private int iconRes;

    private String newSource;
    private String newCategory;

    /**
     * All three factories differ only in type. Status, createTs and expire keep the defaults that
     * the field initialisers give them.
     */
    public static FeedData createAdData() {
        return new FeedData().setType(TYPE_AD);
    }

    public static FeedData createNewsData() {
        return new FeedData().setType(TYPE_NEWS);
    }

    public static FeedData createToolRefreshData() {
        return new FeedData().setType(TYPE_TOOL_REFRESH);
    }

    public String getLocale() {
        return locale;
    }

    public FeedData setLocale(String s) {
        locale = s;
        return this;
    }

    public boolean isTypeAd() {
        return type == TYPE_AD;
    }

    public boolean isTypeNews() {
        return type == TYPE_NEWS;
    }

    public boolean isTypeToolRefresh() {
        return type == TYPE_TOOL_REFRESH;
    }

    public int getStatus() {
        return status;
    }

    public FeedData setStatus(int status) {
        this.status = status;
        return this;
    }

    public AdEventListener getOnHandleListener() {
        return mOnHandleListener;
    }

    public FeedData setOnHandleListener(AdEventListener mOnHandleListener) {
        this.mOnHandleListener = mOnHandleListener;
        return this;
    }

    /**
     * Despite its name, this reports a long click through onAdLongClicked. It is the only
     * lifecycle method that catches and prints listener exceptions, and it sets no flag.
     */
    public void update(Context context, View clickView) {
        if (mOnHandleListener != null) {
            try {
                mOnHandleListener.onAdLongClicked(context, this, clickView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener runs before the flag is set. If onAdClicked throws, the exception propagates
     * and opened stays false.
     */
    public void open(Context context, View clickView) {
        if (mOnHandleListener != null) {
            mOnHandleListener.onAdClicked(context, this, clickView);
        }
        setOpened(true);
    }

    /**
     * Passes actionType, success and extra through unchanged and records no local state. With no
     * listener it does nothing.
     */
    public void onAction(Context context, View clickView, int actionType, int success, Bundle extra) {
        if (mOnHandleListener != null) {
            mOnHandleListener.onAdAction(context, this, clickView, actionType, success, extra);
        }
    }

    /**
     * visiblePercentage is passed to the listener as given. showed is set afterwards, so a
     * throwing listener leaves it false.
     */
    public void show(Context context, View showView, int visiblePercentage) {
        if (mOnHandleListener != null) {
            mOnHandleListener.onAdItemShown(context, this, showView, visiblePercentage);
        }
        setShowed(true);
    }

    /**
     * Same order as open: onAdDismissed first, then closed is set only if the listener returned
     * normally.
     */
    public void close(Context context) {
        if (mOnHandleListener != null) {
            mOnHandleListener.onAdDismissed(context, this);
        }
        setClosed(true);
    }

    /**
     * Reports exposure through onAdExposed and then sets inserted. This flag is separate from
     * showed, which show sets.
     */
    public void insert(Context context) {
        if (mOnHandleListener != null) {
            mOnHandleListener.onAdExposed(context, this);
        }
        setInserted(true);
    }

    public FeedData setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public FeedData setSourceId(String sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    /**
     * Expiry is measured from createTs, not from time. For example, with createTs = 1,000,000 and
     * the default expire of 172,800,000, the item counts as expired once the clock reaches
     * 173,800,000, and equality counts. An expire of 0 makes the item expired at once.
     */
    public boolean isExpired() {
        long current = System.currentTimeMillis();
        boolean exp = current - createTs >= expire;
        return exp;
    }

    public TouchEvent getEvent() {
        return mEvent;
    }

    public FeedData setEvent(TouchEvent mEvent) {
        this.mEvent = mEvent;
        return this;
    }

    public String getOpenWay() {
        return mOpenWay;
    }

    public void setOpenWay(String mOpenWay) {
        this.mOpenWay = mOpenWay;
    }

    /**
     * 保存到本地缓存
     */
    public boolean isSaveCache() {
        return saveCache;
    }

    public FeedData setSaveCache(boolean saveCache) {
        this.saveCache = saveCache;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public FeedData setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getCat() {
        return cat;
    }

    public FeedData setCat(String cat) {
        this.cat = cat;
        return this;
    }

    public boolean isHasView() {
        return hasView;
    }

    public FeedData setHasView(boolean hasView) {
        this.hasView = hasView;
        return this;
    }

    /**
     * Returns the live list inside imageSet. Adding to it directly skips the big/small grouping
     * that addImage performs.
     */
    public List<Image> getImageList() {
        return imageSet.getImageList();
    }

    public ImageSet getImageSet() {
        return imageSet;
    }

    /**
     * Replaces the whole set. Passing null makes getImageList and addImage fail with
     * NullPointerException.
     */
    public FeedData setImageSet(ImageSet movieInfo) {
        this.imageSet = movieInfo;
        return this;
    }

    /**
     * Every image goes into imageList, and also into exactly one size group when its size is BIG
     * (1) or SMALL (0). For example, adding one BIG image gives imageList size 1 and bigImageList
     * size 1, while smallImageList stays empty. Any other size value lands only in imageList.
     */
    public FeedData addImage(Image image) {
        imageSet.getImageList().add(image);
        if (image.getSize() == Image.BIG) {
            // 加入大图片组
            imageSet.getBigImageList().add(image);
        }
        if (image.getSize() == Image.SMALL) {
            // 加入小图片组
            imageSet.getSmallImageList().add(image);
        }
        return this;
    }

    public String getOrigin() {
        return origin;
    }

    public FeedData setOrigin(String origin) {
        this.origin = origin;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public FeedData setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getType() {
        return type;
    }

    public FeedData setType(int type) {
        this.type = type;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public FeedData setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public FeedData setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
        return this;
    }

    public View getView() {
        return view;
    }

    /**
     * Also marks hasView true. Calling setHasView(false) later does not clear the stored view.
     */
    public FeedData setView(View view) {
        this.view = view;
        setHasView(true);
        return this;
    }

    /**
     * Backed by the field source2, not by source or newSource.
     */
    public String getSubSource() {
        return source2;
    }

    public FeedData setSubSource(String source2) {
        this.source2 = source2;
        return this;
    }

    public boolean isViewed() {
        return viewed;
    }

    public FeedData setViewed(boolean viewed) {
        this.viewed = viewed;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public FeedData setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Object getExtraObj() {
        return extraObj;
    }

    public FeedData setExtraObj(Object extraObj) {
        this.extraObj = extraObj;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public FeedData setPosition(int position) {
        this.position = position;
        return this;
    }

    public int getFlag() {
        return flag;
    }

    public FeedData setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public FeedData setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
        return this;
    }

    public long getTime() {
        return time;
    }

    public FeedData setTime(long time) {
        this.time = time;
        return this;
    }

    public boolean isShowed() {
        return showed;
    }

    public FeedData setShowed(boolean showed) {
        this.showed = showed;
        return this;
    }

    public String getSource() {
        return source;
    }

    public FeedData setSource(String source) {
        this.source = source;
        return this;
    }

    public String getPromoteTxt() {
        return promoteTxt;
    }

    public FeedData setPromoteTxt(String promoteTxt) {
        this.promoteTxt = promoteTxt;
        return this;
    }

    public long getCreateTs() {
        return createTs;
    }

    public FeedData setCreateTs(long createTs) {
        this.createTs = createTs;
        return this;
    }

    public long getExpire() {
        return expire;
    }

    public FeedData setExpire(long expire) {
        this.expire = expire;
        return this;
    }

    public String getAdMid() {
        return adMid;
    }

    public FeedData setAdMid(String adMid) {
        this.adMid = adMid;
        return this;
    }

    public String getActionTxt() {
        return actionTxt;
    }

    public FeedData setActionTxt(String actionTxt) {
        this.actionTxt = actionTxt;
        return this;
    }

    public boolean isVideoNews() {
        return videoNews;
    }

    public FeedData setVideoNews(boolean videoNews) {
        this.videoNews = videoNews;
        return this;
    }

    /**
     * Tests whether any bit of comp is set in the mask. With supportedComponent = 0x01|0x02 =
     * 0x03, querying 0x02 gives 0x02 != 0, which is true. A combined query mask is true if any one
     * of its bits is supported.
     */
    public boolean isComponentSupported(int comp) {
        return (comp & supportedComponent) != 0;
    }

    public FeedData addSupportedComponent(int comp) {
        supportedComponent |= comp;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Despite the name, this only stores the path that getVideoPath returns.
     */
    public FeedData setVideoPlayer(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public boolean isOpened() {
        return opened;
    }

    public FeedData setOpened(boolean opened) {
        this.opened = opened;
        return this;
    }

    public boolean isClosed() {
        return closed;
    }

    public FeedData setClosed(boolean closed) {
        this.closed = closed;
        return this;
    }

    public FeedData setInserted(boolean inserted) {
        this.inserted = inserted;
        return this;
    }

    public boolean isInserted() {
        return inserted;
    }

    public int getIconRes() {
        return iconRes;
    }

    public FeedData setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public FeedData setNewSource(String newSource) {
        this.newSource = newSource;
        return this;
    }

    public FeedData setNewCategory(String cat) {
        this.newCategory = cat;
        return this;
    }

    public String getNewSource() {
        return newSource;
    }

    public String getNewCategory() {
        return newCategory;
    }

    /**
     * Returns null until getDownloadReceiver has been called at least once, because the receiver
     * is created lazily there.
     */
    public LoaderListener<DownloadState> getDownloadState() {
        return mDownloadState;
    }

    /**
     * Creates the receiver on first call and returns the same instance afterwards. It captures
     * actionTxt at that moment, so a later setActionTxt does not change the labels the receiver
     * produces.
     */
    public Loader<Integer> getDownloadReceiver() {
        if (mDownloadState == null) {
            mDownloadState = new DownloadReceiver(getActionTxt());
        }
        return mDownloadState;
    }

    @Override
    public String toString() {
        return "FeedData{" +
                "id=" + id +
                ", tag='" + tag + '\'' +
                ", type=" + type +
                ", shown=" + showed +
                '}';
    }

    @KeepClass
    public static class ImageSet {
        @Expose
        private List<Image> imageList = new ArrayList<>();
        @Expose
        private List<Image> bigImageList = new ArrayList<>();
        @Expose
        private List<Image> smallImageList = new ArrayList<>();

        public ImageSet() {
        }

        public int getLength() {
            return imageList.size();
        }

        public List<Image> getBigImageList() {
            return bigImageList;
        }

        public ImageSet setBigImageList(List<Image> bigImageList) {
            this.bigImageList = bigImageList;
            return this;
        }

        public List<Image> getImageList() {
            return imageList;
        }

        public ImageSet setImageList(List<Image> imageList) {
            this.imageList = imageList;
            return this;
        }

        public List<Image> getSmallImageList() {
            return smallImageList;
        }

        public ImageSet setSmallImageList(List<Image> smallImageList) {
            this.smallImageList = smallImageList;
            return this;
        }
    }

    @KeepClass
    public static class Image {
        public static final int SMALL = 0;
        public static final int BIG = 1;
        private String src;
        private int width;
        private int height;
        private int size = SMALL;

        public Image(String src) {
            this.src = src;
        }

        public int getHeight() {
            return height;
        }

        public Image setHeight(int height) {
            this.height = height;
            return this;
        }

        public String getSrc() {
            return src;
        }

        public Image setSrc(String src) {
            this.src = src;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public Image setWidth(int width) {
            this.width = width;
            return this;
        }

        public int getSize() {
            return size;
        }

        public Image setSize(int size) {
            this.size = size;
            return this;
        }
    }

    /**
     * 记录用户的点击坐标以及手指抬起的坐标
     * downX - 手指按下X坐标
     * downY - 手指按下Y坐标
     * upX - 手指抬起X坐标
     * upY - 手指抬起Y坐标
     */
    public static class TouchEvent {
        /**
         * The up coordinates stay 0 until setUpX or setUpY is called. The constructor takes only
         * the down point.
         */
        float downX;
        float downY;
        float upX;
        float upY;

        public TouchEvent(float downX, float downY) {
            this.downX = downX;
            this.downY = downY;
        }

        public TouchEvent setUpX(float upX) {
            this.upX = upX;
            return this;
        }

        public TouchEvent setUpY(float upY) {
            this.upY = upY;
            return this;
        }

        public float getDownX() {
            return downX;
        }

        public float getDownY() {
            return downY;
        }

        public float getUpX() {
            return upX;
        }

        public float getUpY() {
            return upY;
        }
    }

    /**
     * Holds one button label as either a string resource id or a literal string. updateDisplay
     * leaves exactly one of them set, with the other null or 0.
     */
    public static class DownloadState {
        private String displayStr;
        private int displayResId;

        /**
         * Private, so only DownloadReceiver creates instances, starting from a state that
         * updateDisplay resolves immediately.
         */
        private DownloadState(String originalActionTxt, int state) {
            updateDisplay(originalActionTxt, state);
        }

        /**
         * Both outputs are cleared first so a previous label never survives a state change. For
         * example, state 3 gives btn_download_ongoing with a null string. State -1 with action
         * text "Get" gives displayStr "Get" and resId 0. State -1 with empty or null text falls
         * back to btn_download_request.
         */
        public void updateDisplay(String originalActionTxt, int state) {
            displayStr = null;
            displayResId = 0;
            switch (state) {
                case FeedData.DOWNLOAD_STATE_REQUEST:
                    // 下载请求
                    displayResId = R.string.btn_download_request;
                    break;
                case FeedData.DOWNLOAD_STATE_START:
                case FeedData.DOWNLOAD_STATE_DOWNLOADING:
                    displayResId = R.string.btn_download_ongoing;
                    break;
                case FeedData.DOWNLOAD_STATE_DOWNLOAD_SUCCESS:
                case FeedData.DOWNLOAD_STATE_INSTALL_REQUEST:
                case FeedData.DOWNLOAD_STATE_INSTALLING:
                    displayResId = R.string.btn_install_request;
                    break;
                case FeedData.DOWNLOAD_STATE_INSTALLED:
                    displayResId = R.string.btn_open_request;
                    break;
                default:
                    if (TextUtils.isEmpty(originalActionTxt)) {
                        displayResId = R.string.btn_download_request;
                    } else {
                        displayStr = originalActionTxt;
                    }
                    break;
            }
        }

        public String getDisplayStr() {
            return displayStr;
        }

        public int getDisplayResId() {
            return displayResId;
        }

        @Override
        public String toString() {
            return "DownloadState{" +
                    "displayStr='" + displayStr + '\'' +
                    ", displayResId=" + displayResId +
                    '}';
        }
    }

    /**
     * Works in two directions: as a Loader<Integer> it receives raw download states, and as a
     * LoaderListener<DownloadState> it pushes the resolved label to one attached Loader.
     */
    public static class DownloadReceiver implements Loader<Integer>, LoaderListener<DownloadState> {
        private DownloadState state;
        private String actionTxt;
        private Loader<DownloadState> stateListener;

        /**
         * The initial state is DOWNLOAD_STATE_REQUEST, so the first label is btn_download_request
         * even when action text exists. actionTxt is used only when a later setData passes an
         * unmapped state.
         */
        private DownloadReceiver(String originalActionTxt) {
            state = new DownloadState(originalActionTxt, FeedData.DOWNLOAD_STATE_REQUEST);
            actionTxt = originalActionTxt;
        }

        /**
         * Pushes the current state straight away, so a newly attached loader shows the latest
         * label without waiting for the next setData. A null loader is stored but receives
         * nothing.
         */
        @Override
        public void onLoaderAttached(Loader<DownloadState> loader) {
            this.stateListener = loader;
            if (loader != null) {
                stateListener.setData(state);
            }
        }

        @Override
        public void onLoaderDetached(Loader loader) {
            stateListener = null;
        }

        /**
         * Updates the single DownloadState object in place and forwards that same instance each
         * time. A listener that holds it will therefore see later changes. With no listener
         * attached, the state is still updated for the next onLoaderAttached.
         */
        @Override
        public void setData(Integer param) {
            Logger3.debug("FeedData", "setDownloadState. state: %d", param);
            if (state != null) {
                state.updateDisplay(actionTxt, param);
            }
            if (stateListener != null) {
                stateListener.setData(state);
            }
        }

        @Override
        public void setListener(LoaderListener listener) {
        }

        @Override
        public void load() {
        }
    }

    public String getAdType() {
        return adType;
    }

    /**
     * Returns void, unlike most setters here, so it cannot be chained. setOpenWay behaves the same
     * way.
     */
    public void setAdType(String adType) {
        this.adType = adType;
    }
}
