/*
 * Static helpers that keep "last time" and "last day" values as longs in preferences under
 * caller-given keys. They answer whether a number of seconds has passed since recordTime, and
 * whether recordDate was last called on the current day of the year.
 */
package com.qihoo.sdk.report.cache;

import android.content.Context;

import java.util.Calendar;

import unnamed.LogUtil;
import unnamed.PrefsUtil;

/**
 * 时间缓存
 */

public final class TimeCache {
    private static final String TAG = "TimeCache";

    public static boolean isIntervalElapsed(Context context, String key, long intervalSecond) {
        // A key that was never recorded reads as 0, so the elapsed time is huge and the check
        // returns true.
        long lastTime = PrefsUtil.getLong(context, key, 0L);
        long interval = (System.currentTimeMillis() - lastTime) / 1000;
        LogUtil.debug(TAG, "checkInterval:" + key + "," + interval + "-" + intervalSecond);
        return interval >= intervalSecond;
    }

    public static void recordTime(Context context, String key) {
        PrefsUtil.putLong(context, key, System.currentTimeMillis());
    }

    public static boolean isSameDate(Context context, String key) {
        long lastDate = PrefsUtil.getLong(context, key, 0L);
        // DAY_OF_YEAR runs from 1 to 366, so the default of 0 for an unrecorded key never matches
        // and the result is false.
        long currentDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        LogUtil.debug(TAG, "checkDateIsSame:" + key + "," + currentDate + "-" + lastDate);

        return currentDate == lastDate;
    }

    public static void recordDate(Context context, String key) {
        long currentDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        LogUtil.debug(TAG, "setCurrentDate:" + key + "," + currentDate);
        PrefsUtil.putLong(context, key, currentDate);
    }

    public enum TimeKey {
        SurvivalSendTime,
        SurvivalSendDate,
        SurvivalSaveDate,

        LastSendDate,
        LastSendTime,
        TodayNumber,
        ControlUpdateTime,
        StartDate,
        TodayExceptionDate;
    }
}
