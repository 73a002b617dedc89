package com.dalrira.cardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardhostsdk.CardHost;
import com.dalrira.cardhostsdk.R;
import com.dalrira.news.view.NewsListView;
import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.norrinix.config.ReaperConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import unnamed.NetConfig;
import unnamed.ReaperTracker;

/** The minus-one screen as the launcher shows it (StartExample's part), for a user who allowed the network before. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-hdpi")
public class StartPathTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        CardHost.destroy();
    }

    /** The user allowed the network on an earlier start; the app's process starts again. */
    private void allowedBefore() {
        app.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        app.onCreate();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            StartExample.settle();
        }
    }

    /** The top of the card list, laid out as a frame does: the view there that shows the text. */
    private static View shown(String text) {
        View window = StartExample.window();
        ((RecyclerView) window.findViewById(R.id.card_container)).scrollToPosition(0);
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        View view = StartExample.find(window, text);
        return view != null && view.isShown() ? view : null;
    }

    @Test
    public void suggestCardShowsItsAdOnceTheUpdateAlertsTurnHasEnded() throws Exception {
        // A user no longer new (the log system says so), with the suggest card's slot mapped to an ad.
        AndroidPart.userPastNoviceGuard(app);
        app.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).edit().putString(ReaperConfig.KEY_SERVER_CONFIG,
                "{'app_id':'1001','slots':{'1485':{'platform':'google','ad_id':'g-suggest'}}}").commit();
        allowedBefore();

        ILauncherOverlay overlay = StartExample.bindOverlay();
        // The device has finished its setup: the card has its data, but until the user comes in and the
        // update check has run, the ad loader gets no request.
        await(() -> app.getSharedPreferences("data_cache", Context.MODE_PRIVATE).contains("data_3"));
        assertFalse(app.getSharedPreferences(ReaperTracker.PREFS, Context.MODE_PRIVATE).contains("page_view_1485"));
        assertNull(shown("Ad g-suggest"));

        StartExample.scrollIn(overlay);
        await(() -> shown("Ad g-suggest") != null);
        assertNotNull(shown("Ad g-suggest"));
        assertNotNull(shown("Suggested apps"));
    }

    @Test
    public void pluginNewsTypeFromAnEarlierStartLeavesTheOverlayWorkingWithTheOsNews() throws Exception {
        // The config center set news_type 1 on an earlier start; the preferences keep it.
        app.getSharedPreferences("com.dalrira.news.adapter.prefer.CONFIG", Context.MODE_PRIVATE).edit()
                .putString("news_type", "1").commit();
        allowedBefore();

        StartExample.scrollIn(StartExample.bindOverlay());
        await(() -> shown("Suggested apps") != null);
        assertNotNull(shown("Phone status"));
        // No activity hosts the card host: the news section is the os news list (its error view, the ports being closed).
        View news = StartExample.find(StartExample.window(), NewsListView.class);
        assertNotNull(news);
        await(() -> StartExample.find(news, "Retry") != null);
        assertNotNull(StartExample.find(news, "Retry"));
    }

    @Test
    public void scrolledDownToTheNewsTheHostShowsItsRefreshButton() throws Exception {
        allowedBefore();
        StartExample.scrollIn(StartExample.bindOverlay());
        await(() -> shown("Suggested apps") != null);
        View refresh = StartExample.window().findViewById(R.id.floating_action_btn);
        assertEquals(View.GONE, refresh.getVisibility());

        // The news list posts the half-screen event that the card model takes: the button shows in full screen.
        StartExample.scrollDown(StartExample.window().findViewById(R.id.card_container));
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }
}
