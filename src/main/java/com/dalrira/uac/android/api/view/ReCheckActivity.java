/*
 * Runs a verification screen that shows the phone number or email carried in the launching intent,
 * lets the user request a fresh auth code, and submits the typed code to log in. onCreate sets up
 * the page, binds the views by tag, draws the tip and starts a countdown that keeps the request
 * button unclickable. The request and submit handlers both read their parameters from the intent
 * extras at click time, and a failed code request writes new values back into those extras. The
 * abortCountdown flag is shared by the countdown ticks and onDestroy, which stops the next tick
 * from scheduling another.
 */
package com.dalrira.uac.android.api.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrira.uac.android.api.view.basic.BasicActivity;

import unnamed.BundleIntentUtils;
import unnamed.FileLogger;
import unnamed.LocalBasicWsApi;
import unnamed.StringResources;
import unnamed.StringUtils4;
import unnamed.StringValidator;
import unnamed.TaskExecutor2;
import unnamed.UacLog;

public class ReCheckActivity extends BasicActivity
{
    private Button requestCodeButton = null;
    private EditText inputCodeEdit = null;
    private TextView errorPrompt;
    private TextView tipText;
    private Button submitButton;

    /**
     * Set false by startCountdown and true by onDestroy; the tick that sees true restores the
     * request button and schedules no further tick.
     */
    private boolean abortCountdown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        UacLog.debug(TAG, "on create ...");

        super.setupPage(savedInstanceState, "uac_sdk_recheck", "umgr_recheck_header", "uac_recheck_head");

        // 验证码输入框、错误提示文本、提交按钮
        bindViews();

        // Builds the tip from the current intent extras, so it is called again whenever the
        // request callback rewrites them.
        refreshTipText();

