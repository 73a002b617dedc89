package com.dalrira.cardmanager.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;

import com.dalrira.cardmanager.healthyprovider.HealthyProvider;
import com.dalrira.stub.configserver.ConfigServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

import unnamed.ConfigManager2;
import unnamed.StepManager;
import unnamed.SystemUtils;

/** The healthy card (7): step-counter readings become today's steps, pushed to the card service. */
@RunWith(RobolectricTestRunner.class)
public class StepCounterTest {
    private Application app;
    private SensorManager sensors;
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SystemUtils.init(app);
        server = ConfigServer.start(new File("src/test/resources/providers/cloud.json"), 0);
        ShadowSystemProperties.override("debug.cardmanager.config_url", server.baseUrl());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // StepManager is a process-wide singleton: forget the previous test's application.
        for (String name : new String[]{"sensorManager", "stepSensor", "prefs", "stepObserver"}) {
            field(name).set(StepManager.getInstance(), null);
        }
        field("configUpdating").set(StepManager.getInstance(), false);
    }

    @After
    public void tearDown() {
        StepManager.getInstance().stopStep();
        ConfigManager2.release();
        server.stop();
    }

    private static Field field(String name) throws Exception {
        Field field = StepManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Reports a step-counter total; the 2-second spacing of sensor events is taken as passed. */
    private void count(int total) throws Exception {
        field("lastSensorTime").set(StepManager.getInstance(), 0L);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER), new float[]{total}).build());
    }

    private JSONObject nextPush() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                assertEquals("com.dalrira.cardmanager.UPDATECARD", intent.getAction());
                assertEquals(7, intent.getIntExtra("cardid", 0));
                JSONArray data = new JSONArray(intent.getStringExtra("carddata"));
                assertEquals(1, data.length());
                return data.getJSONObject(0);
            }
            Thread.sleep(10);
        }
        return null;
    }

    private void receive(String action, Intent extras) {
        Intent intent = new Intent("com.dalrira.cardmanager." + action).setComponent(new ComponentName(app, HealthyProvider.class));
        new HealthyProvider().onReceive(app, intent.putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences stepPrefs() {
        return app.getSharedPreferences("step", Context.MODE_PRIVATE);
    }

    @Test
    public void healthyCardPushesTodaysStepsWithTheRedPacketConfig() throws Exception {
        receive("CARD_UPDATE", new Intent().putExtra("cardid", 7));
        assertTrue(shadowOf(sensors).hasListener(StepManager.getInstance()));
        long end = System.currentTimeMillis() + 10000;
        while (stepPrefs().getLong("step_config_update_time", 0) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        count(1000);   // first reading of the day: the base
        assertNull(nextPush());
        count(1250);
        JSONObject steps = nextPush();
        assertEquals(250, steps.getInt("currentSteps"));
        assertEquals(3000, steps.getInt("Step"));
        assertEquals(12, steps.getInt("Operate_id"));
        assertEquals("https://walk.example/packet", steps.getString("Link"));
        assertEquals("Walk 3000 steps", steps.getString("Title"));

        // Other apps ask the step provider for today's count.
        assertEquals(250, app.getContentResolver().call(
                Uri.parse("content://com.dalrira.cardmanager.healthyprovider.StepContentProvider"),
                "getSteps", null, null).getInt("step"));

        receive("CARD_NOTIFY", new Intent().putExtra("data", "leave"));
        assertFalse(shadowOf(sensors).hasListener(StepManager.getInstance()));
    }

    @Test
    public void dailyDeltaSurvivesCounterResetAndRestartsOnANewDay() throws Exception {
        receive("CARD_NOTIFY", new Intent().putExtra("data", "enter"));
        count(5000);
        count(5100);
        assertEquals(100, nextPush().getInt("currentSteps"));
        count(5100);   // no new steps
        assertEquals(100, nextPush().getInt("currentSteps"));
        count(30);     // the counter restarted (reboot): its whole total is new
        assertEquals(130, nextPush().getInt("currentSteps"));
        int yesterday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1;
        stepPrefs().edit().putInt("day", yesterday).commit();
        count(80);     // first reading of a new day: back to 0, from this base
        assertEquals(0, nextPush().getInt("currentSteps"));
        count(95);
        assertEquals(15, nextPush().getInt("currentSteps"));
        assertEquals(15, stepPrefs().getInt("steps_value", -1));
    }
}
