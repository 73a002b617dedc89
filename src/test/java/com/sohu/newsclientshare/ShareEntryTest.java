package com.sohu.newsclientshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.dalrira.cardmanager.apshare.ShareEntryActivity;
import com.sohu.newsclient.regist.auth.AuthHandler;
import com.sohu.newsclient.regist.auth.Authorize;
import com.sohu.newsclient.regist.auth.QQTransitActivity;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Answers to the app's entry activities: Alipay's to a share, QQ's to a sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryTest {

    @Test
    public void alipayAnswerCancelShowsTheCancelToastAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        ShareControler.getInstance(app).enableAlipayShare("ap-app");
        Intent answer = new Intent(app, ShareEntryActivity.class).putExtra("ap_resp", true)
                .putExtra("ap_errcode", -2).putExtra("ap_transaction", "webpage1");
        ShareEntryActivity entry = Robolectric.buildActivity(ShareEntryActivity.class, answer).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        TextView title = windows.get(windows.size() - 1).findViewById(R.id.toast_title);
        assertEquals(app.getString(R.string.ncs_share_result_cancel), title.getText().toString());
        assertTrue(APAPIFactory.SENT.isEmpty());
    }

    @Test
    public void qqSignInHandsTheTokenToTheAuthHandler() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(qq);
        List<String> got = new ArrayList<>();
        Authorize.getInstance().setCurrentHandler(new AuthHandler(app, new AuthHandler.AuthKey("qq-app"),
                new AuthHandler.AuthCallBack() {
                    @Override
                    public void onSuccess(String token, String expiresIn, String type, String openId) {
                        got.add(token + "/" + expiresIn + "/" + type + "/" + openId);
                    }

                    @Override
                    public void onFailure(int code) {
                        got.add("failure " + code);
                    }
                }));
        QQTransitActivity transit = Robolectric.buildActivity(QQTransitActivity.class).setup().get();
        Intent login = shadowOf(transit).getNextStartedActivityForResult().intent;
        assertEquals("login", login.getStringExtra("qq_method"));

        shadowOf(transit).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("qq_response",
                "{\"access_token\":\"tok\",\"expires_in\":\"7776000\",\"openid\":\"oid\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("tok/7776000/6/oid"), got);
        assertTrue(transit.isFinishing());
    }
}
