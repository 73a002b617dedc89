package com.dalrira.cardmanager.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.dalrira.cardmanager.operateadvprovider.OperateAdvProvider;
import com.dalrira.cardmanager.searchprovider.SearchCardProvider;
import com.dalrira.cardmanager.toolkitprovider.BatteryBroadcastReceiver;
import com.dalrira.cardmanager.toolkitprovider.ToolkitProvider;
import com.dalrira.cardprovidersdk.CardProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;


import unnamed.BatteryStatProxy;
import unnamed.RemainTimeEstimator;
import unnamed.SystemUtils;

/** Card providers fed by the phone: what they send to the card service through CardManager.updateCard. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCardProvidersTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SystemUtils.init(app);
        // BatteryUtils caches its permission checks and RemainTimeEstimator its last system rate for the
        // process (the JVM that runs every test): start each test here as a new process with both granted.
        shadowOf(app).grantPermissions(Manifest.permission.BATTERY_STATS, Manifest.permission.WRITE_SECURE_SETTINGS);
        resetStatic(unnamed.BatteryUtils.class, "batteryStatsGranted", -5);
        resetStatic(unnamed.BatteryUtils.class, "secureSettingsGranted", -5);
        resetStatic(unnamed.RemainTimeEstimator.class, "lastSysAvgPower", 0.0);
    }

    private static void resetStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Hands a provider broadcast to a new receiver instance, as Android does for manifest receivers. */
    private void send(Class<? extends CardProvider> provider, String action, Intent extras) throws Exception {
        Intent intent = new Intent("com.dalrira.cardmanager." + action).setComponent(new ComponentName(app, provider));
        if (extras != null) {
            intent.putExtras(extras);
        }
        provider.getDeclaredConstructor().newInstance().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next UPDATECARD start of CardManagerService; null when none comes within the time. */
    private Intent nextUpdate(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                assertEquals("com.dalrira.cardmanager.UPDATECARD", intent.getAction());
                assertEquals("com.dalrira.cardmanager.CardManagerService", intent.getComponent().getClassName());
                return intent;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static Intent cardId(int id) {
        return new Intent().putExtra("cardid", id);
    }

    @Test
    public void searchCardSendsItsFixedActUriItem() throws Exception {
        send(SearchCardProvider.class, "CARD_UPDATE", cardId(1));
        Intent update = nextUpdate(5000);
        assertEquals(1, update.getIntExtra("cardid", 0));
        JSONArray items = new JSONArray(update.getStringExtra("carddata"));
        assertEquals(1, items.length());
        assertEquals(1, items.getJSONObject(0).getInt("type"));
        assertEquals("globalsearch://com.qihoo.search", items.getJSONObject(0).getString("act_uri"));
    }

    @Test
    public void operateAdvSendsItsAdSlotsAndIgnoresAnUpdateWithoutCardId() throws Exception {
        send(OperateAdvProvider.class, "CARD_UPDATE", null);
        assertNull(nextUpdate(100));
        send(OperateAdvProvider.class, "CARD_UPDATE", cardId(9));
        Intent update = nextUpdate(5000);
        assertEquals(9, update.getIntExtra("cardid", 0));
        JSONObject slot = new JSONArray(update.getStringExtra("carddata")).getJSONObject(0);
        assertEquals("reaper", slot.getString("origin"));
        assertEquals("[\"1160\",\"1161\",\"1162\",\"1163\",\"1164\"]", slot.getJSONArray("mids").toString());
    }

    private void setBattery(int level, int plugged, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean batteryReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BatteryBroadcastReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void toolkitPushesBatteryMemoryAndRemainTimeAndReloadsBetweenEnterAndLeave() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        setBattery(45, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);

        send(ToolkitProvider.class, "CARD_ENABLE", null);
        assertTrue(CardProvider.providerState.get("ToolkitProvider"));
        send(ToolkitProvider.class, "CARD_UPDATE", cardId(23));
        JSONObject status = new JSONArray(nextUpdate(5000).getStringExtra("carddata")).getJSONObject(0);
        assertEquals(0.45, status.getJSONObject("battery").getDouble("percent"), 1e-6);
        assertFalse(status.getJSONObject("battery").getBoolean("isCharge"));
        assertEquals(4L << 30, status.getJSONObject("memory").getLong("total"));
        assertEquals(1L << 30, status.getJSONObject("memory").getLong("available"));
        // The remaining time follows: no power-engine provider here, so the local estimate (minutes).
        Intent withTime = nextUpdate(5000);
        JSONObject battery = new JSONArray(withTime.getStringExtra("carddata")).getJSONObject(0).getJSONObject("battery");
        long remainAt45 = battery.getLong("remainTime");
        assertTrue(remainAt45 > 0);

        send(ToolkitProvider.class, "CARD_NOTIFY", new Intent().putExtra("data", "enter"));
        assertTrue(batteryReceiverRegistered());
        assertNotNull(nextUpdate(5000));
        nextUpdate(5000);
        setBattery(60, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        Intent reloaded;
        do {
            reloaded = nextUpdate(5000);
            assertNotNull(reloaded);
        } while (!reloaded.getStringExtra("carddata").contains("\"isCharge\":true"));
        assertTrue(reloaded.getStringExtra("carddata").contains("\"percent\":0.6"));
        nextUpdate(5000);

        send(ToolkitProvider.class, "CARD_NOTIFY", new Intent().putExtra("data", "leave"));
        assertFalse(batteryReceiverRegistered());
        setBattery(20, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(nextUpdate(300));

        // The host's speed-up sends CARD_REFRESH with the package set, which reaches the provider.
        app.sendBroadcast(new Intent("com.dalrira.cardmanager.CARD_REFRESH").setPackage(app.getPackageName()).putExtra("cardid", 23));
        assertTrue(nextUpdate(5000).getStringExtra("carddata").contains("\"percent\":0.2"));
        // The remaining time follows the level of now: less at 20 % than at 45 %.
        JSONObject at20 = new JSONArray(nextUpdate(5000).getStringExtra("carddata")).getJSONObject(0).getJSONObject("battery");
        assertTrue(at20.getLong("remainTime") < remainAt45);

        send(ToolkitProvider.class, "CARD_DISABLE", null);
        assertFalse(CardProvider.providerState.get("ToolkitProvider"));
    }

    /** Minutes left at a battery level, with the system's own estimate given in minutes (0: none). */
    private long estimate(int level, long systemMinutes) {
        setBattery(level, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        return new RemainTimeEstimator(app).getRemainTime(systemMinutes * 60 * 1000000);
    }

    @Test
    public void remainTimeEstimateMergesSystemHistoryAndLevel() {
        // No history yet: the system estimate alone; without it 0.07 % a minute.
        assertEquals(90, estimate(50, 90));
        assertEquals(714, estimate(50, 0));
        // Low levels shorten the estimate.
        assertEquals(42, estimate(5, 0));
        // A plausible system rate (50 % in 500 min) is kept for when the system has no estimate.
        assertEquals(500, estimate(50, 500));
        assertEquals(500, estimate(50, 0));
        // More than a day of history (200 % used in 2 days): 80 % system, 20 % history.
        Settings.Global.putLong(app.getContentResolver(), "bat_usage_his_tot_time", 2 * 24 * 3600);
        Settings.Global.putLong(app.getContentResolver(), "bat_usage_his_tot_level", 200);
        assertEquals(216, estimate(50, 90));
    }

    @Test
    public void batteryStatsRefreshAtMostEveryThreeSeconds() throws InterruptedException {
        ShadowLog.clear();
        BatteryStatProxy proxy = new BatteryStatProxy(app, null);
        proxy.updateStats(app);
        assertEquals(1, ShadowLog.getLogsForTag("BatInfo_sdkBatStatsCal").size());
        Thread.sleep(3000);
        proxy.updateStats(app);
        assertEquals(2, ShadowLog.getLogsForTag("BatInfo_sdkBatStatsCal").size());
    }
}
