package com.sohu.newsclientshare;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/** What the QQ and Qzone share screens hold: the share read from the intent and the QQ request. */
public abstract class ShareBaseActivity extends Activity {
    /** QQ's package, which must be installed for a share. */
    protected final String packageName = "com.tencent.mobileqq";
    protected Tencent mTencent;
    protected IUiListener qqShareListener;
    protected Bundle params;
    protected int shareType;
    protected boolean isShareWorking;
    protected boolean qqZone;
    protected String content;
    protected String imgUrl;
    protected byte[] imgByte;
    protected String contentUrl;
    protected String jsonShareRead;
    protected String shareSourceID;
    protected String musicUrl;
    protected String shareTitle;
}
