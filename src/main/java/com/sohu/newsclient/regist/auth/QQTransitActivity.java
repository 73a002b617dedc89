/*
 * Starts a Tencent QQ login for the AuthHandler that Authorize currently holds, and closes itself
 * once a result arrives. onCreate builds the Tencent client from the handler's key and context and
 * calls login with a QqLoginListener. The SDK result comes back through onActivityResult, which
 * passes it to that listener. The listener posts a coded message to LoginHandler. On success,
 * LoginHandler copies expires_in, openid and access_token into the activity and hands them to
 * syncToken; otherwise it reports failure through the handler's callback, clears isRunning and
 * finishes.
 */
package com.sohu.newsclient.regist.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QQTransitActivity extends Activity {

	private String expiresIn ;
	private String openId ;
	private String accessToken ;
	
	/**
	 * Set only when onCreate takes its first branch; LoginHandler reads it for every message, so
	 * any message assumes that branch ran.
	 */
	private AuthHandler authHandler ;
	private QqLoginListener loginListener;
	/**
	 * Created with the activity, so it is bound to the looper of the thread that constructs the
	 * activity, and listener callbacks are handled there.
	 */
	private LoginHandler handler = new LoginHandler(this) ;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// login and API request codes of the Tencent SDK
		if (requestCode == Tencent.REQUEST_LOGIN || requestCode == 10102) {
			// Routes the SDK result to loginListener, which turns it into a message for
			// LoginHandler.
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(Authorize.getInstance()!=null && Authorize.getInstance().getCurrentHandler() instanceof AuthHandler){
			authHandler = Authorize.getInstance().getCurrentHandler() ;
			Tencent mTencent = Tencent.createInstance(authHandler.getKey().app_id, authHandler.mContext) ;
			// A session that is not valid is logged out before login is called on the same client.
			if(!mTencent.isSessionValid()) {
				mTencent.logout(this);
			}
			loginListener = new QqLoginListener(handler);
			mTencent.login(this,"all", loginListener);
		}else{
			// Without a current AuthHandler there is nothing to log in for, so the activity closes
			// at once.
			finish();
		}
	}
	
	// Forwards login results to the handler: 0 = success, 1 = error, 2 = cancel
	private static class QqLoginListener implements IUiListener {

		private Handler handler;
		public QqLoginListener(Handler handler) {
			this.handler = handler;
		}
		
		@Override
		public void onCancel() {
			Message.obtain(handler, 2).sendToTarget();
		}

		@Override
		public void onComplete(Object response) {
			Message.obtain(handler, 0, response).sendToTarget();
		}

		@Override
		public void onError(UiError e) {
			Message.obtain(handler, 1).sendToTarget();
		}
	}
	
	private static class LoginHandler extends Handler{
		
		/**
		 * Weak, so a queued message does not keep a destroyed activity alive; such messages are
		 * dropped at the null check below.
		 */
		private WeakReference activityRef;
		
		public LoginHandler(QQTransitActivity activity){
			activityRef = new WeakReference(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			QQTransitActivity activity = (QQTransitActivity) activityRef.get();
			if (activity == null) {
				return ;
			}
			switch (msg.what) {
				case 0:
					// A success with no response object is reported as failure -2, the same code
					// as an error.
					if(msg.obj!=null){
						JSONObject json = (JSONObject) msg.obj ;
						activity.expiresIn = json.optString("expires_in") ;
						activity.openId = json.optString("openid") ;
						activity.accessToken = json.optString("access_token") ;
						// On this path isRunning is not cleared here, unlike the failure paths.
						activity.authHandler.syncToken(activity.accessToken, activity.expiresIn,"6", activity.openId) ;
					}else{
						if(activity.authHandler.getCallBack()!=null){
							activity.authHandler.getCallBack().onFailure(-2) ;
						}
						activity.authHandler.isRunning=false;
					}
					activity.finish() ;
					break ;
				case 1:
					if(activity.authHandler.getCallBack()!=null){
						activity.authHandler.getCallBack().onFailure(-2) ;
					}
					activity.authHandler.isRunning=false;
					activity.finish() ;
					break ;
				case 2:
					if(activity.authHandler.getCallBack()!=null){
						activity.authHandler.getCallBack().onFailure(-3) ;
					}
					activity.authHandler.isRunning=false;
					activity.finish() ;
					break ;
			}
		}
	}
}
