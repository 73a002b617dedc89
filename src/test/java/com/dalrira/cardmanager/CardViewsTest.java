package com.dalrira.cardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrira.cardhostsdk.model.CardModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger3;

/** The card list and the card views, fed with card JSON as the providers send it. */
public class CardViewsTest extends HostTestBase {

    /** Lays the list out tall enough for every card, then returns each card row's texts. */
    private List<String> rowTexts() {
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cardList().getChildCount(); i++) {
            StringBuilder texts = new StringBuilder();
            collect(cardList().getChildAt(i), texts);
            rows.add(texts.toString());
        }
        return rows;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row texts of each shown card, by card id. */
    private java.util.Map<Integer, String> cardRows() {
        List<String> rows = rowTexts();
        List<Integer> ids = shownCards();
        java.util.Map<Integer, String> byId = new java.util.HashMap<>();
        // The first row of the spliced list is the pull-down loading row.
        for (int i = 0; i < ids.size(); i++) {
            byId.put(ids.get(i), rows.get(i + 1));
        }
        return byId;
    }

    private java.util.Map<Integer, String> start(int id, String data) throws Exception {
        startAllowed();
        settle();
        if (id > 0) {
            updateCard(id, data);
        }
        settle();
        return cardRows();
    }

    /** Waits until the card's row shows text matching the pattern; returns the row. */
    private void awaitRow(int id, String pattern) throws Exception {
        try {
            await(() -> {
                String row = cardRows().get(id);
                return row != null && row.matches(pattern);
            });
        } catch (AssertionError e) {
            throw new AssertionError("card " + id + " shows " + cardRows().get(id), e);
        }
    }

    @Test
    public void listShowsTheEnabledCardsInPositionOrderWithTheirTitles() throws Exception {
        java.util.Map<Integer, String> rows = start(0, null);
        assertInPositionOrder(shownCards());
        assertTrue(rows.get(3).startsWith("[Suggested apps]"));
        assertTrue(rows.get(23).startsWith("[Phone status]"));
        // The steps card waits for the step sensor's first count: no data, no card.
        assertTrue(!rows.containsKey(7));
    }

    @Test
    public void healthyCardShowsTheSteps() throws Exception {
        start(7, "[{\"currentSteps\":1234,\"Step\":0,\"Title\":\"Steps\"}]");
        awaitRow(7, ".*\\[1234 steps].*");
    }

    @Test
    public void toolkitCardShowsBatteryMemoryAndRemainingTime() throws Exception {
        start(23, "[{\"memory\":{\"total\":4294967296,\"available\":1073741824},"
                + "\"battery\":{\"percent\":0.8,\"remainTime\":90}}]");
        awaitRow(23, "\\[Phone status]\\[1 hr, 30 min]\\[3\\.00 G]");
        assertEquals(80, ((com.dalrira.cardhostsdk.ui.widget.BatteryMeterView)
                parent.findViewById(com.dalrira.cardhostsdk.R.id.toolkit_power_info)).getBatteryLevel());
    }

    @Test
    public void operateCardShowsItsBanner() throws Exception {
        start(8, "[{\"title\":\"Deals\",\"operateData\":\"[{\\\"title\\\":\\\"Banner one\\\","
                + "\\\"imagelink\\\":\\\"https://example.org/b.png\\\",\\\"weblink\\\":\\\"https://example.org\\\",\\\"position\\\":1}]\"}]");
        await(() -> {
            rowTexts();
            androidx.viewpager.widget.ViewPager pager = parent.findViewById(com.dalrira.cardhostsdk.R.id.operateVp);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
        });
    }

    private static String operate(String banners) {
        return "[{\"title\":\"Deals\",\"operateData\":\"[" + banners + "]\"}]";
    }

