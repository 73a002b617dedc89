package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.news.configcenter.RequestInfo;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that turns the cumulative step-counter sensor into a daily count. It stores that count
 * in the "step" preferences and pushes it to card 7 through CardManager.
 */
public class StepManager implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor stepSensor;
    private Handler handler;
    private SharedPreferences prefs;
    private long lastSensorTime = 0L;
    /**
     * Static re-entry guard for sendDataToView. The finally block there always clears it.
     */
    public static boolean sendingSteps = false;
    private StepContentObserver stepObserver;
    private HandlerThread handlerThread;
    private Context context;

    private StepManager() {
    }

    private boolean configUpdating;

    public static synchronized StepManager getInstance() {
        return StepManager.InstanceHolder.instance;
    }

    /**
     * The content observer and the first push run even on devices without a step counter. The
     * sensor, thread and config fetch are set up only when the feature exists.
     */
    public void init(Context ctx) {
        this.context = ctx;
        registerStepObserver();
        if (!ctx.getPackageManager().hasSystemFeature("android.hardware.sensor.stepcounter")) {
            // Without the feature no listener is registered, so onSensorChanged, which needs the
            // handler, is never reached.
            resetSensors();
        } else {
            if (this.sensorManager == null) {
                this.sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            }

            if (this.stepSensor == null && this.sensorManager != null) {
                // 19 is Sensor.TYPE_STEP_COUNTER, a running total since boot rather than a per-day
                // value.
                this.stepSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            }

            this.startStepThread();
            this.registerSensorListener();
            this.fetchStepConfig(ctx);
        }
        this.firstUpdateData();
    }

    /**
     * Shows the larger of the local and remote counts saved for today. Any other day shows 0.
     */
    private void firstUpdateData() {
        if (this.prefs == null) {
            this.prefs = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);
        }

        // Field 5 is Calendar.DAY_OF_MONTH, so only the day of month is stored and compared.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int preDay = this.prefs.getInt("day", -1);
        int localStep = this.prefs.getInt("steps_value", 0);
        int remoteStep = this.prefs.getInt("remote_steps_value", 0);
        Logger3.debug("StepManager", "firstUpdateData currentDay = " + currentDay + ", savedDay = " + preDay + ", localStepNum = " + localStep + ", remoteStepNum = " + remoteStep);
        if (currentDay == preDay) {
            int step = localStep > remoteStep ? localStep : remoteStep;
            if (step >= 0) {
                this.sendDataToView(step);
            }
        } else {
            this.sendDataToView(0);
        }

    }

    private void startStepThread() {
        // Recreates the thread if it has died, so posts never go to a dead looper.
        if (this.handler == null || this.handlerThread == null || !this.handlerThread.isAlive()) {
            // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND.
            this.handlerThread = new HandlerThread("step", 10);
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
        }

    }

    private void resetSensors() {
        this.stepSensor = null;
        this.sensorManager = null;
    }

    private void registerSensorListener() {
        if (this.stepSensor != null && this.sensorManager != null) {
            Logger3.debug("StepManager", "registerSensorListener");
            // Rate 3 is SENSOR_DELAY_NORMAL.
            this.sensorManager.registerListener(this, this.stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

    private void unregisterSensorListener() {
        try {
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this);
                Logger3.debug("StepManager", "unregisterSensorListener");
            }
        } catch (Exception e) {
            Logger3.debug("StepManager", "", e);
        }

    }

    public void stopStep() {
        this.unregisterSensorListener();
        if (this.stepObserver != null) {
            SystemUtils.getAppContext().getContentResolver().unregisterContentObserver(this.stepObserver);
        }

        Logger3.debug("StepManager", "stopStep");
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Logger3.debug("StepManager", "sensorEvent.values[0] = " + sensorEvent.values[0]);
        // Accepts at most one event per 2000 ms, and abs() also copes with a clock set backwards.
        // Dropped events lose nothing, because the next event carries the newer total.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_COUNTER && Math.abs(System.currentTimeMillis() - this.lastSensorTime) > 2000L) {
            this.lastSensorTime = System.currentTimeMillis();
            if (sensorEvent.values[0] < 0.0F) {
                return;
            }

            // Moved off the sensor thread because commit() and the provider call both block.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    int locatStep = StepManager.this.calculateLocalSteps((int) sensorEvent.values[0]);
                    int remoteStep = StepManager.this.getRemoteSteps();
                    Logger3.debug("StepManager", "locatStep = " + locatStep + ", remoteStep = " + remoteStep);
                    // Only a positive local count enables pushes. Until then sendDataToView
                    // returns without sending.
                    StepManager.this.saveSensorEnabled(locatStep);
                    if (locatStep > remoteStep && locatStep >= 0) {
                        StepManager.this.sendDataToView(locatStep);
                    } else if (remoteStep >= 0) {
                        if (StepManager.this.prefs == null) {
                            StepManager.this.prefs = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);
                        }

                        StepManager.this.prefs.edit().putInt("steps_value", remoteStep).commit();
                        StepManager.this.sendDataToView(remoteStep);
                    }

                }
            });
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Asks the health provider for today's steps and caches a successful answer. Any exception,
     * including a null result bundle, falls back to the last cached value, which is 0 if none was
     * cached.
     */
    public int getRemoteSteps() {
        int remoteStep = 0;

        try {
            Bundle bundle = new Bundle();
            bundle.putLong("time", System.currentTimeMillis());
            Bundle data = SystemUtils.getAppContext().getContentResolver().call(Uri.parse("content://com.dalrira.healthguard.db.HealthProvider"), "getSteps", (String) null, bundle);
            remoteStep = data.getInt("steps", 0);
            this.saveRemoteStepToLocal(remoteStep);
        } catch (Exception e) {
            remoteStep = this.getSavedRemoteSteps();
            e.printStackTrace();
        }

        return remoteStep;
    }

    public void saveRemoteStepToLocal(int remoteStepValue) {
        if (this.prefs == null) {
            this.prefs = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("remote_steps_value", remoteStepValue);
        editor.commit();
        Logger3.debug("StepManager", "saveRemoteStepToLocal remoteStepValue = " + remoteStepValue);
    }

    private int getSavedRemoteSteps() {
        if (this.prefs == null) {
            this.prefs = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);
        }

        return this.prefs.getInt("remote_steps_value", 0);
    }

    /**
     * Does nothing while another push is running or before the sensor has reported positive steps.
     * A negative count on a device without a step counter sends an empty array. Otherwise it sends
     * e.g. [{"currentSteps":120,"Step":-1,"Operate_id":-1,"Link":"","Title":""}].
     */
    public void sendDataToView(int data) {
        try {
            Logger3.debug("StepManager", "sendDataToView stepNum = " + data);
            if (sendingSteps || !this.isSensorEnabled()) {
                return;
            }

            sendingSteps = true;
            if (data < 0 && !this.hasStepSensor()) {
                CardManager.getInstance().updateCard(SystemUtils.getAppContext(), 7, "[]");
                return;
            }

            JSONObject dataObj = new JSONObject();
            dataObj.put("currentSteps", data);
            this.appendStepConfig(dataObj);
            JSONArray array = new JSONArray();
            array.put(dataObj);
            CardManager.getInstance().updateCard(SystemUtils.getAppContext(), 7, array.toString());
            Logger3.debug("StepManager", "dataArray = " + array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs on the early return for the empty array, so the flag cannot stay set.
            sendingSteps = false;
        }

    }

    private boolean hasStepSensor() {
        return this.context.getPackageManager().hasSystemFeature("android.hardware.sensor.stepcounter");
    }

    private void appendStepConfig(JSONObject dataObj) {
        try {
            if (this.prefs == null) {
                this.prefs = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);
            }

            // The defaults -1 and "" are sent when no config has been stored or it was cleared.
            int steps = this.prefs.getInt("Step", -1);
            int operateId = this.prefs.getInt("Operate_id", -1);
            String link = this.prefs.getString("Link", "");
            String title = this.prefs.getString("Title", "");
            dataObj.put("Step", steps);
            dataObj.put("Operate_id", operateId);
            dataObj.put("Link", link);
            dataObj.put("Title", title);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts the sensor total into today's count, using base_value as the previous total. For
     * example, base 1000 and new 1250 adds 250. A total below the base means the counter
     * restarted, so the whole new total is added: base 1000 and new 40 adds 40. An equal total
     * adds nothing.
     */
    private int calculateLocalSteps(int newTotalNum) {
        // Always reloads the preferences instead of reusing the cached field.
        this.prefs = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);

        int lastDay = this.prefs.getInt("day", -1);
        int localStepNum = this.prefs.getInt("steps_value", 0);
        int previousTotalNum = this.prefs.getInt("base_value", 0);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Logger3.debug("StepManager", "before:localStepNum = " + localStepNum + ", previousTotalNum= " + previousTotalNum);
        SharedPreferences.Editor editor = this.prefs.edit();
        // On a new day, today's count and the cached remote count reset to 0. base_value still
        // moves to the new total, so tomorrow's deltas start from here.
        if (lastDay != currentDay) {
            editor.putInt("day", currentDay);
            editor.putInt("remote_steps_value", 0);
            localStepNum = 0;
        } else if (newTotalNum > previousTotalNum) {
            localStepNum += newTotalNum - previousTotalNum;
        } else if (newTotalNum < previousTotalNum) {
            localStepNum += newTotalNum;
        }

        editor.putInt("steps_value", localStepNum);
        editor.putInt("base_value", newTotalNum);
        Logger3.debug("StepManager", "newTotalNum = " + newTotalNum + ", savedDay = " + lastDay + ", currentDay = " + currentDay + ", localStepNum = " + localStepNum);
        editor.commit();
        return localStepNum;
    }

    private void registerStepObserver() {
        try {
            if (this.stepObserver == null) {
                // new Handler() binds to the calling thread's Looper, so init must run on a thread
                // that has one.
                this.stepObserver = new StepContentObserver(new Handler());
            }

            SystemUtils.getAppContext().getContentResolver().registerContentObserver(Uri.parse("content://com.dalrira.healthguard.sport.moving.db.MovingProvider"), true, this.stepObserver);
            Logger3.debug("StepManager", "registStepContentObserver");
        } catch (Exception e) {
            Logger3.debug("StepManager", "", e);
        }

    }

    private void saveSensorEnabled(int data) {
        if (data > 0) {
            if (this.prefs == null) {
                this.prefs = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);
            }

            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("sensor_enable", true);
            editor.commit();
        }

    }

    private boolean isSensorEnabled() {
        if (this.prefs == null) {
            this.prefs = SystemUtils.getAppContext().getSharedPreferences("step", Context.MODE_PRIVATE);
        }

        return this.prefs.getBoolean("sensor_enable", false);
    }

    /**
     * Fetches the reward config at most once per 2 h (7,200,000 ms) after the last store or clear.
     * configUpdating blocks overlapping requests.
     */
    private void fetchStepConfig(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("step", Context.MODE_PRIVATE);
        long updateTime = prefs.getLong("step_config_update_time", 0);
        if (System.currentTimeMillis() - updateTime < 2 * 3600 * 1000) {
            return;
        }
        if (configUpdating) {
            return;
        }
        configUpdating = true;
        ConfigManager2 cfgMgr = ConfigManager2.getInstance(ctx);
        RequestInfo ri = new RequestInfo();
        ri.setAppName("PersonalAssistScreen2");
        ri.setVersion("1.0.0_abroad");
        ri.setSyncAllData(true);
        Bundle params = new Bundle();
        params.putString("channel", SystemUtils.getChannelName(ctx));
        params.putString("model", Build.MODEL);
        params.putString("area", SystemUtils.isBuildFlagSet(ctx) ? "1" : "2");
        params.putString("app_ver",String.valueOf(SystemUtils.getVersionCode(ctx)));
        ri.setApiFilters("getStepRedPacket", params);
        cfgMgr.register(ri, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(Bundle bundle) {
                Logger3.debug("StepManager", "remote config got: " + bundle);
                if (bundle == null) {
                    configUpdating = false;
                    ConfigManager2.getInstance(ctx).unregister(this);
                    return;
                }
                boolean result = bundle.getBoolean("result", false);
                int code = bundle.getInt("error", 0);
                Logger3.debug("StepManager", "---------------------result = " + result + ", code = " + code);
                // Only result=true with error 0 stores a config, and error 1004 clears it. Other
                // errors keep the old config and leave the timestamp alone, so the next init
                // retries.
                if (result) {
                    if (code == 0) {
                        Bundle resultBundle = (Bundle) bundle.get("getStepRedPacket");
                        if (resultBundle == null) {
                            clearStepConfig(ctx);
                            configUpdating = false;
                            ConfigManager2.getInstance(ctx).unregister(this);
                            return;
                        }
                        Bundle[] btList = (Bundle[]) resultBundle.get("data");
                        if (btList == null || btList.length <= 0) {
                            clearStepConfig(ctx);
                            configUpdating = false;
                            ConfigManager2.getInstance(ctx).unregister(this);
                            return;
                        }
                        try {
                            int steps = -1;
                            String link = "";
                            String title = "";
                            int operateId = -1;
                            JSONObject data;
                            // Only the last bundle's values survive the loop and get stored.
                            for (Bundle b : btList) {
                                data = new JSONObject();
                                steps = b.getInt("Step");
                                operateId = b.getInt("Operate_id");
                                link = b.getString("Link");
                                title = b.getString("Title");
                                Logger3.debug("StepManager", String.format("getStepRedPacket config steps: %s, operateId: %s, link: %s, title: %s", steps, operateId, link, title));
                            }
                            SharedPreferences.Editor editor = ctx.getSharedPreferences("step", Context.MODE_PRIVATE).edit();
                            editor.putInt("Step", steps);
                            editor.putInt("Operate_id", operateId);
                            editor.putString("Link", link);
                            editor.putString("Title", title);
                            editor.putLong("step_config_update_time", System.currentTimeMillis());
                            // apply() writes asynchronously, unlike the commit() calls used for
                            // step values.
                            editor.apply();
                        } catch (Exception e) {
                            e.printStackTrace();
                            clearStepConfig(ctx);
                        }
                    }
                } else if (code == 1004) {
                    clearStepConfig(ctx);
                }
                configUpdating = false;
                // Every path unregisters this listener, so each request gets one callback.
                ConfigManager2.getInstance(ctx).unregister(this);
            }
        });
    }

    /**
     * Stamps the update time so an empty or rejected config also waits the full interval.
     */
    private void clearStepConfig(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("step", Context.MODE_PRIVATE).edit();
        editor.remove("Step");
        editor.remove("Operate_id");
        editor.remove("Link");
        editor.remove("Title");
        editor.putLong("step_config_update_time", System.currentTimeMillis());
        editor.apply();
    }


    /**
     * Holder idiom: the instance is built when getInstance first touches this class.
     */
    static class InstanceHolder {
        private static final StepManager instance = new StepManager();
    }
}
