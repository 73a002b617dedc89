package com.dalrira.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.DownloadManager;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.news.service.NewsBrowserService;
import com.dalrira.news.utils.ApkDownloader;
import com.dalrira.news.utils.WebDownloadHelper;
import com.dalrira.news.view.NewsBrowserActivity;
import com.dalrira.news.view.widget.NewsErrorView;
import com.dalrira.news.view.NewsPageView;
import com.dalrira.news.provider.NewsProvider;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ChannelConfig;
import unnamed.NewsConfig;

/**
 * One channel's page as the news list builds it: a NewsProvider (init, onStart: categories from
 * the stand-in server become channels) and a NewsPageView for the channel, fed by the stand-in's
 * `os` content API.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsPageTest {
    private static NewsTestEngine engine;

    private Application app;
    private Activity activity;
    private NewsConfig config;
    private NewsProvider provider;

    @BeforeClass
    public static void startServer() throws Exception {
        engine = new NewsTestEngine("news");
    }

    @AfterClass
    public static void stopServer() {
        engine.stop();
    }

    @Before
    public void setUp() {
        app = engine.setUp();
        // Animations end at once, as with the developer setting "animator duration scale: off".
        // Robolectric plays animation frames by moving the clock, and the refresh animations
        // (about 40 s) would move it past the channel's request limit while a request is out.
        ValueAnimator.setDurationScale(0f);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The providers and their shared resources are process-wide: each test's provider goes. */
    @After
    public void tearDown() {
        if (provider != null) {
            provider.destroy();
        }
    }

    /**
     * The server's categories top, sport and music with that many items each (the first of top's),
     * a negative count for no content. Each test loads its own category: the sources keep their
     * paging per category for the whole process.
     */
    private static void writeData(int top, int sport, int music) throws Exception {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < top; i++) {
            // News 1 has one image, News 2 three, the others none.
            String image = "{\"url\":\"http://img.example/" + i + ".png\",\"width\":300,\"height\":200}";
            String images = i == 1 ? ",\"images\":{\"mainImageThumbnail\":" + image + "}"
                    : i == 2 ? ",\"images\":{\"mainImageThumbnail\":" + image + ",\"additionalImages\":[" + image + "," + image + "]}"
                    : "";
            items.add("{\"url\":\"http://news.example/" + i + "\",\"title\":\"News " + i + "\",\"summary\":\"s\","
                    + "\"newSource\":\"Daily\"" + images + "}");
        }
        engine.write("{\"news\":{\"categories\":[{\"categoryId\":1,\"categoryName\":\"top\","
                + "\"translatedName\":\"Top\"},{\"categoryId\":2,\"categoryName\":\"sport\",\"translatedName\":\"Sport\"},"
                + "{\"categoryId\":3,\"categoryName\":\"music\",\"translatedName\":\"Music\"}],"
                + "\"content\":{\"top\":[" + String.join(",", items) + "]"
                + (sport < 0 ? "" : ",\"sport\":[" + String.join(",", items.subList(0, sport)) + "]")
                + (music < 0 ? "" : ",\"music\":[" + String.join(",", items.subList(0, music)) + "]")
                + "}}}");
    }

    /** The provider as the news list starts it; the channel comes from the server's categories. */
    private ChannelConfig startProvider(String channelName) {
        config = new NewsConfig.Builder(app).build();
        provider = new NewsProvider(config, app, (current, diff) -> engine.table.set(current), null);
        provider.init();
        provider.onStart();
        engine.waitFor(() -> engine.table.get() != null);
        for (ChannelConfig channel : engine.table.get().getShowConfigList()) {
            if (channel.getChannelName().equals(channelName)) {
                return channel;
            }
        }
        throw new AssertionError("no channel " + channelName);
    }

    private NewsPageView showPage(ChannelConfig channel) {
        NewsPageView page = new NewsPageView(activity);
        activity.setContentView(page);
        page.init(true, channel, config, provider, true, 0, false);
        page.onPageSelected(true);
        return page;
    }

    /** The rows the list shows, in order: titles, "|" for the refresh-index divider. */
    private static List<String> rows(NewsPageView page) {
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 100000);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.txtText);
            if (title != null) {
                rows.add(title.getText().toString());
            } else if (row.findViewById(R.id.txtPromote) != null) {
                rows.add("|");
            }
        }
        return rows;
    }

    private static String titles(int from, int to) {
        List<String> titles = new ArrayList<>();
        for (int i = from; i < to; i++) {
            titles.add("News " + i);
        }
        return String.join(", ", titles);
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aPageLoadsRefreshesWithTheDividerLoadsMoreAndOpensAnItem() throws Exception {
        writeData(40, -1, -1);
        NewsPageView page = showPage(startProvider("top"));

        engine.waitFor(() -> rows(page).size() == 10);
        assertEquals("[" + titles(0, 10) + "]", rows(page).toString());
        // Each item's row fits its images: none, one, three.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(list.getChildAt(0).findViewById(R.id.image) == null && list.getChildAt(0).findViewById(R.id.image1) == null);
        assertNotNull(list.getChildAt(1).findViewById(R.id.image));
        assertNotNull(list.getChildAt(2).findViewById(R.id.image3));

        // Pull-down refresh: the next items come first, the divider before the ones shown earlier.
        View swipe = page.findViewById(R.id.swipeLayout);
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 400);
        touch(swipe, MotionEvent.ACTION_MOVE, 800);
        touch(swipe, MotionEvent.ACTION_UP, 800);
        engine.waitFor(() -> rows(page).size() == 21);
        assertEquals("[" + titles(10, 20) + ", |, " + titles(0, 10) + "]", rows(page).toString());
        shadowMainLooper().idle();
        // The header (the swipe layout's second child) shows the count of new items.
        TextView tips = ((ViewGroup) swipe).getChildAt(1).findViewById(R.id.txtTips);
        assertEquals("10 new stories", tips.getText().toString());

        // Load more at the end of the list appends.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 300);
        list.smoothScrollToPosition(20);
        shadowMainLooper().idleFor(Duration.ofSeconds(5));
        engine.waitFor(() -> rows(page).size() == 31);
        assertEquals("[" + titles(10, 20) + ", |, " + titles(0, 10) + ", " + titles(20, 30) + "]", rows(page).toString());

        // A tap opens the item in the news browser.
        rows(page);
        list.getChildAt(3).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(NewsBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getExtras().toString(), opened.getExtras().toString().contains("http://news.example/13"));
        // The click reaches the statistics agent through EventReporter.
        engine.waitFor(() -> ShadowLog.getLogsForTag("QHStatAgent").stream()
                .anyMatch(log -> log.msg.startsWith("NewsClick") && log.msg.contains("News 13")));
    }

    private static NewsErrorView errorView(NewsPageView page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof NewsErrorView) {
                return (NewsErrorView) page.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorViewWhoseRetryLoadsTheChannel() throws Exception {
        writeData(10, -1, -1);
        NewsPageView page = showPage(startProvider("sport"));

        engine.waitFor(() -> errorView(page) != null);
        assertEquals(View.VISIBLE, errorView(page).getVisibility());
        TextView reason = errorView(page).findViewById(R.id.txtReason);
        assertEquals(app.getString(R.string.tips_error_bad_request), reason.getText().toString());
        assertTrue(rows(page).isEmpty());

        // The server has the channel's items now; a tap on the error view loads them.
        writeData(10, 1, -1);
        errorView(page).performClick();
        engine.waitFor(() -> rows(page).size() == 1);
        assertEquals("[News 0]", rows(page).toString());
        assertEquals(View.GONE, errorView(page).getVisibility());
    }

    @Test
    public void anEmptyChannelShowsTheNoDataViewWhoseTapLoadsAgain() throws Exception {
        writeData(10, -1, 0);
        NewsPageView page = showPage(startProvider("music"));

        engine.waitFor(() -> errorView(page) != null);
        TextView reason = errorView(page).findViewById(R.id.txtReason);
        assertEquals(app.getString(R.string.tips_refresh_no_data), reason.getText().toString());
        assertEquals(View.GONE, errorView(page).findViewById(R.id.retryText).getVisibility());

        writeData(10, -1, 2);
        errorView(page).performClick();
        engine.waitFor(() -> rows(page).size() == 2);
        assertEquals(View.GONE, errorView(page).getVisibility());
    }

    /** What Android does with the provider's startService: the intent reaches the service. */
    private Intent nextService() {
        AtomicReference<Intent> started = new AtomicReference<>();
        engine.waitFor(() -> {
            started.set(shadowOf(app).getNextStartedService());
            return started.get() != null;
        });
        return started.get();
    }

    @Test
    public void theBrowserServiceEndsTheProcessTwoMinutesAfterLeaveUnlessEnteredAgainAndAtOnceOnDestroy() throws Exception {
        writeData(10, -1, -1);
        startProvider("top");
        ServiceController<NewsBrowserService> service = Robolectric.buildService(NewsBrowserService.class).create();
        int myPid = Process.myPid();

        provider.leave();
        service.withIntent(nextService()).startCommand(0, 1);
        shadowMainLooper().idleFor(Duration.ofSeconds(90));
        provider.enter();
        Intent enter = nextService();
        assertEquals("com.dalrira.news.service.NewsBrowserService.ACTION_ENTER", enter.getAction());
        service.withIntent(enter).startCommand(0, 2);
        shadowMainLooper().idleFor(Duration.ofMinutes(5));
        assertFalse("entered again within two minutes", ShadowProcess.wasKilled(myPid));

        provider.leave();
        service.withIntent(nextService()).startCommand(0, 3);
        shadowMainLooper().idleFor(Duration.ofMinutes(2));
        // Robolectric records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(myPid));

        ShadowProcess.clearKilledProcesses();
        provider.destroy();
        Intent destroy = nextService();
        assertEquals("com.dalrira.news.service.NewsBrowserService.ACTION_DESTROY", destroy.getAction());
        service.withIntent(destroy).startCommand(0, 4);
        assertTrue(ShadowProcess.wasKilled(myPid));
    }

    @Test
    public void aProviderOnAnActivityEntersLoadsChannelsAndLeavesWithTheActivitysLifecycle() throws Exception {
        writeData(10, -1, -1);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).create();
        config = new NewsConfig.Builder(screen.get()).build();
        provider = new NewsProvider(config, screen.get(), (current, diff) -> engine.table.set(current), null);
        provider.init();

        // The lifecycle fragment joins the activity and enters.
        assertEquals("com.dalrira.news.service.NewsBrowserService.ACTION_ENTER", nextService().getAction());
        assertTrue(engine.table.get() == null);
        // The activity's start loads the channels.
        screen.start();
        engine.waitFor(() -> engine.table.get() != null);
        assertEquals("top", engine.table.get().getShowConfigList().get(0).getChannelName());
        // Its end leaves.
        screen.resume().pause().stop().destroy();
        assertEquals("com.dalrira.news.service.NewsBrowserService.ACTION_LEAVE", nextService().getAction());
    }

    @Test
    public void aFinishedApkDownloadFromANewsPageOpensTheInstaller() {
        assertTrue(WebDownloadHelper.tryDownload(app, "http://apps.example/files/game.apk", "news-1"));
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        DownloadManager.Request request = null;
        for (long id = 0; request == null && id < 10; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        assertEquals("http://apps.example/files/game.apk", shadowOf(request).getUri().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        shadowMainLooper().idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("game.apk"));

        // Released (as the last provider's destroy does), it stops listening.
        ApkDownloader.getInstance().release();
        assertFalse(ApkDownloader.isActive());
        // The installer reads the APK through the app's FileProvider.
        assertEquals("content", install.getData().getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
