/*
 * Runs one QQ share as a short-lived activity. onCreate reads the share data from the launching
 * Intent and creates the result listener. If the app named by packageName is installed, shareToQQ
 * then builds a parameter Bundle and hands it to the Tencent SDK. The SDK reports back through
 * onActivityResult to that listener, which shows a toast and finishes. onResume finishes at once
 * when the app is missing, and otherwise on its second call.
 */
package com.sohu.newsclientshare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.sohu.newsclientshare.utils.CustomToast;
import com.sohu.newsclientshare.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareActivity extends ShareBaseActivity {

	/**
	 * Created in onCreate; shareToQQ sends the request only while this dialog exists and is not
	 * showing.
	 */
	private ProgressDialog mProgressDialog;

	/** 分享给QQ好友 */
	private void doShareToQQ(final Bundle params) {
		// The SDK opens its share screen from this activity and reports to qqShareListener, so the
		// listener must already be assigned when this runs.
		mTencent.shareToQQ(QQShareActivity.this, params, qqShareListener);
	}

	/** 获取分享内容 */
	private void getIntentQQ() {
		final Intent intent = getIntent();

		content = intent.getStringExtra("content");
		imgUrl = intent.getStringExtra("imgUrl");
		imgByte = intent.getByteArrayExtra("imageByte");
		contentUrl = intent.getStringExtra("contentUrl");
		// An empty contentUrl is replaced with a default page. After this, contentUrl is either
		// null (extra absent) or non-empty, which decides the branch taken in shareToQQ.
		if (contentUrl != null && contentUrl.equals("")) {
			contentUrl = "http://3g.k.sohu.com";
		}
		jsonShareRead = intent.getStringExtra("jsonShareRead");
		shareSourceID = intent.getStringExtra("shareSourceID");

		musicUrl = intent.getStringExtra("music");
		// Falls back to the module name when key_share_title is missing or empty; the Qzone
		// activity reads a different extra, "title".
		shareTitle = TextUtils.isEmpty(intent.getStringExtra("key_share_title")) ? getResources().getString(R.string.ncs_module_name)
				: intent.getStringExtra("key_share_title");

		// qqZone keeps its inherited value unless the extra is present.
		if (intent.hasExtra("qqZone")) {
			qqZone = intent.getBooleanExtra("qqZone", false);
		}
	}

	/** 分享到QQ */
	private void shareToQQ() {
		// Returns after finish so that no request is built without an SDK instance.
		if (mTencent == null) {
			finish();
			return;
		}

		params = new Bundle();
		// Since getIntentQQ rewrote an empty URL, this branch runs whenever a contentUrl extra was
		// given. The else branch runs only when it was absent, and then puts a null targetUrl.
		if (contentUrl != null && !contentUrl.equals("")) {
			params.putString("title", shareTitle);

			params.putString("targetUrl", contentUrl);
			if (!TextUtils.isEmpty(content)) {
				params.putString("summary", content);
			}
			if (!TextUtils.isEmpty(imgUrl)) {
				params.putString("imageUrl", imgUrl);
			} else {
				params.putString("imageUrl", "http://cache.k.sohu.com/img8/wb/logo/share/share_normal.png");
			}
			// Any non-null music URL, even an empty one, adds audio_url and switches req_type to
			// 2; otherwise shareType keeps its earlier value.
			if (musicUrl != null) {
				params.putString("audio_url", musicUrl);
				shareType = 2;
			}

		} else {
			shareType = 1;
			params.putString("imageUrl", "http://cache.k.sohu.com/img8/wb/logo/share/share_normal.png");
			params.putString("targetUrl", contentUrl);
			if (!TextUtils.isEmpty(content)) {
				params.putString("summary", content);
			}

		}

		// appName, cflag and req_type are added after the branches so both paths send them.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			params.putString("appName", getResources().getString(R.string.ncs_module_name));
			params.putInt("cflag", 2);
			params.putInt("req_type", shareType);
			doShareToQQ(params);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("QQShareActivity", "onActivityResult");

		// Hands the returned result to the Tencent SDK, which calls the matching qqShareListener
		// method.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Requested before super.onCreate, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Needs ShareControler.getInstance(Context) to have run earlier, because getInstance()
		// returns null until then; getQQApi is null when QQ sharing is disabled, and shareToQQ
		// then finishes.
		mTencent = ShareControler.getInstance().getQQApi();
		mProgressDialog = new ProgressDialog(this);
		getIntentQQ();
		// Every callback shows a toast and finishes, so the activity closes on any SDK result.
		qqShareListener = new IUiListener() {
			@Override
			public void onCancel() {
				Log.i("QQShareActivity", "onCancel");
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
		// When the app is missing nothing is sent here; onResume, which follows onCreate, warns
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
			// If isShareWorking starts false, the first onResume after onCreate only sets it, and
			// the next onResume, on returning from the share screen, finishes the activity.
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
			doShareToQQ(params);
		}
	};
}
