package com.dalrira.cardmanager.wxapi;

import com.sohu.newsclientshare.WXEntryBaseActivity;
import com.sohu.newsclientshare.apiparams.wxapi.QWeiXin;

/** The app's WeChat entry: WeChat finds it as &lt;package&gt;.wxapi.WXEntryActivity. */
public class WXEntryActivity extends WXEntryBaseActivity {
    @Override
    public String getAppId() {
        return QWeiXin.getInstance(this).getAppId();
    }
}
