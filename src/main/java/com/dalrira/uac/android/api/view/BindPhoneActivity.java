/*
 * An Android screen that binds a phone number to an account whose uid, ticket, app id and username
 * arrive as intent extras. onCreate checks those extras, then binds views by tag and wires them
 * up, which also requests a first captcha image. The user enters a phone number and the captcha
 * answer to request an SMS code, which starts a countdown that locks the request button. The user
 * then submits the phone number, SMS code and password to bind the phone. Every network callback
 * switches to the UI thread, and the last captcha, a captcha load counter and the countdown abort
 * flag are shared across these steps.
 */
package com.dalrira.uac.android.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.uac.android.api.view.basic.BasicActivity;

import unnamed.CaptchaImage;
import unnamed.BundleIntentUtils;
import unnamed.NetworkTypes;
import unnamed.ErrorMessages;
import unnamed.StringResources;
import unnamed.ViewUtil;
import unnamed.StringUtils4;
import unnamed.ToastUtil;
import unnamed.UacLog;
import unnamed.StringValidator;
import unnamed.LocalBasicWsApi;

public class BindPhoneActivity extends BasicActivity implements View.OnClickListener {
	
	/**
	 * Set to the activity itself in onCreate; used later as the context for the captcha failure
	 * toast.
	 */
	private Context context;

