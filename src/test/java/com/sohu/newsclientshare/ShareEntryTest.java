package com.sohu.newsclientshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.dalrira.cardmanager.apshare.ShareEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Alipay's answer to the app's Alipay entry activity. */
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
}
