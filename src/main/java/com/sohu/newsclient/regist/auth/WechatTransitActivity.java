package com.sohu.newsclient.regist.auth;

import android.app.Activity;

/** The step that waits for WeChat's sign-in answer; isResp is set once the answer came. */
public class WechatTransitActivity extends Activity {
    public static boolean isResp;
}