	private View headerView = null;
	private View usernameLayout = null;
	private EditText usernameInput = null;
	private Button clearUsernameButton = null;
	/**
	 * The clear button is shown only while the field holds text, and it is GONE (it takes no
	 * space) when the field is empty.
	 */
	private TextWatcher usernameWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {
			String username = usernameInput.getText().toString();
			if (TextUtils.isEmpty(username)) {
				clearUsernameButton.setVisibility(View.GONE);
			} else {
				clearUsernameButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private Button requestCodeButton = null;
	private EditText codeInput = null;
	private EditText captchaInput;
	private ImageView captchaImage;
	private TextView promptText = null;
	private Button okButton = null;
	/**
	 * Counts captcha images loaded successfully; loadCaptcha adds it to 4 to choose the requested
	 * captcha length.
	 */
	private int captchaCount = 0;
	/**
	 * The most recently loaded captcha; its code goes with the SMS code request, or an empty
	 * string is sent if no load has succeeded.
	 */
	private CaptchaImage captcha = null;
	private View passwordLayout;
	private EditText passwordInput = null;
	private CheckBox showPasswordCheckBox = null;
	private Button clearPasswordButton = null;
	/**
	 * Unlike the username clear button, this one becomes INVISIBLE when empty, so it keeps its
	 * space in the layout.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {
			String password = passwordInput.getText().toString();
			if (StringUtils4.isEmpty(password)) {
				clearPasswordButton.setVisibility(View.INVISIBLE);
			} else {
				clearPasswordButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Starts true so no countdown tick runs before a code request succeeds; a success sets it
	 * false and onDestroy sets it back to true.
	 */
	private boolean countdownAborted = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;

		super.initContentView(savedInstanceState, "uac_sdk_bind_phone",
				"uac_bind_phone_header", "umgr_title_bind_phone");

		headerView = rootView.findViewWithTag("uac_bind_phone_header");
		
		// These extras are read again in submitBindPhone rather than kept in fields.
		String uid = BundleIntentUtils.getIntentString(this.getIntent(), "uid");
		String tkt = BundleIntentUtils.getIntentString(this.getIntent(), "tkt");
		String appId = BundleIntentUtils.getIntentString(this.getIntent(), "appId");
		String username = BundleIntentUtils.getIntentString(this.getIntent(),"username");

		// If any extra is empty, the screen finishes with error 4017 and returns before any view
		// is bound or set up.
		if (StringUtils4.isEmpty(username) || StringUtils4.isEmpty(uid) || StringUtils4.isEmpty(appId) || StringUtils4.isEmpty(tkt)) {
			finishWithError(4017, ErrorMessages.getMessage(4017));
			UacLog.info("BindPhoneActivity", "[uid:" + StringUtils4.toLogString(uid) + "][tkt:" + StringUtils4.toLogString(tkt) + "][tkt:" + StringUtils4.toLogString(tkt) + "][appId:" + this.appId + "] illegal argument ...");
			return;
		}
		// bindViews must run first, because setupViews uses the fields it fills.
		bindViews();
		setupViews();

		UacLog.info("BindPhoneActivity", "[uid:" + StringUtils4.toLogString(uid) + "][tkt:" + StringUtils4.toLogString(tkt) + "][tkt:" + StringUtils4.toLogString(username) + "][appId:" + this.appId + "] on create done ...");
	}

	private void bindViews() {
		this.usernameLayout = this.rootView.findViewWithTag("uac_bind_phone_input_username_layout");
		this.usernameInput = (EditText)this.rootView.findViewWithTag("umgr_bind_phone_input_username");
		this.clearUsernameButton = (Button)this.rootView.findViewWithTag("umgr_bind_phone_clear_input_username");
		this.requestCodeButton = (Button)rootView.findViewWithTag("umgr_bind_phone_request_code");
		this.codeInput = (EditText)rootView.findViewWithTag("umgr_bind_phone_input_code");
		this.captchaInput = (EditText)rootView.findViewWithTag("umgr_bind_phone_input_captcha");
		this.captchaImage = (ImageView)rootView.findViewWithTag("umgr_bind_phone_request_captcha");
		this.passwordLayout = rootView.findViewWithTag("umgr_bind_phone_layout_input_password");
		this.passwordInput = (EditText)rootView.findViewWithTag("umgr_bind_phone_input_password");
		this.clearPasswordButton = (Button)rootView.findViewWithTag("umgr_bind_phone_clear_input_password");
		this.showPasswordCheckBox = (CheckBox)rootView.findViewWithTag("umgr_bind_phone_show_password");
		this.promptText = (TextView)rootView.findViewWithTag("uac_bind_phone_prompt_text");
		this.okButton = (Button)rootView.findViewWithTag("uac_bind_phone_ok_btn");
	}

	private void setupViews() {

		setupClickable(this.clearUsernameButton, this);
		setupInput(this.usernameInput, StringResources.getString("umgr_please_input_phone"), this.usernameWatcher);
		// Removes any click listener from the field, so taps on it do not reach onClick.
		this.usernameInput.setOnClickListener(null);
		// The input drawable goes on the wrapping layout and the field's own background is
		// removed, so one frame surrounds both the field and its clear button.
		ViewUtil.setBackground(this.usernameLayout, resourceLoader.getDrawable("uac_input", true));
		this.usernameInput.setBackground(null);

		setupInput(this.codeInput, StringResources.getString("umgr_please_input_authcode"), null);
		setupButton(this.requestCodeButton, StringResources.getString("umgr_get_authcode"), this);
		this.codeInput.setOnClickListener(null);

		setupInput(this.captchaInput, StringResources.getString("uac_captcha_hint"), null);
		setupClickable(captchaImage, this);
		// The first captcha is requested during setup, so an image is on its way as soon as the
		// screen appears.
		loadCaptcha();
		this.captchaInput.setOnClickListener(null);

		setupInput(this.passwordInput, StringResources.getString("umgr_login_password"), this.passwordWatcher);
		setupClickable(this.clearPasswordButton, this);

		this.passwordInput.setOnClickListener(null);
		ViewUtil.setBackground(this.passwordLayout, resourceLoader.getDrawable("uac_input", true));
		this.passwordInput.setBackground(null);

		// Checked shows the password as plain text; unchecked masks it again.
		setupCheckBox(this.showPasswordCheckBox, new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				passwordInput.setTransformationMethod(showPasswordCheckBox.isChecked()
						? HideReturnsTransformationMethod.getInstance()
							: PasswordTransformationMethod.getInstance());
			}
		});

