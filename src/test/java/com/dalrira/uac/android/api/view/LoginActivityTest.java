package com.dalrira.uac.android.api.view;

import static com.dalrira.uac.android.api.view.AccountTestSupport.type;
import static com.dalrira.uac.android.api.view.AccountTestSupport.view;
import static com.dalrira.uac.android.api.view.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrira.stub.configserver.AccountHandlers;
import com.dalrira.stub.configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The login screen as another app starts it, against the stand-in account server: the account
 * login (right and wrong password) and the partner login with its image captcha and SMS re-check.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ConfigServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity start(String mode, String username, String password) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("support", mode).putExtra("appId", "app1")
                .putExtra("username", username).putExtra("password", password);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void accountLoginEndsWithTheTicket() throws Exception {
        LoginActivity login = start("uaclogin", "alice", "secret12");
        view(login, "umgr_login_submit").performClick();
        waitFor("login result", login::isFinishing);

        ShadowActivity result = shadowOf(login);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("20001", result.getResultIntent().getStringExtra("uid"));
        assertEquals("alice", result.getResultIntent().getStringExtra("username"));
        assertNotNull(result.getResultIntent().getStringExtra("rtkt"));
    }

    @Test
    public void phoneNumberLogsInAsTheAccount() throws Exception {
        LoginActivity login = start("uaclogin", "13800000001", "secret12");
        view(login, "umgr_login_submit").performClick();
        assertEquals("", ((TextView) view(login, "umgr_login_error_prompt")).getText().toString());
        waitFor("login result", login::isFinishing);
        assertEquals("20001", shadowOf(login).getResultIntent().getStringExtra("uid"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        LoginActivity login = start("uaclogin", "alice", "secret13");
        view(login, "umgr_login_submit").performClick();
        TextView prompt = view(login, "umgr_login_error_prompt");
        waitFor("error text", () -> prompt.getText().length() > 0);

        assertEquals("Wrong account or password", prompt.getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void partnerLoginAsksForCaptchaThenRecheckBySms() throws Exception {
        LoginActivity login = start("qihoologin", "carol360", "carolpw1");
        view(login, "umgr_login_submit").performClick();
        // the server asks for a captcha (5010): the screen fetches and shows its image
        View captchaLayout = view(login, "login_captcha_layout");
        waitFor("captcha image", () -> captchaLayout.getVisibility() == View.VISIBLE);
        type(login, "login_captcha_text", AccountHandlers.lastCaptchaAnswer());
        view(login, "umgr_login_submit").performClick();

        // the partner login needs an SMS check (7020): the re-check screen opens with its secucode
        waitFor("re-check screen", login::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ReCheckActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000003", next.getStringExtra("phone"));

        ReCheckActivity recheck = Robolectric.buildActivity(ReCheckActivity.class, next).setup().get();
        type(recheck, "umgr_recheck_input_code", "000000".equals(AccountHandlers.sentCode("13800000003")) ? "111111" : "000000");
        view(recheck, "umgr_recheck_submit").performClick();
        TextView prompt = view(recheck, "umgr_recheck_error_prompt");
        waitFor("wrong code error", () -> prompt.getText().length() > 0);
        assertEquals("Wrong verification code", prompt.getText().toString());

        type(recheck, "umgr_recheck_input_code", AccountHandlers.sentCode("13800000003"));
        view(recheck, "umgr_recheck_submit").performClick();
        waitFor("login result", recheck::isFinishing);
        // Robolectric hands no result back: as on Android, the caller gets the re-check's result when the
        // login forwarded its own to it (FLAG_ACTIVITY_FORWARD_RESULT), else the login's result
        boolean forwarded = (next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0;
        ShadowActivity result = shadowOf(forwarded ? recheck : login);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("20003", result.getResultIntent().getStringExtra("uid"));
        assertEquals("carol", result.getResultIntent().getStringExtra("username"));
        assertEquals("carol360", result.getResultIntent().getStringExtra("inputaccount"));

        // a re-check left with its back button reaches the caller as cancelled
        ReCheckActivity left = Robolectric.buildActivity(ReCheckActivity.class, next).setup().get();
        view(left, "uac_back").performClick();
        ShadowActivity cancelled = shadowOf(forwarded ? left : login);
        assertEquals(Activity.RESULT_CANCELED, cancelled.getResultCode());
        assertEquals(10001, cancelled.getResultIntent().getIntExtra("error", 0));
    }
}
