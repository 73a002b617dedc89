/*
 * Estimates minutes of battery left from the current charge percent, a system remaining-time
 * figure and long-term usage totals read from global settings. The constructor reads the sticky
 * battery broadcast and the stored totals. Each getRemainTime call refreshes the level, turns the
 * system figure into minutes, derives a percent-per-minute rate from history, and then picks or
 * blends these sources. A drain rate is accepted only inside a fixed band, and the last accepted
 * system rate is kept in a static field for later calls that get no system figure. Results are
 * capped and then shrunk at low charge.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;

public class RemainTimeEstimator {

    /**
     * Upper bound, in percent per minute, for a drain rate to be accepted from history or from the
     * system estimate.
     */
    private static final double NUM1P5_LEVEL_USE_MIN = 0.15;
    /**
     * Lower bound for an accepted drain rate; rates at or below 0.014 are treated as unusable.
     */
    private static final double NUM0P014_LEVEL_USE_MIN = 0.014;
    /**
     * Rate used when history gives no accepted rate, so 50% charge gives 50 / 0.07 = 714 minutes.
     */
    private static final double NUM0P07_LEVEL_USE_MIN_F = 0.07;

    /**
     * Last accepted system drain rate in percent per minute; static so it outlives instances, and
     * getRemainTime falls back to it when a later system figure is not positive. Zero means none
     * has been accepted yet.
     */
    private static double lastSysAvgPower = 0;

    private long totalUsageTime = 0;  // second
    /**
     * Percent used over totalUsageTime; this class only reads both totals from global settings and
     * never writes them.
     */
    private long totalPowerLevel = 0; // percent
    private int currentLevel = 0;   // percent

    /**
     * Created on the first getRemainTime call that passes -199.
     */
    private BatteryStatProxy batteryStats;

    private Context context;
    private static RemainTimeEstimator instance;

    /**
     * Returns one shared estimator; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static RemainTimeEstimator getInstance(Context context) {
        if (null == instance) {
            instance = new RemainTimeEstimator(context);
        }
        return instance;
    }

    public RemainTimeEstimator(Context ctx) {
        context = ctx;

        // get curr bettery level
        if (currentLevel == 0) {
            // Registering a null receiver returns the current sticky battery broadcast without
            // subscribing, or null if there is none.
            Intent intent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent != null)
                processBatteryChange(intent);
        }

        // get history data
        if (totalUsageTime == 0) {
            // When loadRecord skips reading, the totals stay 0, which makes getUserAvgPower fall
            // back to the default rate.
            loadRecord();
        }
    }

    private void loadRecord() {
        // Reads the stored totals only when BatteryUtils reports the permission; otherwise both
        // remain 0.
        if (BatteryUtils.hasWriteSecureSettingsPermission(context)) {
            totalUsageTime = Settings.Global.getLong(context.getContentResolver(), "bat_usage_his_tot_time", 0);
            totalPowerLevel = Settings.Global.getLong(context.getContentResolver(), "bat_usage_his_tot_level", 0);
            BatLog.logDebug("sdkSpmBatRemainTime", "test_loadPrefRecord read bat time: " + totalUsageTime + ", PowConsumeLevel:" + totalPowerLevel);
        }
    }

    private void processBatteryChange(Intent intent) {
        if (intent == null) {
            BatLog.logError("sdkSpmBatRemainTime", "processBatStateChange get null intent.");
            return;
        }

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int curScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Scales the raw level to percent with truncation, e.g. level 57 on scale 200 gives 28.
        currentLevel = (int) (level * 100.0f / curScale);
    }

    /**
     * Returns the historical drain rate in percent per minute, or 0.0 when history covers a day or
     * less or the rate falls outside the accepted band; e.g. 200 percent over 172800 s is 200 /
     * 2880 = 0.069, which is accepted.
     */
    private double getUserAvgPower() {
        double power = 0.0;  // percent/minute
        long useTime;

        // time is valid needed > 1day
        useTime = totalUsageTime;
        if (useTime > 60 * 60 * 24) {   // 1 day
            // useTime / 60 is integer division, so seconds are truncated to whole minutes before
            // dividing.
            power = ((double) totalPowerLevel /
                    (useTime / 60));

            BatLog.logDebug("sdkSpmBatRemainTime", "get getUserAvePower: " + power);
            if ((power < NUM1P5_LEVEL_USE_MIN && power > NUM0P014_LEVEL_USE_MIN)) {
                return power;
            }
        }

        return 0.0;
    }

    /**
     * Limits a value to 7200, e.g. 9000 becomes 7200; smaller values pass unchanged.
     */
    private long capRemainTime(final long origTime) {
        long ret = origTime;

        if (origTime > 2 * 60 * 60) {
            BatLog.logDebug("sdkSpmBatRemainTime", "force to MAX ret time, orig:" + origTime);
            ret = 2 * 60 * 60;
        }

        return ret;
    }

    /**
     * Takes a system estimate in microseconds, or -199 to fetch one from BatteryStatProxy, and
     * returns minutes left; a non-positive estimate marks the system source invalid.
     */
    public long getRemainTime(long remainTime) {
        // return remainTime in min
        // the estimator lives for the process: take the battery level of now
        processBatteryChange(context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));

        long sysTime = 0;
        double retTime;
        double historyEsAvgPow;
        long retLevelUseMin = 0;

        boolean sysTimeValid = false;
        boolean historyEsValid = false;

        if (remainTime == -199) {
            if (batteryStats == null)
                batteryStats = BatteryStatProxy.getInstance(context, new Bundle());
            batteryStats.updateStats(context);
            remainTime = batteryStats.getBatteryTimeRemaining();
        }

        sysTime = remainTime / 1000000;     // microsecond => second
        if (sysTime > 0) {
            BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime get system stat:" + sysTime / 60 + " min");
            // A rate is derived from the system figure only at 10% charge or more; e.g. level 60
            // with 54000 s gives 60 / 900 = 0.067 per minute, which is in the band and is stored.
            if (this.currentLevel >= 10) {
                double esAvgPowLasPer;
                esAvgPowLasPer = (double) this.currentLevel / ((double) (sysTime) / 60);
                if (esAvgPowLasPer < NUM1P5_LEVEL_USE_MIN && esAvgPowLasPer > NUM0P014_LEVEL_USE_MIN) {
                    lastSysAvgPower = esAvgPowLasPer;
                }
                BatLog.logDebug("sdkSpmBatRemainTime", "record sys es avg pow per min:" + lastSysAvgPower);
            }

            // Rounds seconds up to whole minutes, e.g. 61 s gives 2.
            sysTime = (sysTime + 60 - 1) / 60;      // second => minute
            sysTimeValid = true;
        } else {
            BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime get invalid system stat, ret:" + sysTime);
        }

        // get history avg stat
        historyEsAvgPow = getUserAvgPower();
        // A zero rate means no accepted history, so the default rate is used and historyEsValid
        // stays false.
        if (historyEsAvgPow == 0.0) {
            historyEsAvgPow = NUM0P07_LEVEL_USE_MIN_F;
        } else {
            historyEsValid = true;
        }

        // Minutes from history or the default rate, truncated; kept as the fallback result and as
        // the history term of the blends below.
        retLevelUseMin = (long) (this.currentLevel / historyEsAvgPow);
        BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime get history stat time:"
                + retLevelUseMin +
                ", historyEsValid:" + historyEsValid +
                ", lastSysEsAvgPow:" + lastSysAvgPower);

        // Without valid history, a fresh system figure is returned as is, capped.
        if (sysTimeValid && !historyEsValid) {
            retLevelUseMin = sysTime;
            BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime return sys stat:" + sysTime);
            retLevelUseMin = capRemainTime(retLevelUseMin);
        } else if (!sysTimeValid && lastSysAvgPower > 0) {

            // With no fresh system figure but an earlier system rate, minutes are level / that
            // rate, rounded; when history is valid this is weighted 0.8 against 0.2 of the history
            // minutes.
            if (!historyEsValid) {
                retLevelUseMin = (long) ((double) this.currentLevel / lastSysAvgPower + 0.5);
                retLevelUseMin = capRemainTime(retLevelUseMin);
                BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime return last sys avg pow stat:" + retLevelUseMin);
            } else if (historyEsValid) {
                // E.g. level 50, stored rate 0.1 and history 600 minutes give 400 + 120 + 0.5,
                // truncated to 520.
                retLevelUseMin = (long) ((double) this.currentLevel / lastSysAvgPower * 0.8f
                        + (double) retLevelUseMin * (0.2f) + 0.5);
                retLevelUseMin = capRemainTime(retLevelUseMin);
                BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime return last sys merge history stat:" + retLevelUseMin);
            }
        } else if (sysTimeValid || lastSysAvgPower > 0) {
            // Reached with both a fresh system figure and valid history: system minutes are
            // weighted 0.8 and history minutes 0.2, then rounded, e.g. 900 and 600 give 840.
            if (sysTimeValid && historyEsValid) {
                retTime = (double) retLevelUseMin * (0.2f) + (double) sysTime * 0.8f;
                retLevelUseMin = (long) (retTime + 0.5);
                BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime return avg of history and sys stat:" + retLevelUseMin);
                retLevelUseMin = capRemainTime(retLevelUseMin);
            } else {
                BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime return history default stat:" + retLevelUseMin);
                retLevelUseMin = capRemainTime(retLevelUseMin);
            }
        } else {
            // With neither a system figure nor a stored rate, the history or default-rate minutes
            // from above are returned, capped.
            retLevelUseMin = capRemainTime(retLevelUseMin);
            BatLog.logDebug("sdkSpmBatRemainTime", "getRemainTime return history stat:" + retLevelUseMin);
        }

        // local cal adjust factor
        if (this.currentLevel <= 3) {
            // This and the next two branches scale the result down at low charge: 3% or less keeps
            // 40%, 4-6% keeps 60%, 7-10% keeps 80%; e.g. 8% at the default rate gives 114 minutes,
            // then 91.
            retLevelUseMin = (long) ((double) retLevelUseMin * (0.4f));
        } else if (this.currentLevel <= 6) {
            retLevelUseMin = (long) ((double) retLevelUseMin * (0.6f));
        } else if (this.currentLevel <= 10) {
            retLevelUseMin = (long) ((double) retLevelUseMin * (0.8f));
        }

        BatLog.logDebug("sdkSpmBatRemainTime", "get final ex:" + retLevelUseMin);
        return retLevelUseMin;
    }

}
