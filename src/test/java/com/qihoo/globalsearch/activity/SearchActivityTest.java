package com.qihoo.globalsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qihoo.globalsearch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.GlobalSearchSdk;

/** The search screen: opened by the search card's intent, its two pages, history and web searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private Application app;
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The web search engine setting points at this machine.
        app.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).edit()
                .putString("engine", "http://127.0.0.1/search?q=%s").commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        activity = controller.get();
        GlobalSearchSdk.getInstance().getHistoryManager().clear();
        type("");
        type("");
    }

    private Intent cardIntent() {
        // What the minus-one search card starts: its act_uri, restricted to this package.
        return new Intent().setData(Uri.parse("globalsearch://com.qihoo.search")).setPackage(app.getPackageName());
    }

    private void type(String text) {
        activity.searchBox.setText(text);
        ShadowLooper.idleMainLooper();
    }

    private boolean shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    private List<TextView> historyWords() {
        List<TextView> words = new ArrayList<>();
        collect(activity.getSupportFragmentManager().findFragmentByTag("default").getView(), words);
        return words;
    }

    private static void collect(View view, List<TextView> out) {
        if (view.getId() == R.id.history_word && view.isShown()) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> texts(List<TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    @Test
    public void searchCardIntentOpensSearchScreenInSearchProcess() {
        ResolveInfo info = app.getPackageManager().resolveActivity(cardIntent(), 0);
        assertNotNull(info);
        assertEquals(SearchActivity.class.getName(), info.activityInfo.name);
        assertTrue(info.activityInfo.processName.endsWith(":search"));

        open(cardIntent());
        assertNotNull(activity.findViewById(R.id.view_searchbox));
        assertTrue(shown("default"));
    }

    @Test
    public void emptyBoxShowsDefaultPageAndTypingShowsResults() {
        open(cardIntent());
        assertTrue(shown("default"));
        assertFalse(shown("search"));

        type("maps");
        assertTrue(shown("search"));
        assertFalse(shown("default"));

        type("   ");
        assertTrue(shown("default"));
        assertFalse(shown("search"));
    }

    @Test
    public void historyKeepsWordsNewestFirstFillsBoxAndClears() {
        open(cardIntent());
        type("weather");
        type("");
        type("news");
        type("");
        assertEquals(Arrays.asList("news", "weather"), texts(historyWords()));

        ((View) historyWords().get(1).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("weather", activity.searchBox.getText());
        type("");

        TextView clear = null;
        for (TextView view : historyWords()) {
            View card = (View) view.getParent().getParent();
            clear = card.findViewById(R.id.tv_right_title);
        }
        assertEquals("Clear", clear.getText().toString());
        clear.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(historyWords().isEmpty());
        assertTrue(GlobalSearchSdk.getInstance().getHistoryManager().getHistory().isEmpty());
    }

    @Test
    public void imeSearchKeyLaunchesWebSearch() {
        open(cardIntent());
        type("robolectric");
        shadowOf(app).clearNextStartedActivities();

        activity.searchBox.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/search?q=robolectric", started.getDataString());
    }

    @Test
    public void optionsCardOpensWebSearchForTypedWord() {
        open(cardIntent());
        type("pizza near me");
        shadowOf(app).clearNextStartedActivities();

        View web = activity.getSupportFragmentManager().findFragmentByTag("search").getView()
                .findViewById(R.id.search_web);
        web.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/search?q=pizza%20near%20me", started.getDataString());
    }
}
