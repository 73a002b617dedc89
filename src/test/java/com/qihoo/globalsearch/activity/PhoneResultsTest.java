package com.qihoo.globalsearch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalAppSource;

/** Results from the phone's apps, contacts, call log and messages, on the search screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneResultsTest {
    private static final ComponentName MAP_APP = new ComponentName("com.example.gaode", "com.example.gaode.Main");

    private Application app;
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS);
        TableProvider.ROWS.clear();
        Robolectric.setupContentProvider(TableProvider.class, Phone.CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(TableProvider.class, CallLog.Calls.CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(TableProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
        String contacts = Phone.CONTENT_URI.getAuthority();
        TableProvider.add(contacts, Phone.CONTACT_ID, "1", Phone.DISPLAY_NAME, "张三", Phone.NUMBER, "13800001111");
        TableProvider.add(contacts, Phone.CONTACT_ID, "2", Phone.DISPLAY_NAME, "李四", Phone.NUMBER, "13900002222");
        String sms = Telephony.Sms.CONTENT_URI.getAuthority();
        TableProvider.add(sms, Telephony.Sms.ADDRESS, "13800001111", Telephony.Sms.BODY, "明天开会", Telephony.Sms.DATE, 2000L);
        TableProvider.add(sms, Telephony.Sms.ADDRESS, "10086", Telephony.Sms.BODY, "Your bill is ready", Telephony.Sms.DATE, 1000L);
        LocalAppSource.getInstance().invalidate();
        install(MAP_APP, "高德地图");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void install(ComponentName component, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    private void open() {
        controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent().setData(Uri.parse("globalsearch://com.qihoo.search"))).setup();
        activity = controller.get();
    }

    private View page(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private View type(String text) {
        activity.searchBox.setText(text);
        ShadowLooper.idleMainLooper();
        return page("search");
    }

    /** The shown views with the id, in layout order. */
    private static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : find(root, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The highlighted part of a result's text. */
    private static String highlighted(View view) {
        Spanned text = (Spanned) ((TextView) view).getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void typedLettersPinyinAndInitialsShowMatchesHighlighted() {
        open();
        View page = type("zs");
        assertEquals(List.of("张三"), texts(page, R.id.detail_name));
        assertEquals("张三", highlighted(find(page, R.id.detail_name).get(0)));
        assertEquals(List.of("张三"), texts(page, R.id.title));
        assertEquals(List.of("明天开会"), texts(page, R.id.content));

        page = type("ditu");
        assertEquals(List.of("高德地图"), texts(page, R.id.textview));
        assertEquals("地图", highlighted(find(page, R.id.textview).get(0)));
        assertTrue(texts(page, R.id.detail_name).isEmpty());

        page = type("bill");
        assertEquals(List.of("Your bill is ready"), texts(page, R.id.content));
        assertEquals(List.of("10086"), texts(page, R.id.title));
    }

    @Test
    public void tappingResultsOpensAppContactAndMessage() {
        open();
        View page = type("gaode");
        shadowOf(app).clearNextStartedActivities();
        ((View) find(page, R.id.textview).get(0).getParent()).performClick();
        assertEquals(MAP_APP, nextStarted().getComponent());

        page = type("zhang");
        find(page, R.id.call).get(0).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001111", dial.getDataString());
        find(page, R.id.sms).get(0).performClick();
        assertEquals("smsto:13800001111", nextStarted().getDataString());
        find(page, R.id.detail_name).get(0).performClick();
        assertEquals("content://com.android.contacts/contacts/1", nextStarted().getDataString());

        ((View) find(page, R.id.content).get(0).getParent()).performClick();
        Intent message = nextStarted();
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        assertEquals("sms:13800001111", message.getDataString());
    }

    @Test
    public void defaultPageShowsRecentContacts() {
        String calls = CallLog.Calls.CONTENT_URI.getAuthority();
        TableProvider.add(calls, CallLog.Calls.NUMBER, "13900002222");
        TableProvider.add(calls, CallLog.Calls.NUMBER, "13800001111");
        TableProvider.add(calls, CallLog.Calls.NUMBER, "13900002222");
        TableProvider.add(calls, CallLog.Calls.NUMBER, "95555");
        open();
        View page = page("default");
        assertEquals(List.of("李四", "张三", "95555"), texts(page, R.id.textview));

        shadowOf(app).clearNextStartedActivities();
        ((View) find(page, R.id.textview).get(0).getParent()).performClick();
        assertEquals("content://com.android.contacts/contacts/2", nextStarted().getDataString());
    }

    @Test
    public void installedOrRemovedAppShowsOrLeavesResults() {
        ComponentName bank = new ComponentName("com.example.bank", "com.example.bank.Main");
        open();
        assertTrue(texts(type("yinhang"), R.id.textview).isEmpty());

        install(bank, "工商银行");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bank")));
        type("");
        assertEquals(List.of("工商银行"), texts(type("yinhang"), R.id.textview));

        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(bank);
        shadowOf(app.getPackageManager()).removePackage("com.example.bank");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.bank")));
        type("");
        assertTrue(texts(type("yinhang"), R.id.textview).isEmpty());
        assertNull(app.getPackageManager().getLaunchIntentForPackage("com.example.bank"));
    }
}
