/*
 * Reads the wall clock as a compact stamp or as millis or seconds, and turns a timestamp into a
 * short Chinese time-ago label.
 */
package unnamed;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	public static String currentDateString() {
		// Gives fourteen digits, year to second, on a 24-hour clock; a new formatter per call
		// avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		return formatter.format(new Date());
	}

	/**
	 * @param startTime
	 *            start timestamp in millis
	 * @return the milliseconds elapsed since startTime
	 */
	public static long elapsedSince(long startTime) {
		return System.currentTimeMillis() - startTime;
	}

	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	public static long currentSeconds() {
		return System.currentTimeMillis() / 1000;
	}
	
    public static String friendlyTimeAgo(long timestamp) {
        // Any default language other than Chinese gets an empty string.
        if (!TextUtils.equals(Locale.getDefault().getLanguage(), Locale.SIMPLIFIED_CHINESE.getLanguage()))
            return "";

        long currentTs = System.currentTimeMillis();
        // A timestamp of zero counts as now, and the absolute difference makes future times read
        // like past ones.
        long dst = timestamp == 0 ? currentTs : timestamp;
        long diff = Math.abs(currentTs - dst);
        String friendlyTimeAgo = "";

        if (diff < 1 * 60 * 1000) {
            friendlyTimeAgo = "刚刚";
        } else if (diff >= 1 * 60 * 1000 && diff < 60 * 60 * 1000) {
            friendlyTimeAgo = diff / (60 * 1000) + "分钟前";
        } else if (diff >= 1 * 60 * 60 * 1000 && diff < 24 * 60 * 60 * 1000) {
            // Whole units are truncated: a 90 minute gap of 5,400,000 ms gives 1 hour.
            friendlyTimeAgo = diff / (60 * 60 * 1000) + "小时前";
        } else if (diff >= 1 * 24 * 60 * 60 * 1000 && diff < 30L * 24 * 60 * 60 * 1000) {
            friendlyTimeAgo = diff / (24 * 60 * 60 * 1000) + "天前";
        }

        return friendlyTimeAgo;
    }
}
