package com.dalrira.uac.android.api.view;

import static com.dalrira.uac.android.api.view.AccountTestSupport.type;
import static com.dalrira.uac.android.api.view.AccountTestSupport.view;
import static com.dalrira.uac.android.api.view.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.LocalBasicWsApi;

/** The bind-phone screen against the stand-in account server. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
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

    @Test
    public void bindsThePhoneWithCaptchaAndActivateCode() throws Exception {
        // a ticket from the account login
        AtomicReference<String> ticket = new AtomicReference<>();
        new LocalBasicWsApi(app, null).login("", "alice", "secret12", "app1", (code, uid, rtkt) -> ticket.set(rtkt));
        waitFor("ticket", () -> ticket.get() != null);

        Intent intent = new Intent(app, BindPhoneActivity.class).putExtra("uid", "20001").putExtra("tkt", ticket.get())
                .putExtra("appId", "app1").putExtra("username", "alice");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        ImageView captcha = view(bind, "umgr_bind_phone_request_captcha");
        waitFor("captcha image", () -> captcha.getDrawable() != null);

        TextView prompt = view(bind, "uac_bind_phone_prompt_text");
        type(bind, "umgr_bind_phone_input_username", "13900000009");
        type(bind, "umgr_bind_phone_input_captcha", "x");
        view(bind, "umgr_bind_phone_request_code").performClick();
        waitFor("wrong captcha error", () -> prompt.getText().length() > 0);
        assertEquals("Wrong image code", prompt.getText().toString());

        // the failed request fetched a new image
        Drawable first = captcha.getDrawable();
        waitFor("new captcha", () -> captcha.getDrawable() != first);
        type(bind, "umgr_bind_phone_input_captcha", AccountHandlers.lastCaptchaAnswer());
        view(bind, "umgr_bind_phone_request_code").performClick();
        Button requestCode = view(bind, "umgr_bind_phone_request_code");
        waitFor("countdown", () -> !requestCode.isClickable());
        String sms = AccountHandlers.sentCode("13900000009");
        assertNotNull(sms);

        type(bind, "umgr_bind_phone_input_code", sms);
        type(bind, "umgr_bind_phone_input_password", "secret12");
        view(bind, "uac_bind_phone_ok_btn").performClick();
        waitFor("bind result", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // the account log keeps the SMS code out
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UAC")) {
            assertFalse(item.msg, item.msg.contains(sms));
        }
    }

    @Test
    public void missingExtraEndsWith4017() {
        Intent intent = new Intent(app, BindPhoneActivity.class).putExtra("uid", "20001").putExtra("appId", "app1")
                .putExtra("username", "alice");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();

        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
        assertEquals(4017, shadowOf(bind).getResultIntent().getIntExtra("error", 0));
    }
}
