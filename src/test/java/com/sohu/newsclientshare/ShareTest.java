package com.sohu.newsclientshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.dalrira.cardmanager.apshare.ShareEntryActivity;
import com.dalrira.cardmanager.wxapi.WXEntryActivity;
import com.sohu.newsclientshare.models.ShareEntity;
import com.sohu.newsclientshare.utils.CommonDialogFragment;
import com.sohu.newsclientshare.utils.LayerEntity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The share dialog and its targets, through the WeChat, QQ and Alipay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String LINK = "https://news.example/article/1";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[] {WXAPIFactory.WECHAT_PACKAGE, Tencent.QQ_PACKAGE, APAPIFactory.ALIPAY_PACKAGE}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ShareControler share = ShareControler.getInstance(app);
        share.enableWechartShare("wx-app");
        share.enableQQShare("qq-app");
        share.enableAlipayShare("ap-app");
    }

    /** Shows the dialog, taps the icon of the given type and returns the activity that it starts. */
    private Intent tap(Activity host, ShareEntity entity, int type) {
        ShareControler.getInstance().share(host, entity);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) host.getFragmentManager()
                .findFragmentByTag(CommonDialogFragment.class.getName());
        View item = findByType(dialog.getDialog().getWindow().getDecorView(), type);
        assertNotNull("no icon for type " + type, item);
        item.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private static View findByType(View view, int type) {
        if (view.getTag() instanceof LayerEntity && ((LayerEntity) view.getTag()).type == type) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent await(List<Intent> sent) throws InterruptedException {
        for (int i = 0; i < 250 && sent.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void eachTargetFamilyGetsTheShareFromTheDialog() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        ShareEntity entity = new ShareEntity();
        entity.title = "Title";
        entity.content = "Summary";
        entity.contentUrl = LINK;

        Intent wechat = tap(host, entity, ShareControler.SHARE_ITEM_WECHART_FRIEND_CIRCLE);
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        Intent toWechat = await(WXAPIFactory.SENT);
        assertEquals(WXAPIFactory.WECHAT_PACKAGE, toWechat.getPackage());
        assertEquals(LINK, toWechat.getStringExtra("wx_media_url"));
        assertEquals(1, toWechat.getIntExtra("wx_scene", -1));

        Intent qq = tap(host, entity, ShareControler.SHARE_ITEM_QQ);
        assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
        Robolectric.buildActivity(QQShareActivity.class, qq).setup();
        Intent toQq = await(Tencent.SENT);
        assertEquals(Tencent.QQ_PACKAGE, toQq.getPackage());
        assertEquals(LINK, toQq.getBundleExtra("qq_params").getString("targetUrl"));

        Intent alipay = tap(host, entity, ShareControler.SHARE_ITEM_ALIPAY);
        assertEquals(ShareEntryActivity.class.getName(), alipay.getComponent().getClassName());
        Robolectric.buildActivity(ShareEntryActivity.class, alipay).setup();
        Intent toAlipay = await(APAPIFactory.SENT);
        assertEquals(APAPIFactory.ALIPAY_PACKAGE, toAlipay.getPackage());
        assertEquals(LINK, toAlipay.getStringExtra("ap_media_url"));
        assertEquals(0, toAlipay.getIntExtra("ap_scene", -1));

        tap(host, entity, ShareControler.SHARE_ITEM_COPY_LINK);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
