// Stand-in for the hidden framework class com.android.internal.os.BatteryStatsHelper, which
// android-all 15 lacks. On a phone it reads the batterystats system service; off a phone there is
// no such service, so it holds no stats and getStats() stays null (BatteryStatProxy then reports -1).
package com.android.internal.os;

import android.content.Context;
import android.os.BatteryStats;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.List;

public class BatteryStatsHelper {
    private final Context context;
    private BatteryStats stats;

    public BatteryStatsHelper(Context context, boolean collectBatteryBroadcast) {
        this.context = context;
    }

    public void create(Bundle icicle) {
    }

    public void clearStats() {
        stats = null;
    }

    public void refreshStats(int statsType, List<UserHandle> asUsers) {
    }

    public BatteryStats getStats() {
        return stats;
    }
}
