package com.dalrira.uac.android.api.broadcast;

import static com.dalrira.uac.android.api.view.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AccountClient;
import unnamed.ErrorInfo;
import unnamed.RequestListener;
import unnamed.SqliteProvider;
import unnamed.SsoConnectionManager;
import unnamed.TktEntity;

/**
 * The logout broadcast as Android delivers it to a cold process: the app's account (appId kept by
 * an earlier run, user kept in the account database) is logged out. The SSO app is not installed,
 * so binding it fails (4003) and a system-account logout is done locally too.
 */
@RunWith(RobolectricTestRunner.class)
public class QiKuLogoutReceiverTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable("com.dalrira.uac.ACCESS_SSO");
        app.getSharedPreferences("uacConfig", Context.MODE_PRIVATE).edit().putString("appId", "app1").commit();
        SqliteProvider.getInstance(app).putUser("app1",
                new TktEntity("", "20001", "tkt-1", "alice", "acme", "alice", "", "", ""));
    }

    @Test
    public void logoutBroadcastForgetsTheUser() throws Exception {
        app.sendBroadcast(new Intent("com.dalrira.account.LOGOUT").setPackage(app.getPackageName()).putExtra("uid", "20001"));
        waitFor("logout", () -> SqliteProvider.getInstance(app).getUser("app1") == null);
    }

    @Test
    public void anotherUsersLogoutKeepsTheUser() throws Exception {
        AtomicReference<ErrorInfo> failure = new AtomicReference<>();
        Bundle input = new Bundle();
        input.putString("logout_uid", "20002");
        AccountClient.getInstance(app, "app1").logout(app, input, null, listener(null, failure));
        waitFor("logout answer", () -> failure.get() != null);

        assertEquals(4017, failure.get().getCode());
        assertNotNull(SqliteProvider.getInstance(app).getUser("app1"));
    }

    @Test
    public void systemAccountLogoutWithoutSsoAppIsLocal() throws Exception {
        Object future = SsoConnectionManager.getInstance(app).connect(null);
        Field state = future.getClass().getDeclaredField("state");
        state.setAccessible(true);
        assertEquals(4003, state.getInt(future));

        AtomicReference<Bundle> result = new AtomicReference<>();
        Bundle input = new Bundle();
        input.putString("logout_uid", "20001");
        input.putBoolean("is_logout＿system_account", true);
        AccountClient.getInstance(app, "app1").logout(app, input, null, listener(result, null));
        waitFor("logout answer", () -> result.get() != null);

        assertEquals("20001", result.get().getString("uid"));
        assertNull(SqliteProvider.getInstance(app).getUser("app1"));
    }

    private static RequestListener listener(AtomicReference<Bundle> result, AtomicReference<ErrorInfo> failure) {
        return new RequestListener() {
            @Override
            public void onSuccess(Bundle data) {
                result.set(data);
            }

            @Override
            public void onFailure(ErrorInfo error) {
                failure.set(error);
            }

            @Override
            public void onFinish() {
            }
        };
    }
}
