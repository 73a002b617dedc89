package com.dalrira.news.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalrira.cardmanager.ui.newslist.NewsListActivity;
import com.dalrira.news.R;
import com.dalrira.news.newslist.NewsListAdapter;
import com.dalrira.stub.configserver.ConfigServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import unnamed.HostUtils;
import unnamed.PullDownGuard;
import unnamed.TaskExecutor;

/**
 * The news tabs (NewsListView) as the news card and the news list screen show them, on the stand-in
 * server's `os` categories and content: one tab a category, the selected channel's items below.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabsTest {
    private static File data;
    private static ConfigServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        data = File.createTempFile("news", ".json");
        Files.writeString(data.toPath(), "{\"news\":{\"categories\":["
                + "{\"categoryId\":1,\"categoryName\":\"top\",\"translatedName\":\"Top\"},"
                + "{\"categoryId\":2,\"categoryName\":\"sport\",\"translatedName\":\"Sport\"}],"
                + "\"content\":{\"top\":[" + item("Top story") + "," + item("Second top story") + "],"
                + "\"sport\":[" + item("Cup final") + "]}}}");
        server = ConfigServer.start(data, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        data.delete();
    }

    private static String item(String title) {
        return "{\"url\":\"http://news.example/" + title.replace(' ', '-') + "\",\"title\":\"" + title
                + "\",\"newSource\":\"Daily\"}";
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
        ShadowSystemProperties.override("debug.cardmanager.news_url", server.baseUrl());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        HostUtils.init(app);
        // The clock moves with real time (below), not with each frame: an animation that runs while the loopers
        // idle would else move it far ahead of the server's answers and end the news requests by their time limit.
        ShadowChoreographer.setPaused(true);
    }

    private static <T> T waitFor(Supplier<T> value, T expected) {
        long end = System.currentTimeMillis() + 20000;
        while (!expected.equals(value.get()) && System.currentTimeMillis() < end) {
            shadowMainLooper().idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return value.get();
    }

    private static void texts(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** The tab titles and the selected tab. */
    private static String tabs(View news) {
        List<String> tabs = new ArrayList<>();
        texts(news.findViewById(R.id.tabLayout), 0, tabs);
        ViewPager pager = news.findViewById(R.id.viewPager);
        return tabs + " at " + (pager.getAdapter() == null ? -1 : pager.getCurrentItem());
    }

    /** The item titles of the selected channel's page. */
    private static String items(View news) {
        ViewPager pager = news.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            NewsPageView page = (NewsPageView) pager.getChildAt(i);
            if (page.getConfig().getDisplayName().equals(pager.getAdapter().getPageTitle(pager.getCurrentItem()))) {
                texts(page, R.id.txtText, titles);
            }
        }
        return titles.toString();
    }

    @Test
    public void theNewsCardShowsTheFirstChannelsItemsItsTabsInFullScreenAndATabLoadsItsChannel() {
        // The news card as the host drives it: the adapter loads the list into the card's container (half screen),
        // enters it, and starts it when the host shows again (a start before the list's engine is up is skipped).
        NewsListAdapter adapter = PullDownGuard.createNewsAdapter(null);
        adapter.bindContext(app);
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        adapter.load(app, activity, container, container.getId(), false);
        adapter.show();
        AtomicBoolean engineUp = new AtomicBoolean();
        TaskExecutor.post(new TaskExecutor.Task<Object>(false) {
            @Override
            public Object doInBackground() {
                engineUp.set(true);
                return null;
            }
        });
        waitFor(engineUp::get, true);
        adapter.release();
        View news = container.getChildAt(0);

        assertEquals("[Top story, Second top story]", waitFor(() -> items(news), "[Top story, Second top story]"));
        assertEquals("[] at 0", tabs(news));
        // Scrolled to full screen, the card shows its tabs; a tap on one shows and loads its channel.
        adapter.sendEvent(app, 1);
        assertEquals("[Top, Sport] at 0", waitFor(() -> tabs(news), "[Top, Sport] at 0"));
        ViewGroup strip = (ViewGroup) ((ViewGroup) news.findViewById(R.id.tabLayout)).getChildAt(0);
        strip.getChildAt(1).performClick();
        assertEquals("[Top, Sport] at 1", waitFor(() -> tabs(news), "[Top, Sport] at 1"));
        assertEquals("[Cup final]", waitFor(() -> items(news), "[Cup final]"));
    }

    @Test
    public void theNewsListScreenOpensWithItsChannels() {
        Activity activity = Robolectric.setupActivity(NewsListActivity.class);
        View news = activity.findViewById(com.dalrira.cardmanagerservice.R.id.newsListView);

        assertEquals("[Top, Sport] at 0", waitFor(() -> tabs(news), "[Top, Sport] at 0"));
        assertEquals("[Top story, Second top story]", waitFor(() -> items(news), "[Top story, Second top story]"));
        ((NewsListView) news).release();
    }
}
