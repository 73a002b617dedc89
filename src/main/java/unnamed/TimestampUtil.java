/*
 * Formats the current time as a 14-digit yyyyMMddHHmmss string, building a new formatter per call
 * so none is shared between threads.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamp util
 *
 */
public class TimestampUtil {

    public static String getTimestamp() {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }
}