		setupPrimaryButton(this.okButton, StringResources.getString("uac_dialog_ok"), this);
		finishViewSetup();
	}

	private void loadCaptcha() {
		// The device id plus the current millisecond time gives each request its own tag, which is
		// stored with the returned bitmap.
		final String captchaTag = NetworkTypes.getDeviceId(this) + System.currentTimeMillis();
		final int imgHeight = dipToPx(48.0F);
		final int imgWidth = dipToPx(120.0F);
		// Captcha length grows with each successful load, capped at 5
		int strLength = 4 + captchaCount;
		// With captchaCount 0 the length is 4; with 1 it is 5; with 2 the sum is 6, so it is
		// clamped to 5.
		strLength = strLength >= 5 ? 5 : strLength;
		// The pixel sizes and the length are sent as decimal strings.
		getWsApi().getCaptchaImg(appId, captchaTag, ""+imgWidth, ""+imgHeight, ""+strLength, new LocalBasicWsApi.BitmapCallback() {

			@Override
			public void onResult(final int code, final Bitmap bitmap) {
				// The answer comes on the request's thread; the views change on the UI thread.
				runOnUiThread(new Runnable() { public void run() {
				// A load counts as successful only with code 0 and a bitmap; on failure
				// captchaCount is unchanged, so the next request asks for the same length.
				if ((code == 0) && bitmap != null) {
					captcha = new CaptchaImage(captchaTag, bitmap);
					showCaptcha(captcha);
					captchaCount++;
				} else {
					setImageByName(captchaImage, "uac_captcha_error");

					showErrorCode(promptText, code);
				}
				}});
			}

		});
	}

	/**
	 * Stores the captcha again, and on success clears any answer typed for the previous image.
	 */
	private void showCaptcha(CaptchaImage captcha) {
		this.captcha = captcha;
		Bitmap img = this.captcha.getImage();

		if (img != null) {
			this.captchaImage.setImageBitmap(img);
			this.captchaInput.setText("");
		} else {
			setImageByName(captchaImage, "uac_captcha_error");

			String errorTip = "获取图形验证码失败 请点击重新获取";
			ToastUtil.getInstance().showToast(context, errorTip);
		}
	}

	@Override
	public void onClick(View v) {
		// Each click clears the prompt and hides the keyboard, then acts on the view's tag; these
		// tags match the ones used in bindViews.
		setPromptText(promptText, "");
		String tag = String.valueOf(v.getTag());

		hideSoftInput(v);

		if (StringUtils4.isEqual(tag, "umgr_bind_phone_request_code")) {
			requestActivateCode();
		} else if (StringUtils4.isEqual(tag, "uac_bind_phone_ok_btn")) {
			submitBindPhone();
		} else if (StringUtils4.isEqual(tag, "umgr_bind_phone_clear_input_username")) {
			this.usernameInput.setText("");
		} else if (StringUtils4.isEqual(tag, "umgr_bind_phone_request_captcha")) {
			loadCaptcha();
		} else if (StringUtils4.isEqual(tag, "umgr_bind_phone_clear_input_password")) {
			this.passwordInput.setText("");
		}

	}
	
	/**
	 * Checks the phone number first (error 1000), then a non-blank captcha answer (error 1063),
	 * and only then shows loading and sends the request.
	 */
	private void requestActivateCode() {
		setPromptText(promptText, "");

		final String account = this.usernameInput.getText().toString();
		final String sig_key = this.captchaInput.getText().toString();
		final String sig_code = this.captcha != null ? this.captcha.getCode() : "";

		if (!StringUtils4.isPhoneNumber(account)) {
			showErrorCode(promptText, 1000);
			return;
		}

		if (StringUtils4.isBlank(sig_key)) {
			showErrorCode(promptText, 1063);
			return;
		}
		showLoading(true);
		// The first argument is sent as an empty string.
		getWsApi().getBindPhoneActivateCode("",account, appId, sig_code, sig_key, new LocalBasicWsApi.CodeCallback() {

			@Override
			public void onResult(final int code) {
				// The answer comes on the request's thread; the views change on the UI thread.
				runOnUiThread(new Runnable() { public void run() {
				UacLog.info("BindPhoneActivity",
						"[account:" + account + "]" +
								"[country:]" +
								"[appId:" + appId + "] " +
								"findpwd phone get activate code callback(" + code + ")");
				showLoading(false);
				// On failure the old captcha answer is cleared and a fresh captcha is loaded
				// before the error code is shown.
				if (code != 0) {
					captchaInput.setText("");
					loadCaptcha();
					showErrorCode(promptText, code);
				} else {
					handleRequestCodeResult(code);
				}
				}});
			}

		});
	}

	/**
	 * Reached from the request callback only with code 0, where it starts a 180-step countdown.
	 */
	private void handleRequestCodeResult(int code) {
		if (code == 0) {
			countdownAborted = false;

			// The button stays unclickable until the countdown chain reaches its final branch.
			requestCodeButton.setClickable(false);
			startCountdown(180, 0L);

		} else {
			showErrorCode(promptText, code);
		}
	}

	@Override
	public void onDestroy() {
		// Makes the next pending countdown tick stop the chain instead of posting another one.
		countdownAborted = true;
		super.onDestroy();
	}

	/**
	 * Each tick posts a new runnable on the main looper. startCountdown(180, 0) shows 180 at once,
	 * cnt-- hands 179 to a call one second later, and so on down to 1. The call with 0, or any
	 * tick after an abort, restores the button text and makes it clickable again.
	 */
	private void startCountdown(final int count, long delayMs) {
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			int cnt = count;
			public void run() {
				if (!countdownAborted && cnt > 0) {
					String fmt = StringResources.getString("umgr_countdown_format");
					requestCodeButton.setText(String.format(fmt, cnt--));
					startCountdown(cnt, 1000L);
				} else {
					UacLog.info("BindPhoneActivity", "[abortCountdown:" + countdownAborted + "][count:" + cnt +"] countdown over ...");
					String reGetCodeText = StringResources.getString("umgr_get_authcode");
					requestCodeButton.setText(reGetCodeText);
					requestCodeButton.setClickable(true);
				}
			}
		}, delayMs);
	}

	private void submitBindPhone() {

		// Reads the SMS code, phone number and password from their fields, and the account details
		// from the intent extras.
		String code = new String(this.codeInput.getText().toString());
		String account = new String(this.usernameInput.getText().toString());
		String password = new String(this.passwordInput.getText().toString());

		String uid = BundleIntentUtils.getIntentString(this.getIntent(), "uid");
		String username = BundleIntentUtils.getIntentString(this.getIntent(),"username");
		String tkt = BundleIntentUtils.getIntentString(this.getIntent(), "tkt");

		// Submission requires a valid phone number (error 1000) and a code that StringValidator
		// accepts (error 5001) before anything is sent.
		if (!StringUtils4.isPhoneNumber(account)) {
			showErrorCode(promptText, 1000);
			return;
		}

		if (!StringValidator.isValidAuthCode(code)) {
			showErrorCode(promptText, 5001);
			return;
		}
		showLoading(true);
		// A fixed JSON country descriptor is sent with every bind request.
		String country = "{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}";
		getWsApi().bindPhone(country, username, tkt, account, code, uid, password, appId, new LocalBasicWsApi.CodeCallback() {

			@Override
			public void onResult(final int rcode) {
				// The answer comes on the request's thread; the views change on the UI thread.
				runOnUiThread(new Runnable() { public void run() {
				showLoading(false);
				UacLog.info("BindPhoneActivity",
						"[phoneNum : " + account +
								"][country : " + country +
								"][code : "+StringUtils4.toLogString(code) +" ]"+
								"[uid : " +StringUtils4.toLogString(uid) +
								" ]" +
								"[pwd : ... " +
								"(rcode : " + rcode + ") bind Phone");
				// On success a toast is shown and the activity finishes with a null result; any
				// other code leaves the screen open and shows that code in the prompt.
				if(rcode == 0){
					ToastUtil.getInstance().showToast(BindPhoneActivity.this,StringResources.getString("umgr_bind_manage_bind_success"));
					finishWithResult(null);
				}else{
					showErrorCode(promptText,rcode);
				}
				}});
			}

		});

	}

}
