package com.dalrira.cardmanager.cmengraft;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import com.dalrira.cardhostsdk.model.CardModel;
import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A launcher binds the overlay service, attaches its window, resumes it and scrolls: the binder the service
 * hands out drives the overlay window and the card model.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    private final List<Float> progress = new ArrayList<>();
    private Intent intent;
    private OverlayService service;
    private ILauncherOverlay overlay;
    private final Binder launcherToken = new Binder();

    @Before
    public void attachAndResume() throws Exception {
        intent = new Intent("com.android.launcher3.WINDOW_OVERLAY")
                .setData(Uri.parse("app://com.android.launcher3:" + Process.myUid()));
        service = Robolectric.buildService(OverlayService.class, intent).create().get();
        overlay = ILauncherOverlay.Stub.asInterface(service.onBind(intent));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.token = launcherToken;
        overlay.windowAttached(params, new ILauncherOverlayCallback.Stub() {
            @Override
            public void overlayScrollChanged(float value) {
                progress.add(value);
            }

            @Override
            public void overlayStatusChanged(int status) {
            }
        }, 3);
        overlay.enableScroll(true, false);
        overlay.onResume();
        settle();
    }

    @Test
    public void resumeShowsTheWindowAndScrollingInEntersThenScrollingOutLeaves() throws Exception {
        // The window sits on the launcher's token, a screen length off to the left, and takes no touch.
        WindowManager.LayoutParams attrs = (WindowManager.LayoutParams) overlayWindow().getLayoutParams();
        assertEquals(launcherToken, attrs.token);
        assertTrue(attrs.x < 0);
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        scroll(0.4f, 1f);
        attrs = (WindowManager.LayoutParams) overlayWindow().getLayoutParams();
        assertEquals(0, attrs.x);
        assertEquals(0, attrs.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertTrue(CardModel.getInstance().isEntered());
        assertEquals(1f, progress.get(progress.size() - 1), 0f);

        scroll(0.5f, 0f);
        assertFalse(CardModel.getInstance().isEntered());
        assertEquals(0f, progress.get(progress.size() - 1), 0f);
    }

    @Test
    public void pauseDismissesTheHostCloseOverlayGoesBackAndDetachRemovesTheWindow() throws Exception {
        scroll(1f);
        Field hostShowing = CardModel.class.getDeclaredField("hostShowing");
        hostShowing.setAccessible(true);
        assertTrue(hostShowing.getBoolean(CardModel.getInstance()));
        overlay.onPause();
        settle();
        assertFalse(hostShowing.getBoolean(CardModel.getInstance()));

        overlay.closeOverlay(1);
        settle();
        assertFalse(CardModel.getInstance().isEntered());
        assertEquals(0f, progress.get(progress.size() - 1), 0f);

        overlay.windowDetached(false);
        settle();
        assertNull(overlayWindow());
    }

    @Test
    public void processEndsAMinuteAfterTheLastClientUnbinds() {
        ShadowProcess.clearKilledProcesses();
        service.onUnbind(intent);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(59));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(overlayWindow());
    }

    @Test
    public void aClientOfTheOtherKindStillBoundKeepsTheProcess() {
        ShadowProcess.clearKilledProcesses();
        Intent bridge = new Intent("com.android.launcher3.CM_OVERLAY").setData(intent.getData());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        service.onBind(bridge);
        service.onUnbind(bridge);
        looper.idleFor(Duration.ofSeconds(60));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        service.onBind(bridge);
        service.onUnbind(intent);
        looper.idleFor(Duration.ofSeconds(60));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        service.onUnbind(bridge);
        looper.idleFor(Duration.ofSeconds(60));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private void scroll(Float... values) throws Exception {
        overlay.startScroll();
        for (float value : Arrays.asList(values)) {
            overlay.onScroll(value);
            settle();
        }
        overlay.endScroll();
        settle();
    }

    /** The window that the window manager holds, if any. */
    private static View overlayWindow() {
        View window = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            window = WindowManagerGlobal.getInstance().getRootView(name);
        }
        return window;
    }

    /** Runs the main looper with the clock moving, so that scroll animations end. */
    private static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        looper.idle();
    }
}
