package com.sohu.newsclientshare;

import android.app.Activity;

import com.sohu.newsclient.regist.auth.WechatLoginHandler;
import com.sohu.newsclientshare.utils.CustomToast;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * WeChat's answers to the entry activity: a share result becomes a toast, a sign-in result goes
 * to the login handler. Both close the activity.
 */
class WXEntryImpl {
    private final Activity activity;

    WXEntryImpl(Activity activity) {
        this.activity = activity;
    }

    void onShareResp(BaseResp resp) {
        switch (resp.errCode) {
            case 0:
                CustomToast.showFinish(activity.getApplicationContext(), R.string.ncs_share_result_success).show();
                break;
            case -2:
                CustomToast.showMessage(activity.getApplicationContext(), R.string.ncs_share_result_cancel).show();
                break;
            case -4:
                CustomToast.showWarning(activity.getApplicationContext(), R.string.ncs_share_result_deny).show();
                break;
            default:
                CustomToast.showWarning(activity.getApplicationContext(), R.string.ncs_share_result_unknown).show();
                break;
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    void onShareReq(BaseReq req) {
    }

    /** Success hands the authorisation code on as the token; cancel reports -3, an error -2. */
    void onLoginResp(BaseResp resp, WechatLoginHandler handler) {
        if (resp.errCode == 0) {
            handler.syncToken(((SendAuth.Resp) resp).code, null, WechatLoginHandler.LOGIN_TYPE, null);
        } else if (handler.getCallBack() != null) {
            handler.getCallBack().onFailure(resp.errCode == -2 ? -3 : -2);
        }
    }

    void onLoginReq(BaseReq req) {
    }
}
