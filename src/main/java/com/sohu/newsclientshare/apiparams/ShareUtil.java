package com.sohu.newsclientshare.apiparams;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sohu.newsclientshare.QQShareActivity;
import com.sohu.newsclientshare.QQZoneShareActivity;
import com.sohu.newsclientshare.R;
import com.sohu.newsclientshare.ShareControler;
import com.sohu.newsclientshare.models.ShareEntity;
import com.sohu.newsclientshare.models.ShareItemBean;
import com.sohu.newsclientshare.utils.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a share to its target: the WeChat and Alipay entry activities of the app
 * (&lt;package&gt;.wxapi.WXEntryActivity, &lt;package&gt;.apshare.ShareEntryActivity), the QQ and
 * Qzone screens, or the clipboard for copy link.
 */
public class ShareUtil {

    public static void share(Context context, int type, ShareEntity entity) {
        Intent intent;
        switch (type) {
            case ShareControler.SHARE_ITEM_WECHART_FRIEND:
            case ShareControler.SHARE_ITEM_WECHART_FRIEND_CIRCLE:
                intent = entryIntent(context, ".wxapi.WXEntryActivity", "wxs", entity,
                        type == ShareControler.SHARE_ITEM_WECHART_FRIEND_CIRCLE);
                break;
            case ShareControler.SHARE_ITEM_ALIPAY:
            case ShareControler.SHARE_ITEM_ALIPAY_CIRCLE:
                intent = entryIntent(context, ".apshare.ShareEntryActivity", "aps", entity,
                        type == ShareControler.SHARE_ITEM_ALIPAY_CIRCLE);
                break;
            case ShareControler.SHARE_ITEM_QQ:
                intent = new Intent(context, QQShareActivity.class).putExtra("key_share_title", entity.title);
                break;
            case ShareControler.SHARE_ITEM_QQ_ZONE:
                intent = new Intent(context, QQZoneShareActivity.class).putExtra("title", entity.title);
                break;
            case ShareControler.SHARE_ITEM_COPY_LINK:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(entity.title, entity.contentUrl));
                CustomToast.showFinish(context, R.string.ncs_share_result_success).show();
                return;
            default:
                return;
        }
        intent.putExtra("content", entity.content).putExtra("contentUrl", entity.contentUrl)
                .putExtra("imgUrl", entity.imgUrl).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The entry activity sends a web page with a picture when the entity has one, else with text. */
    private static Intent entryIntent(Context context, String activity, String marker, ShareEntity entity,
            boolean toGroup) {
        return new Intent().setClassName(context, context.getPackageName() + activity)
                .putExtra(marker, marker).putExtra("titleOfGroup", entity.title)
                .putExtra("isSendToGroup", toGroup)
                .putExtra(TextUtils.isEmpty(entity.imgUrl) ? "sendText" : "sendRemoteImageAndText", marker);
    }

    /** The share item in a share's JSON ({"title":…}), or null when there is none. */
    public static ShareItemBean readShareRead(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ShareItemBean bean = new ShareItemBean();
            bean.title = new JSONObject(json).optString("title", null);
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
