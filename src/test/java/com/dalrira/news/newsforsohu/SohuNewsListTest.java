package com.dalrira.news.newsforsohu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrira.news.newslist.NewsListAdapter;
import com.dalrira.stub.configserver.ConfigServer;
import com.sohu.android.plugin.widget.PluginUpgradeStateTextViewController;
import com.sohu.news.mp.newssdk.NewsSDKScreenFragment;
import com.sohu.news.mp.newssdk.SohuNewsAssistant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.HostUtils;
import unnamed.PullDownGuard;

/** news_type 1 from the config center: the news card loads the plugin news list. */
@RunWith(RobolectricTestRunner.class)
public class SohuNewsListTest {
    private ConfigServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void newsTypeOneFromTheConfigCenterLoadsThePluginList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ConfigServer.start(new File("src/test/resources/configserver/newstype.json"), 0);
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
        HostUtils.init(app);
        SharedPreferences prefs = app.getSharedPreferences("com.dalrira.news.adapter.prefer.CONFIG", 0);
        PullDownGuard.createNewsAdapter(null).bindContext(app);
        runUntil(() -> "1".equals(prefs.getString("news_type", null)));

        // The news type changed, so the news restarts (the process ends): the next adapter uses it, in the
        // activity that hosts the card host (a launcher that embeds it).
        Activity activity = Robolectric.setupActivity(Activity.class);
        HostUtils.setCurrentActivity(activity);
        NewsListAdapter adapter = PullDownGuard.createNewsAdapter(null);
        adapter.bindContext(app);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        adapter.load(app, activity, container, container.getId(), false);
        ShadowLooper.idleMainLooper();

        Fragment fragment = activity.getFragmentManager().findFragmentByTag(NewsSDKScreenFragment.class.getName());
        assertTrue(fragment instanceof NewsSDKScreenFragment);
        assertSame(container, fragment.getView().getParent());
        assertEquals(NewsSDKScreenFragment.PLUGIN_NAME, fragment.getArguments().getString("pluginName"));
        Intent state = fragment.getArguments().getBundle("pluginArgs").getParcelable("pluginIntent");
        assertFalse(state.getBooleanExtra("fullScreen", true));
        // No plugin can be had here: the loading view ends in the failed state, which offers a retry.
        TextView status = findText(fragment.getView());
        runUntil(() -> PluginUpgradeStateTextViewController.isStateFailed(status));

        adapter.sendEvent(app, 1);
        state = fragment.getArguments().getBundle("pluginArgs").getParcelable("pluginIntent");
        assertTrue(state.getBooleanExtra("fullScreen", false));
        List<Integer> events = new ArrayList<>();
        adapter.addListener((what, extras) -> events.add(what));
        SohuNewsAssistant.getIsSuccess().refreshSuccess(true);
        assertEquals(List.of(3), events);
    }
}