        // A zero delay makes the first tick run as soon as the main looper reaches it; it must
        // follow bindViews because the countdown writes to requestCodeButton.
        startCountdown(COUNTDOWN_DEFAULT_START, 0);
    }

    private void refreshTipText()
    {
        // Posting to the main looper keeps the TextView update on the UI thread whichever thread
        // calls this method.
        new Handler(getMainLooper()).post(new TaskExecutor2.NamedTask() {
            @Override
            public void execute() {
                String phone = BundleIntentUtils.getIntentString(getIntent(), "phone");
                String fullTip;
                int stringStartIndex;
                int stringEndIndex;
                // The phone extra takes precedence; the email extra is shown only when the phone
                // is empty.
                if (StringUtils4.isEmpty(phone)) {
                    String email = BundleIntentUtils.getIntentString(getIntent(), "email");
                    String emailTitle = StringResources.getString("uac_email");
                    fullTip = StringResources.formatString("uac_recheck_getcode_tip", emailTitle + email);
                    // indexOf finds the first place the account appears in the formatted tip, e.g.
                    // tip "Sent to phone 12345" with phone "12345" gives start 14 and end 19.
                    stringStartIndex = fullTip.indexOf(email);
                    stringEndIndex = stringStartIndex + email.length();
                } else {
                    String phoneTitle = StringResources.getString("uac_phone");
                    fullTip = StringResources.formatString("uac_recheck_getcode_tip", phoneTitle + phone);
                    stringStartIndex = fullTip.indexOf(phone);
                    stringEndIndex = stringStartIndex + phone.length();
                }
                final int start = stringStartIndex;
                final int end = stringEndIndex;
                SpannableStringBuilder style = new SpannableStringBuilder(fullTip);//设置提示信息部分字体颜色
                ForegroundColorSpan ortherColor = new ForegroundColorSpan(Color.parseColor("#808080"));//gray
                ForegroundColorSpan emphasizeColor = new ForegroundColorSpan(Color.parseColor("#0b89f3"));//blue
                // 前面是灰色，account变为蓝色
                style.setSpan(ortherColor, 0, fullTip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(emphasizeColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipText.setText(style);
            }
        });
    }


    private void bindViews()
    {
        // Views are found by tag, so these strings must match the tags in the page layout.
        inputCodeEdit = (EditText)rootView.findViewWithTag("umgr_recheck_input_code");
        requestCodeButton = (Button)rootView.findViewWithTag("umgr_recheck_request_code");
        errorPrompt = (TextView)rootView.findViewWithTag("umgr_recheck_error_prompt");
        tipText = (TextView) rootView.findViewWithTag("umgr_recheck_getcode_phone_mail");
        submitButton = (Button)rootView.findViewWithTag("umgr_recheck_submit");

        // 验证码输入框
        setupView(inputCodeEdit, StringResources.getString("umgr_please_input_authcode"), null);

        // 获取验证码按钮
        setupView(requestCodeButton,
                StringResources.getString("umgr_get_authcode"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Extras are read on each click rather than cached, so a secucode replaced
                        // after a failed request is used by the next request.
                        final String secuCode = BundleIntentUtils.getIntentString(getIntent(), "secucode");
                        final String tAppName = BundleIntentUtils.getIntentString(getIntent(), "tappname");
                        final String tAppId = BundleIntentUtils.getIntentString(getIntent(), "tappid");
                        final String tUserInfo = BundleIntentUtils.getIntentString(getIntent(), "tuserinfo");
                        // 显示loading界面
                        setLoading(true);
                        setErrorText(errorPrompt, "");

                        getBasicWsApi().refreshSmsCode(secuCode, appId, tAppName, tAppId, tUserInfo, new LocalBasicWsApi.SmsCodeCallback()
                        {
                            @Override
                            public void onResult(int errorCode, String errorMsg, String secuCode, String phone, String email)
                            {
                                setLoading(false);

                                FileLogger.info(TAG, "[appId:" + appId
                                        + "][tappid:" + tAppId
                                        + "][tappname:" + tAppName
                                        + "] refresh Sms Code (" + errorCode + "," + errorMsg
                                        + "," + phone + "," + email + ")");

                                // On success the countdown restarts from its default, which makes
                                // the button unclickable again until it ends.
                                if (errorCode == 0)
                                {
                                    // 重置倒计时
                                    startCountdown(COUNTDOWN_DEFAULT_START, 0);
                                }
                                else
                                {
                                    // On failure, any non-empty secucode, phone or email returned
                                    // by the service replaces the matching intent extra before the
                                    // tip is redrawn.
                                    showErrorCode(errorPrompt, errorMsg, errorCode);

                                    // 更新安全码、手机号和邮箱
                                    if (!StringUtils4.isEmpty(secuCode)) BundleIntentUtils.putIntentString(getIntent(), "secucode", secuCode);
                                    if (!StringUtils4.isEmpty(phone)) BundleIntentUtils.putIntentString(getIntent(), "phone", phone);
                                    if (!StringUtils4.isEmpty(email)) BundleIntentUtils.putIntentString(getIntent(), "email", email);
                                    refreshTipText();
                                }
                            }
                        });
                    } } );

        // 确定按钮
        setupButton(submitButton, StringResources.getString("uac_dialog_ok"),
                new View.OnClickListener() { @Override
                public void onClick(View v) {
                    // Hides the keyboard before validating, so it is dismissed even when a local
                    // error is shown.
                    hideInput(inputCodeEdit);

                    final String code = inputCodeEdit.getText().toString();
                    // An empty code and a code that fails StringValidator are rejected locally
                    // with separate error codes, and no request is sent.
                    if (StringUtils4.isEmpty(code)) {
                        setErrorCode(errorPrompt, 5010);
                    } else if (!StringValidator.isValidAuthCode(code)) {
                        setErrorCode(errorPrompt, 5001);
                    } else {
                        // All login parameters come from the intent extras, including a secucode
                        // that a failed code request may have replaced.
                        final String secuCode = BundleIntentUtils.getIntentString(getIntent(), "secucode");
                        final String inputAccount = BundleIntentUtils.getIntentString(getIntent(), "inputaccount");
                        final String q = BundleIntentUtils.getIntentString(getIntent(), "Q");
                        final String t = BundleIntentUtils.getIntentString(getIntent(), "T");
                        final String qid = BundleIntentUtils.getIntentString(getIntent(), "qid");
                        final String tAppName = BundleIntentUtils.getIntentString(getIntent(), "tappname");
                        final String tAppId = BundleIntentUtils.getIntentString(getIntent(), "tappid");
                        final String tUserInfo = BundleIntentUtils.getIntentString(getIntent(), "tuserinfo");
                        final String isSkip = BundleIntentUtils.getIntentString(getIntent(), "isSkip");


                        // 显示loading界面
                        setLoading(true);
                        setErrorText(errorPrompt, "");

                        // 使用验证码和账号登录
                        getBasicWsApi().checkSecuCodeAndLogin(secuCode, code, inputAccount, q, t, qid, appId, tAppName, tAppId, tUserInfo, isSkip, new LocalBasicWsApi.LoginSafeCallback() {
                            @Override
                            public void onResult(int errorCode, String errorMsg, String uid, String username, String rtkt, String pwdtoken, String hmpl, String loginsource)
                            {
                                setLoading(false);

                                // The log names the account and app but leaves out tUserInfo, rtkt
                                // and pwdtoken.
                                UacLog.info(TAG, "[appId:" + appId
                                        + "][inputAccount:" + inputAccount
                                        + "][qid:" + qid
                                        + "][tappname:" + tAppName
                                        + "][tappid:" + tAppId
                                        + "][tUserInfo:..."
                                        + "] check Secu Code And Login  (" + errorCode + "," + errorMsg
                                        + "," + uid + "," + username + "," + hmpl + "," + loginsource + ")");
                                // On success the login result goes back to the caller in a Bundle;
                                // otherwise the error is shown and the user can try again.
                                if (errorCode == 0)
                                {
                                    Bundle bundle = new Bundle();
                                    BundleIntentUtils.putBundleString(bundle, "uid", uid);
                                    BundleIntentUtils.putBundleString(bundle, "rtkt", rtkt);
                                    BundleIntentUtils.putBundleString(bundle, "username", username);
                                    // loginsource is always written as "360" rather than the
                                    // loginsource value the callback receives, and country is
                                    // always this fixed JSON.
                                    BundleIntentUtils.putBundleString(bundle, "loginsource", "360");
                                    BundleIntentUtils.putBundleString(bundle, "inputaccount", inputAccount);
                                    BundleIntentUtils.putBundleString(bundle, "Q", q);
                                    BundleIntentUtils.putBundleString(bundle, "T", t);
                                    BundleIntentUtils.putBundleString(bundle, "qid", qid);
                                    BundleIntentUtils.putBundleString(bundle, "country", "{\"CountryAbb\":\"CN\",\"CountryName\":\"中国\",\"CountryCode\":\"86\",\"CountryDetail\":\"China\"}");
                                    finishWithBundle(bundle);
                                } else {
                                    showErrorCode(errorPrompt, errorMsg, errorCode);
                                }
                            }
                        });
                    }
                }
            });
    }


    @Override
    public void onDestroy()
    {
        // Setting the flag before super.onDestroy makes the next pending tick stop instead of
        // scheduling another one.
        abortCountdown = true;
        super.onDestroy();
    }

    /**
     * 180 ticks at COUNTDOWN_STEP milliseconds apart give roughly three minutes before the request
     * button works again.
     */
    private static final int COUNTDOWN_DEFAULT_START = 180;
    private static final int COUNTDOWN_STEP = 1000;

    /**
     * count is the first number shown and delay is the wait before that first tick; the button is
     * made unclickable at once, not when the first tick runs.
     */
    public void startCountdown(int count, long delay)
    {
        abortCountdown = false;

        requestCodeButton.setClickable(false);

        runCountdown(count, delay);
    }

    /**
     * Each tick shows count and then schedules itself with count - 1 after COUNTDOWN_STEP, e.g.
     * startCountdown(2, 0) shows 2, then 1 a second later, then restores the label a second after
     * that.
     */
    private void runCountdown(final int count, long delay)
    {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A tick with count at or below zero, or with the abort flag set, ends the chain,
                // which is the only place the button becomes clickable again.
                if (abortCountdown || count <= 0)
                {
                    UacLog.info(TAG, "[abortCountdown:" + abortCountdown + "][count:" + count + "] countdown over ...");

                    String authcodeString = StringResources.getString("umgr_get_authcode");
                    requestCodeButton.setText(authcodeString);

                    requestCodeButton.setClickable(true);
                }
                else
                {
                    String format = StringResources.getString("umgr_countdown_format");
                    // umgr_countdown_format must contain one integer placeholder for String.format
                    // to fill with the remaining count.
                    requestCodeButton.setText(String.format(format, count));

                    // Recursion goes through a fresh Handler post rather than a direct call, so
                    // each step waits COUNTDOWN_STEP and the stack does not grow.
                    runCountdown(count - 1, COUNTDOWN_STEP);
                }
            }
        }, delay);
    }

    private static final String TAG = "ReCheckActivity";
}