    private static List<String> imageShows() {
        List<String> shows = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (log.msg.startsWith("event ImageShow")) {
                shows.add(log.msg);
            }
        }
        return shows;
    }

    @Test
    public void operateCardReportsOnEnterOnlyTheBannerItShows() throws Exception {
        Logger3.initialize(app).setLevel(Log.INFO); // the reports are written to the log
        // On a window, as on the launcher.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(parent);
        start(8, operate("{\\\"title\\\":\\\"Old\\\",\\\"position\\\":1,\\\"operate_id\\\":1}"));
        // No banner for a while, so the card drops its banner; then a new banner comes.
        updateCard(8, operate(""));
        settle();
        rowTexts();
        updateCard(8, operate("{\\\"title\\\":\\\"New\\\",\\\"position\\\":1,\\\"operate_id\\\":2}"));
        settle();
        rowTexts();
        ShadowLog.clear();
        CardModel.getInstance().enter();
        await(() -> !imageShows().isEmpty());
        settle();
        assertEquals(1, imageShows().size());
        assertTrue(imageShows().get(0), imageShows().get(0).contains("Operate_id=2"));
    }

    @Test
    public void appsShowCardShowsTheAppsWithTheirNames() throws Exception {
        start(11, "[{\"config\":\"{\\\"AS_Span\\\":4}\",\"list\":\"[{\\\"appName\\\":\\\"Maps\\\","
                + "\\\"iconUrl\\\":\\\"https://example.org/m.png\\\",\\\"webUrl\\\":\\\"https://example.org/maps\\\"}]\"}]");
        awaitRow(11, "\\[Popular apps]\\[Maps]");
    }

    @Test
    public void hotWordsCardShowsTheWords() throws Exception {
        start(2, "{\"showNum\":6,\"data\":[{\"title\":\"word one\",\"uri\":\"https://example.org/1\",\"source\":\"s\"},"
                + "{\"title\":\"word two\",\"uri\":\"https://example.org/2\",\"source\":\"s\"}]}");
        awaitRow(2, "\\[Trending searches]\\[word one]\\[word two]");
    }

    @Test
    public void hotWordsCardShowsTheCommercialWordWithItsTintedBadge() throws Exception {
        // The commercial slot as the provider fills it: only the link data, as a Gson string.
        start(2, "{\"showNum\":6,\"data\":[{\"title\":\"word one\",\"uri\":\"https://example.org/1\",\"source\":\"s\"},"
                + "{\"commercial_link_item_data\":\"{\\\"tab\\\":\\\"HOT\\\",\\\"title\\\":\\\"Cheap ferry tickets\\\","
                + "\\\"web_link\\\":\\\"https://deal.example/1\\\",\\\"deep_link\\\":\\\"\\\",\\\"tab_color\\\":\\\"FF1E88E5\\\","
                + "\\\"position\\\":2,\\\"id\\\":1,\\\"showed\\\":true,\\\"provider\\\":\\\"ads\\\"}\"},"
                + "{\"title\":\"word two\",\"uri\":\"https://example.org/2\",\"source\":\"s\"}]}");
        awaitRow(2, "\\[Trending searches]\\[word one]\\[HOT]\\[Cheap ferry tickets]\\[word two]");
        ArrayList<View> found = new ArrayList<>();
        parent.findViewsWithText(found, "Cheap ferry tickets", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).getWidth() > 0);
        View badge = ((View) found.get(0).getParent()).findViewById(com.dalrira.cardhostsdk.R.id.play_icon_image);
        assertEquals(new android.graphics.PorterDuffColorFilter(0xFF1E88E5, android.graphics.PorterDuff.Mode.SRC),
                badge.getBackground().getColorFilter());
    }

    @Test
    public void suggestCardShowsTheSuggestedApps() throws Exception {
        start(3, "[{\"pkg\":\"com.dalrira.cardmanager\"}]");
        awaitRow(3, "\\[Suggested apps]\\[Card Manager]");
    }

    @Test
    public void suggestCardShowsTheAdOfItsSlotFromTheStart() throws Exception {
        // A device still in its setup (the update alert counts as shown), whose log system says the
        // user is no longer new; the slot the suggest provider names (1485) is mapped to Google's ad network.
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.DEVICE_PROVISIONED, 0);
        AndroidPart.userPastNoviceGuard(app);
        app.getSharedPreferences(com.norrinix.config.ReaperConfig.PREFS, android.content.Context.MODE_PRIVATE).edit()
                .putString(com.norrinix.config.ReaperConfig.KEY_SERVER_CONFIG,
                        "{'app_id':'1001','slots':{'1485':{'platform':'google','ad_id':'g-suggest'}}}").commit();
        // The user allowed the network, then the app's process starts again.
        app.getContentResolver().call(unnamed.NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        app.onCreate();

        start(0, null);
        awaitRow(3, "\\[Suggested apps].*\\[Ad g-suggest].*");
    }

    /** The operate-adv provider's slots 1160-1164, as the reaper server would map them; then the app starts. */
    private void startWithOperateAdvSlots(String slots) throws Exception {
        app.getSharedPreferences(com.norrinix.config.ReaperConfig.PREFS, android.content.Context.MODE_PRIVATE).edit()
                .putString(com.norrinix.config.ReaperConfig.KEY_SERVER_CONFIG, "{'app_id':'1001','slots':{" + slots + "}}").commit();
        app.getContentResolver().call(unnamed.NetConfig.NET_REQUEST_URI, "allowConsumeNet", null, null);
        app.onCreate();
        // On a window, as on the launcher: the card's pager makes its pages only there.
        org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(parent);
        start(0, null);
        // The card asks for its ads once the user has entered the screen.
        com.dalrira.cardhostsdk.model.CardModel.getInstance().enter();
    }

    @Test
    public void operateAdvCardShowsTheAdsOfItsFilledSlots() throws Exception {
        startWithOperateAdvSlots("'1160':{'platform':'google','ad_id':'empty-op'},'1162':{'platform':'google','ad_id':'g-op'}");
        awaitRow(9, "\\[Sponsored]\\[Ad g-op].*");
    }

    @Test
    public void operateAdvCardStaysHiddenWhenNoSlotFills() throws Exception {
        startWithOperateAdvSlots("'1160':{'platform':'google','ad_id':'empty-op'}");
        settle();
        assertTrue(shownCards().contains(3) && !shownCards().contains(9));
    }

    @Test
    public void searchBoxStartsTheSearch() throws Exception {
        start(1, "[{\"type\":1,\"act_uri\":\"globalsearch://com.qihoo.search\"}]");
        parent.findViewById(com.dalrira.cardhostsdk.R.id.search_input).performClick();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("globalsearch://com.qihoo.search", started.getDataString());
    }

    @Test
    public void cardWithBadJsonIsLeftOutAndTheListStays() throws Exception {
        start(9, "[{\"origin\":\"reaper\"}]");
        assertTrue(!shownCards().contains(9));
        assertTrue(shownCards().contains(3) && shownCards().contains(23));
    }

    private void touch(int action, float y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 500f, y, 0);
        cardList().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullDownAsksTheModelToRefresh() throws Exception {
        start(0, null);
        int before = updateBroadcasts();
        touch(android.view.MotionEvent.ACTION_DOWN, 100f);
        touch(android.view.MotionEvent.ACTION_MOVE, 160f);
        touch(android.view.MotionEvent.ACTION_MOVE, 200f);
        touch(android.view.MotionEvent.ACTION_MOVE, 900f);
        touch(android.view.MotionEvent.ACTION_UP, 900f);
        org.robolectric.shadows.ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(1));
        await(() -> updateBroadcasts() > before);
    }
}
