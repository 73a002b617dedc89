package com.dalrira.uac.android.api.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrira.uac.android.api.view.basic.BasicActivity;

import unnamed.BundleIntentUtils;
import unnamed.LocalBasicWsApi;
import unnamed.StringResources;
import unnamed.StringUtils4;

/**
 * Resets the password of an account by its phone: an activation code goes to the phone, and with it
 * the new password is set. Ends with the extras "username" (the phone) and "password", which the
 * login screen fills in and submits. Extras: appId, phone, account_can_change.
 */
public class FindpwdActivity extends BasicActivity implements View.OnClickListener {
	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private TextView promptText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLayout(savedInstanceState, "uac_sdk_findpwd", "uac_findpwd_header", "umgr_title_findpwd");
		phoneInput = (EditText) rootView.findViewWithTag("uac_findpwd_input_phone");
		codeInput = (EditText) rootView.findViewWithTag("uac_findpwd_input_code");
		passwordInput = (EditText) rootView.findViewWithTag("uac_findpwd_input_password");
		promptText = (TextView) rootView.findViewWithTag("uac_findpwd_prompt_text");
		setupInput(phoneInput, StringResources.getString("umgr_please_input_phone"), null);
		setupInput(codeInput, StringResources.getString("umgr_please_input_authcode"), null);
		setupInput(passwordInput, StringResources.getString("umgr_please_input_password"), null);
		setupButton((Button) rootView.findViewWithTag("uac_findpwd_request_code"), StringResources.getString("umgr_get_authcode"), this);
		setupPrimaryButton((Button) rootView.findViewWithTag("uac_findpwd_ok_btn"), StringResources.getString("uac_dialog_ok"), this);
		phoneInput.setText(BundleIntentUtils.getIntentString(getIntent(), "phone"));
		phoneInput.setEnabled(BundleIntentUtils.getIntentBoolean(getIntent(), "account_can_change", true));
	}

	@Override
	public void onClick(View v) {
		onViewClicked(v);
		final String phone = phoneInput.getText().toString();
		final String password = passwordInput.getText().toString();
		if (!StringUtils4.isPhoneNumber(phone)) {
			showErrorCode(promptText, 1000);
		} else if (StringUtils4.isEqual("uac_findpwd_request_code", String.valueOf(v.getTag()))) {
			showLoading(true);
			getWsApi().getFindPwdActivateCode("", phone, appId, "", "", new LocalBasicWsApi.CodeCallback() {
				@Override
				public void onResult(int code) {
					showLoading(false);
					setPromptText(promptText, code == 0 ? StringResources.getString("uac_findpwd_code_sent") : "");
					if (code != 0) {
						showErrorCode(promptText, code);
					}
				}
			});
		} else {
			showLoading(true);
			getWsApi().resetPwdByPhone("", phone, codeInput.getText().toString(), password, appId, new LocalBasicWsApi.CodeCallback() {
				@Override
				public void onResult(int code) {
					showLoading(false);
					if (code == 0) {
						Bundle bundle = new Bundle();
						BundleIntentUtils.putBundleString(bundle, "username", phone);
						BundleIntentUtils.putBundleString(bundle, "password", password);
						finishWithResult(bundle);
					} else {
						showErrorCode(promptText, code);
					}
				}
			});
		}
	}
}
