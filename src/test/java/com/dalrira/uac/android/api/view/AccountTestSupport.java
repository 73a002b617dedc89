package com.dalrira.uac.android.api.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalrira.stub.configserver.ConfigServer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The account stand-in server for the account tests, and waiting for the screens' answers. */
public class AccountTestSupport {

    public static ConfigServer startServer() throws Exception {
        ConfigServer server = ConfigServer.start(new File("src/test/resources/accountserver/accounts.json"), 0);
        ShadowSystemProperties.override("debug.cardmanager.account_url", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String tag) {
        return (T) activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    public static void type(Activity activity, String tag, String text) {
        ((TextView) view(activity, tag)).setText(text);
    }
}
