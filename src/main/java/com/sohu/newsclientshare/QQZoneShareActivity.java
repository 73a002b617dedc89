/*
 * Runs one Qzone share as a short-lived activity, parallel to the QQ friend share. onCreate
 * fetches the SDK instance, sets req_type 1 as the default and reads the Intent extras. If the app
 * named by packageName is installed, it builds a Bundle whose imageUrl is a list and calls
 * shareToQzone. The field listener receives the result via onActivityResult, shows a toast and
 * finishes. onResume finishes at once when the app is missing, and otherwise on its second call.
 */
package com.sohu.newsclientshare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.sohu.newsclientshare.utils.CustomToast;
import com.sohu.newsclientshare.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQZoneShareActivity extends ShareBaseActivity {
    private ProgressDialog mProgressDialog;

    private void doShareToQZone(final Bundle params) {
        // A null SDK instance means Qzone sharing is disabled in ShareControler; the call is
        // skipped, so no listener callback will come.
        if (mTencent != null) {
            mTencent.shareToQzone(QQZoneShareActivity.this, params,
                    mShareListener);
        }
    }

    private void getIntentQQ() {
        final Intent intent = getIntent();

        content = intent.getStringExtra("content");
        imgUrl = intent.getStringExtra("imgUrl");
        imgByte = intent.getByteArrayExtra("imageByte");
        contentUrl = intent.getStringExtra("contentUrl");
        // An empty contentUrl becomes a default page, so shareToQQ later sees either null or a
        // non-empty URL.
        if (contentUrl != null && contentUrl.equals("")) {
            contentUrl = "http://3g.k.sohu.com";
        }
        jsonShareRead = intent.getStringExtra("jsonShareRead");

        shareSourceID = intent.getStringExtra("shareSourceID");

        musicUrl = intent.getStringExtra("music");
        // Reads the "title" extra, unlike the QQ friend activity, and falls back to the module
        // name when it is missing or empty.
        shareTitle = TextUtils.isEmpty(intent.getStringExtra("title")) ?
                getResources().getString(R.string.ncs_module_name) :
                intent.getStringExtra("title");

        if (intent.hasExtra("qqZone")) {
            qqZone = intent.getBooleanExtra("qqZone", false);
        }

    }

    /**
     * Assigned as a field initializer, so it exists before onCreate and before any result can
     * arrive. Each callback toasts and finishes.
     */
    private IUiListener mShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            CustomToast.showMessage(getApplicationContext(), R.string.ncs_share_result_cancel).show();
            finish();
        }

        @Override
        public void onComplete(final Object response) {
            CustomToast.showFinish(getApplicationContext(), R.string.ncs_share_result_success).show();
            finish();
        }

        @Override
        public void onError(final UiError error) {
            CustomToast.showWarning(getApplicationContext(), "分享失败!(" + error.errorMessage + ")").show();
            finish();
        }

    };

    /** 分享到QQ空间 */
    private void shareToQQ() {
        if (mTencent == null) {
            finish();
        }

        params = new Bundle();
        // Runs whenever a contentUrl extra was given; the else branch runs only when it was
        // absent.
        if (contentUrl != null && !contentUrl.equals("")) {
            params.putString("title", shareTitle);
            if (shareType != 6) {
                params.putString("targetUrl", contentUrl);
            }
            if (!TextUtils.isEmpty(content)) {
                params.putString("summary", content);
            }
            // Qzone takes imageUrl as a string list. Exactly one URL is put, whichever branch is
            // taken.
            final ArrayList<String> al = new ArrayList<String>();
            // A supplied image takes priority, so the music branch runs only without one. For
            // example, imgUrl "" with music set gives the default image, audio_url and req_type 2.
            if (imgUrl != null && imgUrl.length() > 0) {
                al.add(imgUrl);
                params.putStringArrayList("imageUrl", al);
            } else if (musicUrl != null) {
                // 默认图片
                al.add("http://cache.k.sohu.com/img8/wb/logo/share/share_normal.png");
                params.putStringArrayList("imageUrl", al);

                params.putString("audio_url", musicUrl);
                shareType = 2;
            } else {
                al.add("http://cache.k.sohu.com/img8/wb/logo/share/share_normal.png");
                params.putStringArrayList("imageUrl", al);
            }
        } else {
            // With no link, req_type 1 is used with the default image and an optional summary.
            shareType = 1;
            final ArrayList<String> al = new ArrayList<String>();
            al.add("http://cache.k.sohu.com/img8/wb/logo/share/share_normal.png");

            params.putStringArrayList("imageUrl", al);
            if (shareType != 6) {
                params.putString("targetUrl", contentUrl);
            }
            if (!TextUtils.isEmpty(content)) {
                params.putString("summary", content);
            }
        }

        // appName and req_type are added after the branches so every path sends them; shareType is
        // 1 unless the music branch set 2.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            params.putString("appName", getResources().getString(R.string.ncs_module_name));
            params.putInt("req_type", shareType);
            doShareToQZone(params);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK matches the result to its request and calls mShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data,
                mShareListener);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Must come before super.onCreate, since requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Returns null unless ShareControler.getInstance(Context) ran first; the result is null
        // when QQ sharing is disabled.
        mTencent = ShareControler.getInstance().getQQApi();

        mProgressDialog = new ProgressDialog(this);

        // Set before shareToQQ so req_type defaults to 1; only the music branch changes it.
        shareType = 1;

        getIntentQQ();

        // When the app is missing, nothing is sent; the onResume that follows shows the warning
        // and finishes.
        if (Utility.isApkInstalled(this, packageName)) {
            shareToQQ();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 未安装QQ，提示安装后退出
        if (!Utility.isApkInstalled(this, packageName)) {
            CustomToast.showWarning(getApplicationContext(), "请先安装QQ!").show();
            finish();
        }
        // 分享结束
        else {
            // If isShareWorking starts false, the first onResume only sets it, and the resume on
            // returning from Qzone finishes the activity.
            if (isShareWorking) {
                finish();
            } else {
                isShareWorking = true;
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            mProgressDialog.dismiss();
            params.putString("appName", getResources().getString(R.string.ncs_module_name));
            params.putInt("req_type", shareType);
            doShareToQZone(params);

        }
    };

}
