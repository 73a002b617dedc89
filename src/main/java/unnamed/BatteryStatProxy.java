/*
 * Wraps the framework BatteryStatsHelper to keep a BatteryStats snapshot of the user profiles
 * since the last full charge. The constructor creates the helper and loads a first snapshot.
 * updateStats refreshes it at most every three seconds, and only with BATTERY_STATS permission,
 * and getBatteryTimeRemaining reads the last stored snapshot.
 */
package unnamed;

import android.content.Context;
import android.os.BatteryStats;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.internal.os.BatteryStatsHelper;

import java.util.List;

public class BatteryStatProxy {

    private static BatteryStatProxy instance;

    private long lastUpdateTime = 0;
    private UserManager userManager;
    private BatteryStatsHelper statsHelper;
    private BatteryStats stats;

    public BatteryStatProxy(Context context, Bundle savedInstanceState) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);

        statsHelper = new BatteryStatsHelper(context, true);
        statsHelper.create(savedInstanceState);
        updateStats(context);
    }

    /**
     * Only the first call's context and bundle are used.
     */
    public static synchronized BatteryStatProxy getInstance(Context context, Bundle savedInstanceState) {
        if (instance == null) {
            instance = new BatteryStatProxy(context, savedInstanceState);
        }

        return instance;
    }

    public long getBatteryTimeRemaining() {
        if (stats == null) {
            // -1 until a refresh has succeeded, for example when the permission is missing.
            return -1;
        }

        // Milliseconds to microseconds, e.g. 2,500 ms becomes 2,500,000.
        long microsElapsed = SystemClock.elapsedRealtime() * 1000;
        return stats.computeBatteryTimeRemaining(microsElapsed);
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    public void updateStats(Context context) {

        if (!BatteryUtils.hasBatteryStatsPermission(context)) {
            return;
        }

        // Refresh at most once every 3 seconds.
        long curtime = System.currentTimeMillis();
        if (curtime - lastUpdateTime < 3 * 1000) {
            return;
        }

        // Stamped before the refresh, so a refresh that throws also blocks retries for three
        // seconds, and usetime in the log measures this refresh.
        lastUpdateTime = curtime;

        try {
            List<UserHandle> profiles = userManager.getUserProfiles();
            statsHelper.clearStats();
            statsHelper.refreshStats(BatteryStats.STATS_SINCE_CHARGED, profiles);
            stats = statsHelper.getStats();
            BatLog.logInfo("sdkBatStatsCal", "SpmBatterystatsCalculate updateStats end, usetime:" + (System.currentTimeMillis()-lastUpdateTime));
        } catch (Exception e) {
            BatLog.logError("sdkBatStatsCal", "GetBatteryCapacity failed.");
            e.printStackTrace();
        }
    }
}
