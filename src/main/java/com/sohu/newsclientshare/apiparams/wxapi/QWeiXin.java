package com.sohu.newsclientshare.apiparams.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The app's WeChat handle, registered under the WeChat app id. */
public class QWeiXin {
    private static QWeiXin instance;
    private final Context context;
    private IWXAPI api;
    private String appId;

    private QWeiXin(Context context) {
        this.context = context;
    }

    public static synchronized QWeiXin getInstance(Context context) {
        if (instance == null) {
            instance = new QWeiXin(context.getApplicationContext());
        }
        return instance;
    }

    public void register(String appId) {
        this.appId = appId;
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public IWXAPI getWXAPI() {
        return api;
    }

    public String getAppId() {
        return appId;
    }
}
