package com.dalrira.cardhostsdk.ui.activity.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.R;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.listener.NativeAdCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.NativeAdManager2;

/**
 * Toolkit card, after a clean: the holder keeps the ad it loaded for slot 1489 in NativeAdManager2
 * and opens CleanUpDialog, which shows that ad with the clean-up layout and reports the show.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanUpDialogTest {

    @Test
    public void showsTheHeldAdWithTheCleanUpLayoutAndCloses() {
        // The ad stat shows in the app's log, which the app writes at debug level only.
        unnamed.Logger3.initialize(RuntimeEnvironment.getApplication()).setLevel(android.util.Log.VERBOSE);
        final ViewGroup[] shownIn = new ViewGroup[1];
        final NativeViewBinder[] shownWith = new NativeViewBinder[1];
        NativeAdManager2.getInstance().setNativeAd(new NativeAdCallBack() {
            @Override public boolean isNativeAdLoaded() { return true; }
            @Override public void destroyNativeAd() { }
            @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder) {
                shownIn[0] = container;
                shownWith[0] = binder;
            }
            @Override public void showNativeAd(ViewGroup container, NativeViewBinder binder, String appAdId) { }
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanUpDialog.class);
        CleanUpDialog dialog = Robolectric.buildActivity(CleanUpDialog.class, intent).setup().get();
        assertEquals(dialog.findViewById(R.id.clean_up_ad_container), shownIn[0]);
        assertEquals(R.layout.clean_up_native_ad_layout, shownWith[0].getLayoutId());
        assertEquals(R.id.ad_tips, shownWith[0].getAdFlagId());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("ad_show") && log.msg.contains("1489")));

        dialog.findViewById(R.id.clean_up_close).performClick();
        assertTrue(dialog.isFinishing());
    }
}
