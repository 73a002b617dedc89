/*
 * Keeps the process-wide share setup and shows the share dialog. Callers first create the
 * singleton with a Context, then enable WeChat, Alipay or QQ with an app id; each enable stores an
 * SDK handle in a static field, and a null handle means that channel is off. A share call stores
 * either one entity or a per-channel map. It then builds the channel ids to show, turns them into
 * icon items and opens an icon grid dialog. A click on an icon picks the entity for that channel
 * and calls ShareUtil.share. The share activities read the QQ handle back through
 * getInstance().getQQApi().
 */
package com.sohu.newsclientshare;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.sohu.newsclientshare.apiparams.ShareUtil;
import com.sohu.newsclientshare.apiparams.wxapi.QWeiXin;
import com.sohu.newsclientshare.models.ShareEntity;
import com.sohu.newsclientshare.utils.DialogFragmentUtils;
import com.sohu.newsclientshare.utils.LayerEntity;
import com.sohu.newsclientshare.utils.LogHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareControler {
    /**
     * Channel ids; they are the keys of the entity map and the type of each icon item.
     */
    public static final int SHARE_ITEM_WECHART_FRIEND = 3;
    public static final int SHARE_ITEM_WECHART_FRIEND_CIRCLE = 2;
    public static final int SHARE_ITEM_QQ = 4;
    public static final int SHARE_ITEM_QQ_ZONE = 5;
    public static final int SHARE_ITEM_COPY_LINK = 6;
    public static final int SHARE_ITEM_WEIBO = 1;
    public static final int SHARE_ITEM_SOHU_SNS = 7;
    public static final int SHARE_ITEM_ALIPAY = 8;
    public static final int SHARE_ITEM_ALIPAY_CIRCLE = 9;

    /**
     * Fallback priority used when a clicked channel has no entry in the map: the first id here
     * that the map contains supplies the entity.
     */
    private static final int[] SHARE_ENTRY_SEQUENCE =
            new int[] { SHARE_ITEM_WECHART_FRIEND, SHARE_ITEM_WECHART_FRIEND_CIRCLE,
                    SHARE_ITEM_QQ, SHARE_ITEM_QQ_ZONE, SHARE_ITEM_ALIPAY, SHARE_ITEM_ALIPAY_CIRCLE,
                    SHARE_ITEM_WEIBO, SHARE_ITEM_SOHU_SNS, SHARE_ITEM_COPY_LINK };

    /**
     * Set only by getInstance(Context); getInstance() returns null before that call.
     */
    private static ShareControler mInstance;

    // 微信分享
    private static IWXAPI mWechartApi = null;
    // 支付宝分享
    private static IAPApi mAlipayApi = null;
    // QQ分享
    public static Tencent mQQApi = null;
    /**
     * Always an application context, because getInstance(Context) converts the caller's context
     * before constructing.
     */
    private Context mContext;
    /**
     * Non-empty only after a map-based share call; the entity-based calls clear it so clicks use
     * mEntiryToShare.
     */
    private HashMap<Integer, ShareEntity> mMapToShare;
    /**
     * The entity that a click will send. An entity-based share sets it directly; a map-based share
     * nulls it and the click handler fills it from the map.
     */
    private ShareEntity mEntiryToShare;

    // 点击图标事件
    private View.OnClickListener eventShareClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tag must be a LayerEntity; any exception here, including a failed cast, is
                // caught below and only printed, so the click does nothing.
                final LayerEntity entry1 = (LayerEntity) v.getTag();
                // In map mode the clicked channel's own entity is used if present. Example: the
                // map holds QQ(4) and Weibo(1), and WeChat friend(3) is clicked. The sequence scan
                // finds 4 first, so the QQ entity is shared through channel 3, because the clicked
                // type is still passed to ShareUtil.
                if (mMapToShare != null && mMapToShare.size() > 0) {
                    if (!mMapToShare.containsKey(entry1.type)) {
                        for (int shareEntityKey : SHARE_ENTRY_SEQUENCE) {
                            if (mMapToShare.containsKey(shareEntityKey)) {
                                mEntiryToShare = mMapToShare.get(shareEntityKey);
                                break;
                            }
                        }
                    } else {
                        mEntiryToShare = mMapToShare.get(entry1.type);
                    }
                }
                // In map mode, mEntiryToShare was nulled by share and set just above. In entity
                // mode the map is empty and the entity stored by share is used.
                if (mEntiryToShare != null) {
                    ShareUtil.share(mContext, entry1.type, mEntiryToShare);
                    // The click is logged with the entity's contentUrl and the clicked channel id.
                    LogHelper.uploadClkLog(v.getContext(), mEntiryToShare.contentUrl, "16",
                            String.valueOf(entry1.type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    /**
     * Private; instances come only from getInstance(Context).
     */
    private ShareControler(Context ct) {
        mMapToShare = new HashMap<Integer, ShareEntity>();
        mContext = ct;
    }

    /**
     * Maps a channel id to its title and icon resources and attaches the shared click listener.
     */
    private static LayerEntity createIconListItem(int typeShare, View.OnClickListener shareClick) {
        LayerEntity shareEntity = new LayerEntity();
        shareEntity.type = typeShare;
        switch (typeShare) {
            case SHARE_ITEM_COPY_LINK:
                shareEntity.titleRes = R.string.ncs_share_cope_link;
                shareEntity.iconRes = R.drawable.ncs_btn_copylink;
                break;
            case SHARE_ITEM_QQ:
                shareEntity.titleRes = R.string.ncs_share_qq;
                shareEntity.iconRes = R.drawable.ncs_btn_qq;
                break;
            case SHARE_ITEM_QQ_ZONE:
                shareEntity.titleRes = R.string.ncs_share_qq_zone;
                shareEntity.iconRes = R.drawable.ncs_btn_qzone;
                break;
            case SHARE_ITEM_WECHART_FRIEND_CIRCLE:
                shareEntity.titleRes = R.string.ncs_share_wechart_friends_circle;
                shareEntity.iconRes = R.drawable.ncs_btn_friendcircle;
                break;
            case SHARE_ITEM_WECHART_FRIEND:
                shareEntity.titleRes = R.string.ncs_share_wechart;
                shareEntity.iconRes = R.drawable.ncs_btn_wechart;
                break;
            case SHARE_ITEM_WEIBO:
                shareEntity.titleRes = R.string.ncs_share_sina_weibo;
                shareEntity.iconRes = R.drawable.ncs_btn_weibo;
                break;
            case SHARE_ITEM_SOHU_SNS:
                shareEntity.titleRes = R.string.ncs_share_sohu_sns;
                shareEntity.iconRes = R.drawable.ncs_btn_sohu_sns;
                break;
            case SHARE_ITEM_ALIPAY:
                shareEntity.titleRes = R.string.ncs_share_alipay;
                shareEntity.iconRes = R.drawable.ncs_btn_alipay;
                break;
            case SHARE_ITEM_ALIPAY_CIRCLE:
                shareEntity.titleRes = R.string.ncs_share_alipay_life_circle;
                shareEntity.iconRes = R.drawable.ncs_btn_alipay_circle;
                break;
            // Unknown ids give null, which getIconList drops, so bad ids simply produce no icon.
            default:
                return null;
        }
        shareEntity.clickListener = shareClick;
        return shareEntity;
    }

    /** 获取通用分享项列表 */
    private static int[] getCommonShareMenuIds() {
        // The order added here is the display order. Example: with only QQ enabled, the result is
        // [4, 5, 6].
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (mWechartApi != null) {
            list.add(SHARE_ITEM_WECHART_FRIEND_CIRCLE);
            list.add(SHARE_ITEM_WECHART_FRIEND);
        }
        if (mAlipayApi != null) {
            list.add(SHARE_ITEM_ALIPAY);
            list.add(SHARE_ITEM_ALIPAY_CIRCLE);
        }
        if (mQQApi != null) {
            list.add(SHARE_ITEM_QQ);
            list.add(SHARE_ITEM_QQ_ZONE);
        }
        // Copy link is always added, so the common list is never empty. Weibo and the id-7 channel
        // never appear in it.
        list.add(SHARE_ITEM_COPY_LINK);
        int[] shareResourceIds = new int[list.size()];
        for (int i = 0; i < shareResourceIds.length; i++) {
            shareResourceIds[i] = list.get(i);
        }
        return shareResourceIds;
    }

    /** 获取自定义分享项列表 */
    private static int[] getCustomShareMenuIds(int[] shareItemIDs) {
        // Keeps the caller's order and drops channels whose SDK handle is null; shareItemIDs must
        // not be null.
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int iID : shareItemIDs) {
            list.add(iID);
        }
        if (mWechartApi == null && list.contains(SHARE_ITEM_WECHART_FRIEND)) {
            // indexOf returns an int, so remove(int) removes by position; passing the Integer
            // itself would call remove(Object) instead. Each check removes only the first
            // occurrence of an id. Example: [7, 4, 1] with QQ disabled gives [1].
            list.remove(list.indexOf(SHARE_ITEM_WECHART_FRIEND));
        }
        if (mWechartApi == null && list.contains(SHARE_ITEM_WECHART_FRIEND_CIRCLE)) {
            list.remove(list.indexOf(SHARE_ITEM_WECHART_FRIEND_CIRCLE));
        }
        // Channel 7 is removed whatever the caller passed.
        if (list.contains(SHARE_ITEM_SOHU_SNS)) {
            list.remove(list.indexOf(SHARE_ITEM_SOHU_SNS));
        }
        if (mQQApi == null && list.contains(SHARE_ITEM_QQ_ZONE)) {
            list.remove(list.indexOf(SHARE_ITEM_QQ_ZONE));
        }
        if (mQQApi == null && list.contains(SHARE_ITEM_QQ)) {
            list.remove(list.indexOf(SHARE_ITEM_QQ));
        }
        if (mAlipayApi == null && list.contains(SHARE_ITEM_ALIPAY)) {
            list.remove(list.indexOf(SHARE_ITEM_ALIPAY));
        }
        if (mAlipayApi == null && list.contains(SHARE_ITEM_ALIPAY_CIRCLE)) {
            list.remove(list.indexOf(SHARE_ITEM_ALIPAY_CIRCLE));
        }

        int[] shareResourceIds = new int[list.size()];
        for (int i = 0; i < shareResourceIds.length; i++) {
            shareResourceIds[i] = list.get(i);
        }
        return shareResourceIds;
    }

    /**
     * Builds the dialog's icon items in id order, skipping ids that createIconListItem does not
     * know.
     */
    private static List<LayerEntity> getIconList(View.OnClickListener shareClick,
            int[] shareEntries) {
        // A null or empty id array gives a null list, not an empty one.
        if (shareEntries == null || shareEntries.length == 0) {
            return null;
        }
        List<LayerEntity> iconListModels = new ArrayList<LayerEntity>();
        for (int se : shareEntries) {
            LayerEntity shareEntity = createIconListItem(se, shareClick);
            if (shareEntity != null) {
                iconListModels.add(shareEntity);
            }
        }
        return iconListModels;
    }

    public static ShareControler getInstance() {
        return mInstance;
    }

    public static ShareControler getInstance(Context ct) {
        if (mInstance == null) {
            // Only the first call's context is kept, and it is reduced to the application context.
            // Later calls return the same instance and ignore their argument.
            mInstance = new ShareControler(ct.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Turning a channel off only nulls its static handle, so later menus leave that channel out.
     */
    public void disableAlipayShare() {
        mAlipayApi = null;
    }

    public void disableQQShare() {
        mQQApi = null;
    }

    public void disableWechartShare() {
        mWechartApi = null;
    }

    /**
     * 支持支付宝分享
     *
     * @param appId
     *            appId 支付宝开放平台申请的appId
     */
    public void enableAlipayShare(String appId) {
        // Replaces any earlier Alipay handle, so the last app id wins.
        mAlipayApi = APAPIFactory.createZFBApi(mContext.getApplicationContext(), appId,
                false);
    }

    /**
     * 支持QQ分享
     * 
     * @param appId
     *            appId 腾讯开放平台申请的appId
     */
    public void enableQQShare(String appId) {
        // Replaces any earlier instance, so the last app id wins. The share activities fetch this
        // handle when they start.
        mQQApi = Tencent.createInstance(appId, mContext.getApplicationContext());
    }

    /**
     * 支持微信分享
     * 
     * @param appId
     *            appId 微信开放平台申请的appId
     */
    public void enableWechartShare(String appId) {
        // Registers the app id before the API handle is read from the same QWeiXin instance.
        QWeiXin.getInstance(mContext.getApplicationContext()).register(appId);
        mWechartApi = QWeiXin.getInstance(mContext.getApplicationContext()).getWXAPI();
    }

    /**
     * @return 支付宝分享接口，为空表明不支持
     */
    public IAPApi getAlipayApi() {
        return mAlipayApi;
    }

    /**
     * @return QQApi qq分享的QQApi 为空表明不支持
     */
    public Tencent getQQApi() {
        return mQQApi;
    }

    /**
     * mContext already holds the application context, so this returns it unchanged.
     */
    public Context getResContext() {
        return mContext.getApplicationContext();
    }

    /**
     * @return 微信分享接口，为空表明不支持
     */
    public IWXAPI getWechartApi() {
        return mWechartApi;
    }

    /**
     * 显示分享对话框
     *
     * @param act
     *            调用该接口的activity,一般为当前展示对话框的activity
     * @param mEntityToShare
     *            分享的实体
     */
    public void share(final Activity act, final ShareEntity mEntityToShare) {
        // Does nothing when the entity is null or the activity is null or finishing.
        if (mEntityToShare != null && act != null && !act.isFinishing()) {
            // The map is cleared so that clicks use this single entity rather than entries from an
            // earlier map share.
            mMapToShare.clear();
            mEntiryToShare = mEntityToShare;
            // Offers every enabled channel plus copy link.
            int[] shareEntries = getCommonShareMenuIds();

            DialogFragmentUtils.showIconGridDialog(act, R.string.ncs_share_title_default,
                    R.drawable.ncs_btn_close, null, getIconList(eventShareClick, shareEntries));
        }
    }

    /**
     * 显示分享对话框
     *
     * @param act
     *            调用该接口的activity,一般为当前展示对话框的activity
     * @param mMapShareToChannel
     *            分享的实体映射表,key为分享项,如 {@link #SHARE_ITEM_QQ}
     */
    public void share(final Activity act,
            final Map<Integer, ShareEntity> mMapShareToChannel) {
        // An empty or null map, or an activity that is null or finishing, shows nothing.
        if (mMapShareToChannel != null && mMapShareToChannel.size() != 0 && act != null
                && !act.isFinishing()) {
            // Nulled first so the click handler resolves the entity from this map, not from an
            // earlier share.
            mEntiryToShare = null;
            mMapToShare.clear();
            mMapToShare.putAll(mMapShareToChannel);
            int[] shareEntries = getCommonShareMenuIds();

            DialogFragmentUtils.showIconGridDialog(act, R.string.ncs_share_title_default,
                    R.drawable.ncs_btn_close, null, getIconList(eventShareClick, shareEntries));

        }
    }

    /**
     * 显示分享对话框,可指定分享项
     *
     * @param act
     *            调用该接口的activity,一般为当前展示对话框的activity
     * @param mMapShareToChannel
     *            分享的实体映射表,key为分享项,如 {@link #SHARE_ITEM_QQ}
     * @param shareItemIDs
     *            指定的分享项，顺序展示
     */
    public void share(final Activity act, final int[] shareItemIDs,
            final Map<Integer, ShareEntity> mMapShareToChannel) {
        if (mMapShareToChannel != null && mMapShareToChannel.size() != 0 && act != null
                && !act.isFinishing()) {
            mEntiryToShare = null;
            mMapToShare.clear();
            mMapToShare.putAll(mMapShareToChannel);
            // Shows only the requested ids, in the caller's order, minus channels that are
            // disabled.
            int[] shareEntries = getCustomShareMenuIds(shareItemIDs);

            DialogFragmentUtils.showIconGridDialog(act, R.string.ncs_share_title_default,
                    R.drawable.ncs_btn_close, null, getIconList(eventShareClick, shareEntries));
        }
    }

    /**
     * 显示分享对话框,可指定分享项
     *
     * @param act
     *            调用该接口的activity,一般为当前展示对话框的activity
     * @param mChannelItemToShare
     *            分享的实体
     * @param shareItemIDs
     *            指定的分享项，顺序展示
     */
    public void share(final Activity act, final int[] shareItemIDs,
            final ShareEntity mChannelItemToShare) {
        if (mChannelItemToShare != null && act != null && !act.isFinishing()) {
            // The map is emptied so clicks use this entity for whichever listed channel is tapped.
            mMapToShare.clear();
            mEntiryToShare = mChannelItemToShare;
            int[] shareEntries = getCustomShareMenuIds(shareItemIDs);

            DialogFragmentUtils.showIconGridDialog(act, R.string.ncs_share_title_default,
                    R.drawable.ncs_btn_close, null, getIconList(eventShareClick, shareEntries));
        }
    }

}
