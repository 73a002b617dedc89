/*
 * A login screen that runs one of three modes, picked from the "support" launch extra and kept in
 * loginMode. In "uaclogin" mode it checks the account and password locally and calls
 * getApi().login. In "qihoologin" and "onlyqihoologin" modes it runs a LoginTask through an
 * ApiClient, fetches captcha images when asked, and on success passes the returned tokens to
 * getApi().loginWithThirdParty. Success ends the activity with a result bundle, while code 7020
 * hands over to ReCheckActivity. refreshLoginMode rebuilds hints, titles and back handling
 * whenever loginMode changes. The loginPending and captchaPending flags block duplicate requests
 * while one is still running.
 */
package com.dalrira.uac.android.api.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.uac.android.api.view.basic.BasicActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CaptchaCallback;
import unnamed.CaptchaFetcher;
import unnamed.Captcha;
import unnamed.LoginListener;
import unnamed.LoginResult;
import unnamed.LoginTask;
import unnamed.ApiClient;
import unnamed.StringResources;
import unnamed.ErrorMessages;
import unnamed.ErrorToaster;
import unnamed.TaskExecutor2;
import unnamed.FileLogger;
import unnamed.BundleIntentUtils;
import unnamed.UacLog;
import unnamed.ViewUtil;
import unnamed.NetworkTypes;
import unnamed.StringUtils4;
import unnamed.ToastUtil;
import unnamed.StringValidator;
import unnamed.LocalBasicWsApi;

/**
 * Every clickable view in the layout uses this activity as its listener, and onClick routes each
 * click by the view's tag string.
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener {

	/**
	 * Holds "uaclogin", "qihoologin" or "onlyqihoologin"; refreshLoginMode replaces an empty value
	 * with "qihoologin".
	 */
	private String loginMode = "";

	private View headerView = null;
	private EditText usernameEdit = null;
	private Button clearUsernameButton = null;

	/**
	 * Shows the clear button only while the field has text; setText("") in refreshLoginMode fires
	 * this too, so clearing the field also hides the button.
	 */
	private TextWatcher usernameWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if (StringUtils4.isEmpty(usernameEdit.getText().toString()))
				clearUsernameButton.setVisibility(View.GONE);
			else
				clearUsernameButton.setVisibility(View.VISIBLE);
		}
	};
	private EditText passwordEdit;
	private Button clearPasswordButton;
	private TextView errorPrompt = null;
	private Button submitButton = null;
	private View usernameLayout;
	private View passwordLayout;
	private TextView findPasswordLink = null;
	private TextView registerLink = null;
	private TextView switchModeLink = null;
	/**
	 * Same rule as usernameWatcher, applied to the password field and its clear button.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if (StringUtils4.isEmpty(passwordEdit.getText().toString()))
				clearPasswordButton.setVisibility(View.GONE);
			else
				clearPasswordButton.setVisibility(View.VISIBLE);
		}
	};
	private CheckBox showPasswordCheckBox;        
	private View captchaLayout;
	private EditText captchaEdit;
	private ImageView captchaImage;
	private Button captchaClearButton;
	/**
	 * Same rule again, for the captcha field and its delete button.
	 */
	private TextWatcher captchaWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			if (StringUtils4.isEmpty(captchaEdit.getText().toString()))
				captchaClearButton.setVisibility(View.GONE);
			else
				captchaClearButton.setVisibility(View.VISIBLE);
		}
	};
	private Context appContext;
	/**
	 * Passed to startActivityForResult in openFindPasswordPage and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_FINDPWD = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The lookups below read rootView right away, so the layout must be set up before any
		// findViewWithTag call.
		super.initLayout(savedInstanceState, "uac_sdk_login", "umgr_login_header", "umgr_title_login");
		appContext = this;
		headerView = rootView.findViewWithTag("umgr_login_header");
		// findViews must run before initViews and refreshLoginMode, which both use the fields it
		// fills.
		findViews();
		initViews();
		loginMode = BundleIntentUtils.getIntentString(getIntent(), "support");
		String from = BundleIntentUtils.getIntentString(getIntent(), "from");
		// refreshLoginMode empties both input fields, so fillAccount has to come after it or the
		// prefilled credentials would be wiped.
		refreshLoginMode();
		String account = BundleIntentUtils.getIntentString(getIntent(), "username");
		String password = BundleIntentUtils.getIntentString(getIntent(), "password");
		fillAccount(account, password);
		FileLogger.info("PlugLoginActivity", "[account:" + account + "][password:...][appId:" + appId + "][from:" + from + "][from:" + from + "] on create done ...");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String from = BundleIntentUtils.getIntentString(getIntent(), "from");
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& StringUtils4.isEqual(loginMode, "uaclogin")&&!StringUtils4.isEqual("360phonegame", from)){
			loginMode = "qihoologin";
			refreshLoginMode();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * The back handler is reset first to handleBack plus hiding the keyboard, and the "uaclogin"
	 * branch then replaces it. A non-empty loginMode that matches no branch only gets this reset
	 * and the clearing at the end.
	 */
	private void refreshLoginMode() {
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
				InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(backView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		if (StringUtils4.isEqual(loginMode, "uaclogin")) {
			switchModeLink.setVisibility(View.INVISIBLE);
			usernameEdit.setHint(StringResources.getString("umgr_please_input_username"));
			passwordEdit.setHint(StringResources.getString("umgr_please_input_password"));
			titleView.setText(StringResources.getString("umgr_coolaccount"));
			findPasswordLink.setVisibility(View.VISIBLE);
			rootView.findViewWithTag("umgr_login_divideline").setVisibility(View.INVISIBLE);
			registerLink.setVisibility(View.INVISIBLE);
			// The captcha is hidden only in this mode; the other branches leave its visibility as
			// it is, and showCaptcha is what makes it visible.
			captchaLayout.setVisibility(View.GONE);
			submitButton.setText(StringResources.getString("umgr_third_login_coolyun_btn_tip"));
			// In this mode the on-screen back button switches to "qihoologin" rather than calling
			// handleBack, and it does not hide the keyboard.
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loginMode = "qihoologin";
					refreshLoginMode();
				}
			});
		} else if (StringUtils4.isEqual(loginMode, "qihoologin")) {
			switchModeLink.setVisibility(View.VISIBLE);
			switchModeLink.setText(StringResources.getString("umgr_third_login_coolyun_tip"));
			usernameEdit.setHint(StringResources.getString("qihoo_accounts_login_account_hint"));
			passwordEdit.setHint(StringResources.getString("qihoo_accounts_login_password_hint"));
			titleView.setText(StringResources.getString("qihoo_accounts_login_top_title"));
			findPasswordLink.setVisibility(View.VISIBLE);
			rootView.findViewWithTag("umgr_login_divideline").setVisibility(View.VISIBLE);
			
			registerLink.setVisibility(View.VISIBLE);
			submitButton.setText(StringResources.getString("umgr_third_login_qihoo_btn_tip"));
			// The client is created only once and reused across mode switches, so LoginTask and
			// CaptchaFetcher get the instance built when a "qihoologin"-style mode was first
			// shown.
			if (accountClient == null) {
				accountClient = new ApiClient("YOUR_APP_FROM", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
			}
		}else if(StringUtils4.isEqual(loginMode,"onlyqihoologin")){
			// This branch matches "qihoologin" except that the switch link is hidden, so the user
			// cannot move to "uaclogin" from here.
			switchModeLink.setVisibility(View.INVISIBLE);
			switchModeLink.setText(StringResources.getString("umgr_third_login_coolyun_tip"));
			usernameEdit.setHint(StringResources.getString("qihoo_accounts_login_account_hint"));
			passwordEdit.setHint(StringResources.getString("qihoo_accounts_login_password_hint"));
			titleView.setText(StringResources.getString("qihoo_accounts_login_top_title"));
			findPasswordLink.setVisibility(View.VISIBLE);
			rootView.findViewWithTag("umgr_login_divideline").setVisibility(View.VISIBLE);
			
			registerLink.setVisibility(View.VISIBLE);
			submitButton.setText(StringResources.getString("umgr_third_login_qihoo_btn_tip"));
			if (accountClient == null) {
				accountClient = new ApiClient("YOUR_APP_FROM", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
			}
		} else if(StringUtils4.isEmpty(loginMode)) {
			loginMode = "qihoologin";
			refreshLoginMode();
		}

		usernameEdit.setText("");
		passwordEdit.setText("");
		// An empty message clears any error left over from the previous mode.
		showError(errorPrompt, "");
	}

	/**
	 * Binds each input to its hint and watcher and sets this activity as the click listener;
	 * onViewsReady runs last, once every view is configured.
	 */
	private void initViews() {
		setupInput(usernameEdit, StringResources.getString("umgr_please_input_username"), usernameWatcher);
		setupButton(clearUsernameButton, this);
		usernameEdit.setOnClickListener(null);
		// The input background goes on the surrounding layout, and the EditText's own background
		// is removed so only one frame is drawn.
		ViewUtil.setBackground(usernameLayout, resourceLoader.getDrawable("uac_input", true));
		usernameEdit.setBackground(null);
		setupButton(clearPasswordButton, this);
		setupInput(passwordEdit, StringResources.getString("umgr_please_input_password"), passwordWatcher);
		passwordEdit.setOnClickListener(null);
		ViewUtil.setBackground(passwordLayout, resourceLoader.getDrawable("uac_input", true));
		passwordEdit.setBackground(null);
		setupLink(registerLink, "#007dc4", false, StringResources.getString("umgr_whether_register_ornot"), this);
		setupLink(findPasswordLink, "#007dc4", false, StringResources.getString("umgr_whether_forget_password"), this);
		setupSubmitButton(submitButton, StringResources.getString("umgr_login"), this);
		
		setupCheckBox(showPasswordCheckBox, new CompoundButton.OnCheckedChangeListener() {
                		public void onCheckedChanged(CompoundButton watcher, boolean check) {
                			// HideReturnsTransformationMethod shows the password as plain text,
                			// and PasswordTransformationMethod masks it again.
                			passwordEdit.setTransformationMethod(showPasswordCheckBox.isChecked() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                		}
                });
		setupInput(captchaEdit, StringResources.getString("qihoo_accounts_image_captcha_hint"), captchaWatcher);
		setupButton(captchaClearButton, this);
		setupLink(switchModeLink, "#007dc4", false, StringResources.getString("umgr_third_login_qihoo_tip"), this);
		// A tap on the captcha image reaches onClick with the tag "login_captcha_imageView" and
		// fetches a new captcha.
		captchaImage.setOnClickListener(this);
		onViewsReady();
	}

	@Override
	public void onClick(View v) {
		showError(errorPrompt, "");
		String tag = String.valueOf(v.getTag());
		onViewClicked(v);
		if (StringUtils4.isEqual(tag, "umgr_login_clear_input_username")) {
			usernameEdit.setText("");
		}
		if (StringUtils4.isEqual(tag, "umgr_login_clear_input_password")) {
			passwordEdit.setText("");
		}
		if (StringUtils4.isEqual(tag, "umgr_login_findpwd")) {
			openFindPasswordPage();
		}
		if (StringUtils4.isEqual(tag, "umgr_login_submit")) {
			submitLogin();
		}
		if (StringUtils4.isEqual(tag, "umgr_login_register")) {
			openRegisterPage();
		}
		if (StringUtils4.isEqual(tag, "login_delete_captcha_btn")) {
			captchaEdit.setText("");
		}
		if(StringUtils4.isEqual(tag, "umgr_login_switch")) {
			switchLoginMode();
		}
		if (StringUtils4.isEqual(tag, "login_captcha_imageView")) {
			refreshCaptcha();
		}
	}
	private void openRegisterPage() {
		// Without a network the page is not opened; the user gets the toast for message code 3000
		// instead.
		if (!NetworkTypes.isNetworkAvailable(appContext)) {
			ToastUtil.getInstance().showToast(appContext, ErrorMessages.getMessage(3000));
			return;
		}
		String url = "";
		try {
			url = String.format("https://i.360.cn/reg/wap?client=app&skin=blue", "");
			Intent intent = AssistActivity.createIntent(appContext, "qihoo_accounts_register_top_title", url);
			// Carries the caller's "screenOrientation" extra over to the new activity.
			BundleIntentUtils.copyIntentExtra(intent, getIntent(), "screenOrientation");
			startActivity(intent);

		} catch (Throwable e) {
			// Any failure to build or start the intent is only logged, and the login screen stays
			// open.
			UacLog.errorWithThrowable("PlugLoginActivity", "[url" + url + "]start Assist activity failed(Exception)", e);
		}

	}

	/**
	 * Views are found by tag, not by id. A missing tag yields null, and a tag placed on a
	 * different widget type throws ClassCastException at the cast.
	 */
	private void findViews() {
		passwordLayout = rootView.findViewWithTag("umgr_login_layout_input_password");
		usernameLayout = rootView.findViewWithTag("umgr_login_layout_input_username");
		usernameEdit = (EditText) rootView.findViewWithTag("umgr_login_input_username");
		clearUsernameButton = (Button) rootView.findViewWithTag("umgr_login_clear_input_username");
		passwordEdit = (EditText) rootView.findViewWithTag("umgr_login_input_password");
		clearPasswordButton = (Button) rootView.findViewWithTag("umgr_login_clear_input_password");
		registerLink = (TextView) rootView.findViewWithTag("umgr_login_register");
		findPasswordLink = (TextView) rootView.findViewWithTag("umgr_login_findpwd");
		errorPrompt = (TextView) rootView.findViewWithTag("umgr_login_error_prompt");
		submitButton = (Button) rootView.findViewWithTag("umgr_login_submit");
		
		showPasswordCheckBox = (CheckBox) rootView.findViewWithTag("umgr_login_show_password");
		
		switchModeLink = (TextView) rootView.findViewWithTag("umgr_login_switch");
		captchaLayout = rootView.findViewWithTag("login_captcha_layout");
		captchaEdit = (EditText) rootView.findViewWithTag("login_captcha_text");
		captchaImage = (ImageView) rootView.findViewWithTag("login_captcha_imageView");
		captchaClearButton = (Button) rootView.findViewWithTag("login_delete_captcha_btn");
		
	}


	/**
	 * A caller whose "from" extra is "360phonegame" gets finishWithError(10001) instead of a mode
	 * change. Otherwise "uaclogin" becomes "qihoologin" and any other mode, "onlyqihoologin"
	 * included, becomes "uaclogin".
	 */
	private void switchLoginMode() {
		String from = getIntent().getStringExtra("from");
		if (StringUtils4.isEqual("360phonegame", from)){
			finishWithError(10001, "");
		}else {
			if(StringUtils4.isEqual(loginMode, "uaclogin")) {
				loginMode = "qihoologin";
			} else {
				loginMode = "uaclogin";
			}
			refreshLoginMode();
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	/**
	 * Set by a successful LoginTask and read by loginWithQihooSafe and by its result callback.
	 */
	private LoginResult userInfo;
	/**
	 * Set when a "qihoologin"-style request starts and cleared by every LoginListener callback;
	 * the "uaclogin" path does not use it.
	 */
	private boolean loginPending = false;
	private ApiClient accountClient = null;
	/**
	 * The last captcha received. Once it is non-null, submitLogin sends the captcha text, and its
	 * token whenever the text is not empty.
	 */
	private Captcha captcha = null;
	private boolean captchaPending = false;
	/**
	 * Each callback clears captchaPending before handling the result, so the next refreshCaptcha
	 * call is allowed even if showing the captcha fails.
	 */
	private CaptchaCallback captchaCallback = new CaptchaCallback() {
		@Override
		public void onSuccess(Captcha captcha) {
			captchaPending = false;
			showCaptcha(captcha);
		}

		@Override
		public void onError(int type) {
			captchaPending = false;
			onCaptchaFailed(type);
		}
	};
	private String userInfoJson = null;

	/**
	 * Every callback resets loginPending. All but onLoginSuccess hide the loading indicator; on
	 * success it stays up until the loginWithQihooSafe callback hides it.
	 */
	private LoginListener loginCallback = new LoginListener() {

		@Override
		public void onLoginSuccess(LoginResult result) {
			loginPending = false;
			userInfo = result;
			loginWithQihooSafe();
		}
		@Override
		public void onFailure(int errorType, int detailCode, String message, JSONObject data) {
			loginPending = false;
			showLoading(false);
			// When a captcha has been shown, a new one is requested after every failed attempt.
			if (captcha != null) {
				refreshCaptcha();
			}
			showLoginError(errorType, detailCode, message, data);
		}

		private void showLoginError(int errorType, int detailCode, String message, JSONObject data) {
			// For detail code 5009, a "restTimes" value from 0 to 5 replaces the message. For
			// example, "3" produces the first string, then 3, then the last string. A value of 7,
			// a missing key (-1) or non-numeric text (parse fails, so it stays -1) keeps the
			// original message.
			if (detailCode == 5009 && data != null) {
				int restTimes = -1;
				try {
					restTimes = Integer.parseInt(data.optString("restTimes", "-1"));
				} catch (Exception e) {
				}
				if (restTimes <= 5 && restTimes >= 0) {
					message = StringResources.getString("qihoo_accounts_login_pwd_error_first") + restTimes + StringResources.getString("qihoo_accounts_login_pwd_error_last");
				}
			}
			ErrorToaster.showError(appContext, 1, errorType, detailCode, message);
		}

		@Override
		public void onEmailHint(String message, String extra) {
			loginPending = false;
			showLoading(false);
			showError(errorPrompt, StringResources.getString("qihoo_accounts_login_error_active_email"));
		}

		@Override
		public void onNeedCaptcha() {
			loginPending = false;
			showLoading(false);
			refreshCaptcha();
		}

		@Override
		public void onNeedVerify() {
			loginPending = false;
			showLoading(false);
			refreshCaptcha();
			showError(errorPrompt, StringResources.getString("qihoo_accounts_login_error_captcha"));
		}

		@Override
		public void onErrorDetail(int code, String message, JSONObject jsonObject) {
			loginPending = false;
			showLoading(false);
			UacLog.warn("PlugLoginActivity", "onLoginNeedDynaminPwd [i:" + code + "][s:" + message + "][jsonObject" + jsonObject + "]");
			showError(errorPrompt, message);
		}
	};
	
	/**
	 * Copies the LoginResult into JSON under keys with a "t" prefix and sends it with the tokens
	 * to loginWithThirdParty. Result code 0 finishes with a result bundle, 7020 opens
	 * ReCheckActivity, and any other code shows an error.
	 */
	private void loginWithQihooSafe() {
		if (userInfo == null) {
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("tavatorflag", userInfo.avatarFlag);
			params.put("tavatorurl", userInfo.avatarUrl);
			params.put("tloginemail", userInfo.loginEmail);
			params.put("tnickname", userInfo.nickname);
			params.put("tsecemail", userInfo.secEmail);
			params.put("tsecphonenumber", userInfo.secPhoneNumber);
			params.put("tsecphonezone", userInfo.secPhoneZone);
			params.put("tusername", userInfo.username);
			params.put("torgInfo", userInfo.orgInfo);
			params.put("tuid", userInfo.uid);
			params.put("tq", userInfo.qToken);
			params.put("tt", userInfo.tToken);
			params.put("tu", userInfo.uToken);

			userInfoJson = params.toString();
			// The JSON carries login tokens, so only its size is logged
			UacLog.debug("PlugLoginActivity", "mQiHooUserIno : [length:" + userInfoJson.length() + "]");
		} catch (JSONException e) {
			// On JSONException, userInfoJson keeps its previous value (null before the first
			// success), and that value is sent below.
			UacLog.errorWithThrowable("PlugLoginActivity", "parser Json error", e);
		}
		
			final String userInfoJsonCopy = userInfoJson;
			// The typed account is captured now, on the calling thread, so the log line in the
			// callback shows what was entered.
			final String inputAccount = usernameEdit.getText().toString();
			getApi().loginWithThirdParty(userInfo.username, userInfo.qToken, userInfo.tToken, userInfo.uid, appId, "360", "YOUR_THIRD_PARTY_APP_ID", userInfoJson,
					"0", new LocalBasicWsApi.LoginSafeCallback() {

						@Override
						public void onResult(int code, String msg, String nvUid, String nvUsername, String nvRTkext,
								String secucode, String phone, String email) {
							FileLogger.info(
									"PlugLoginActivity",
									"[appId:" + appId + "][inputAccount:" + StringUtils4.toLogString(inputAccount)
											+ "][Q:" + StringUtils4.toLogString(userInfo.qToken) + "]" + "[T:"
											+ StringUtils4.toLogString(userInfo.tToken) + "][qid:"
											+ StringUtils4.toLogString(userInfo.uid) + "][tappId:" + "YOUR_THIRD_PARTY_APP_ID"
											+ "][tappname:" + "360" + "] Login By Qihoo Safe(" + code + "," + msg + ","
											+ StringUtils4.toLogString(nvUid) + "," + StringUtils4.toLogString(nvRTkext)
											+ "," + secucode + "," + StringUtils4.toLogString(phone) + ","
											+ StringUtils4.toLogString(email) + ")");
							// This hides the loading indicator that onLoginSuccess left visible.
							showLoading(false);
							if (code == 0) {
								Bundle bundle = new Bundle();
								BundleIntentUtils.putBundleString(bundle, "uid", nvUid);
								BundleIntentUtils.putBundleString(bundle, "rtkt", nvRTkext);
								BundleIntentUtils.putBundleString(bundle, "username", nvUsername);
								BundleIntentUtils.putBundleString(bundle, "loginsource", "360");
								BundleIntentUtils.putBundleString(bundle, "inputaccount", userInfo.username);
								BundleIntentUtils.putBundleString(bundle, "Q", userInfo.qToken);
								BundleIntentUtils.putBundleString(bundle, "T", userInfo.tToken);
								BundleIntentUtils.putBundleString(bundle, "qid", userInfo.uid);
								BundleIntentUtils.putBundleString(bundle, "country",
										"{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}");
								finishWithResult(bundle);
								
							} else if (7020 == code) {
								// Starts from a copy of this activity's launch extras, so they
								// reach ReCheckActivity together with the values added below.
								Bundle bundle = new Bundle(getIntent().getExtras());
								BundleIntentUtils.putBundleString(bundle, "secucode", secucode);
								BundleIntentUtils.putBundleString(bundle, "phone", phone);
								BundleIntentUtils.putBundleString(bundle, "email", email);
								BundleIntentUtils.putBundleString(bundle, "tuserinfo", userInfoJson);
								BundleIntentUtils.putBundleString(bundle, "tappname", "360");
								BundleIntentUtils.putBundleString(bundle, "tappid", "360");
								BundleIntentUtils.putBundleString(bundle, "inputaccount", userInfo.username);
								BundleIntentUtils.putBundleString(bundle, "Q", userInfo.qToken);
								BundleIntentUtils.putBundleString(bundle, "T", userInfo.tToken);
								BundleIntentUtils.putBundleString(bundle, "qid", userInfo.uid);
								BundleIntentUtils.putBundleString(bundle, "isSkip", "1");
								openReCheckPage(bundle);
								// The activity closes right after starting ReCheckActivity;
								// because of FLAG_ACTIVITY_FORWARD_RESULT, that screen's result
								// goes to this activity's caller.
								finish();
							} else {
								showError(errorPrompt, msg, code);
							}
						}
					});
	}

	private void openReCheckPage(Bundle bundle) {
		Intent intent = BundleIntentUtils.putBundleExtras(new Intent(this, ReCheckActivity.class), bundle);
		// With FLAG_ACTIVITY_FORWARD_RESULT, the started activity's result goes to whoever started
		// this activity, not back here.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
	}

	/**
	 * Returns at once while a fetch is running. Each request builds a new CaptchaFetcher on the
	 * shared accountClient, and captchaCallback reports the result.
	 */
	private void refreshCaptcha() {
		if (captchaPending)
			return;
		captchaPending = true;
		CaptchaFetcher captchaFetcher = new CaptchaFetcher(appContext.getApplicationContext(), accountClient, appContext.getMainLooper(), captchaCallback);
		captchaFetcher.requestCaptcha();
	}
	/**
	 * The image is decoded on a TaskExecutor2 worker, and the views are updated through
	 * runOnUiThread. The captcha field is set before decoding, so its token is kept even when
	 * decoding fails.
	 */
	private void showCaptcha(final Captcha captchaData) {
		TaskExecutor2.execute(new Runnable() {

			public void run() {
				captcha = captchaData;
				byte[] imageData = captchaData.imageData;
				try {
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inPreferredConfig = Bitmap.Config.ARGB_8888;
					o.inSampleSize = 1;

					// decodeByteArray returns null for bytes it cannot decode; setDensity then
					// throws, the catch below absorbs it, and the captcha layout is not shown.
					final Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, o);
					bmp.setDensity(240);
					runOnUiThread(new Runnable() {
						public void run() {
							captchaLayout.setVisibility(View.VISIBLE);
							captchaImage.setImageBitmap(bmp);
							captchaImage.setAdjustViewBounds(true);
							captchaImage.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					});
				} catch (Throwable e) {
				}
			}
		});
	}

	/**
	 * The failure type is not used. Every failure clears the input and shows the same fixed error
	 * codes.
	 */
	private void onCaptchaFailed(int type) {
		captchaEdit.setText("");
		ErrorToaster.showError(appContext, 1, 10002, 201011, "");
	}

	/**
	 * The password is filled only when an account is also present. setSelection places the cursor
	 * after the text.
	 */
	private void fillAccount(String account, String password) {
		if (!StringUtils4.isBlank(account)) {
			usernameEdit.setText(account);
			usernameEdit.setSelection(account.length());
			if (!StringUtils4.isBlank(password)) {
				passwordEdit.setText(password);
				passwordEdit.setSelection(password.length());
			}
		}
	}

	
	/**
	 * Follows the same network check, orientation copy and log-on-failure steps as
	 * openRegisterPage.
	 */
	private void openFindPasswordWeb() {
		if (!NetworkTypes.isNetworkAvailable(appContext)) {
			ToastUtil.getInstance().showToast(appContext, ErrorMessages.getMessage(3000));
			return;
		}
		
		String url = "";
		try {
			url = String.format("https://i.360.cn/findpwdwap?client=app&skin=blue&account=%s", "");
			Intent intent = AssistActivity.createIntent(appContext, "umgr_title_findpwd_360", url);
			BundleIntentUtils.copyIntentExtra(intent, getIntent(), "screenOrientation");
			
			startActivity(intent);
			
		} catch (Throwable e) {
			UacLog.errorWithThrowable("PlugLoginActivity", "[url" + url + "]start Assist activity failed(Exception)", e);
		}
	}

	/**
	 * In the "qihoologin"-style modes this opens a web page. In "uaclogin" mode it starts
	 * FindpwdActivity for a result, prefilled with the current username text as "phone".
	 */
	private void openFindPasswordPage() {
		if (StringUtils4.isEqual(loginMode, "qihoologin") || StringUtils4.isEqual(loginMode,"onlyqihoologin")) {
			openFindPasswordWeb();
		} else {
			try {
				Intent intent = new Intent(this, FindpwdActivity.class);
				BundleIntentUtils.putIntentString(intent, "appId", appId);
				BundleIntentUtils.copyIntentExtra(intent, getIntent(), "screenOrientation");
				BundleIntentUtils.putIntentBoolean(intent, "account_can_change", true);
				BundleIntentUtils.putIntentString(intent, "phone", usernameEdit.getText().toString());

				startActivityForResult(intent, REQUEST_FINDPWD);
			} catch (Exception e) {
				UacLog.errorWithThrowable("PlugLoginActivity", "[appId:" + appId + "][reqeustCode:" + REQUEST_FINDPWD + "] start findpwd activity failed(Exception)", e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UacLog.info("PlugLoginActivity", "[requestCode:" + requestCode + "] on activity result(" + resultCode + "," + data + "]");
		// Only RESULT_OK with data leads to an automatic login. Other results are ignored, codes
		// that don't match are logged, and super runs in every case.
		if (REQUEST_FINDPWD == requestCode) {
			if (RESULT_OK == resultCode && data != null) {
				fillAndSubmit(data.getExtras());
			}
		} else {
			UacLog.warn("PlugLoginActivity", "[requestCode:" + requestCode + "] request code dismatch(" + REQUEST_FINDPWD + ")");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posting to the main looper runs the fill and submit after the current callback returns. Both
	 * "username" and "password" must be non-blank, or nothing happens.
	 */
	private void fillAndSubmit(final Bundle extras) {
		if (extras != null) {
			Handler handler = new Handler(getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					String account = BundleIntentUtils.getBundleString(extras, "username");
					String password = BundleIntentUtils.getBundleString(extras, "password");
					if (!StringUtils4.isBlank(account) && !StringUtils4.isBlank(password)) {
						usernameEdit.setText(account);
						passwordEdit.setText(password);
						submitLogin();
					}
				}
			});
		}
	}
	

	/**
	 * The empty checks (codes 5000 and 1003) apply in every mode, and the keyboard is hidden
	 * before the mode-specific steps. For a mode that matches neither branch, nothing happens
	 * after that.
	 */
	private void submitLogin() {
		String account = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		if (StringUtils4.isEmpty(account)) {
			showError(errorPrompt, 5000);
			return;
		}
		if (StringUtils4.isEmpty(password)) {
			showError(errorPrompt, 1003);
			return;
		}
		InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if (StringUtils4.isEqual(loginMode, "uaclogin")) {
			// Only "uaclogin" applies the StringValidator format rules, and it reuses the same two
			// error codes as the empty checks.
			if (!StringValidator.isValidAccount(account)) {
				showError(errorPrompt, 5000);
				return;
			}
			if (!StringValidator.isValidPassword(password)) {
				showError(errorPrompt, 1003);
				return;
			}
			loginWithQiku(account, password);
		} else if (StringUtils4.isEqual(loginMode, "qihoologin")||StringUtils4.isEqual(loginMode,"onlyqihoologin")) {
			// A second tap while a request is running is ignored; loginPending is cleared only
			// when a LoginListener callback fires.
			if (loginPending)
				return;
			loginPending = true;
			String captchaText = (captcha != null) ? captchaEdit.getText().toString() : "";
			// With a captcha shown but its field empty, both text and token are "". Typing text
			// sends that text together with captcha.token.
			String captchaToken = (captcha != null && !StringUtils4.isEmpty(captchaText)) ? captcha.token : "";
			LoginTask loginTask = new LoginTask(appContext.getApplicationContext(), accountClient, appContext.getMainLooper(), loginCallback);
			loginTask.login(account, password, captchaToken, captchaText, false, "s");
			showLoading(true);
		}
	}

	/**
	 * Sends a fixed country JSON with the credentials. Code 0 finishes with a bundle whose
	 * "loginsource" is "acme"; any other code is shown as an error.
	 */
	private void loginWithQiku(final String account, String password) {
		showLoading(true);
		String cityInfo = "{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}";
		getApi().login(cityInfo, account, password, appId, false, new LocalBasicWsApi.LoginCallback() {

			@Override
			public void onResult(int code, String uid, String rtkey) {
				UacLog.info("PlugLoginActivity", "[account:" + StringUtils4.toLogString(account) + "][password:...][appId:" + appId + "] login callback("
+ code + "," + StringUtils4.toLogString(uid) + "," + StringUtils4.toLogString(rtkey) + ")");
				showLoading(false);
				if (code == 0) {
					Bundle bundle = new Bundle();
					BundleIntentUtils.putBundleString(bundle, "uid", uid);
					BundleIntentUtils.putBundleString(bundle, "rtkt", rtkey);
					BundleIntentUtils.putBundleString(bundle, "username", account);
					BundleIntentUtils.putBundleString(bundle, "inputaccount", account);
					BundleIntentUtils.putBundleString(bundle, "loginsource", "acme");
					BundleIntentUtils.putBundleString(bundle, "country",
							"{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}");
					completeLogin(bundle);
				} else {
					showError(errorPrompt, code);
				}
			}

		});

	}

	/**
	 * A separate step before finishWithResult.
	 */
	private void completeLogin(Bundle bundle) {
		finishWithResult(bundle);
	}
}
