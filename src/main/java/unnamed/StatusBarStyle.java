package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

/**
 * The system's light or dark style, which the cards, the status bar and the search bar follow. A
 * listener hears when the style changes.
 */
public class StatusBarStyle {
    private static StatusBarStyle instance;

    private final Context context;
    private ThemeListener themeListener;
    private boolean dark;
    private BroadcastReceiver receiver;

    public interface ThemeListener {
        void onThemeChange();
    }

    private StatusBarStyle(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        dark = readDark();
    }

    public static synchronized StatusBarStyle getInstance(Context context) {
        if (instance == null) {
            instance = new StatusBarStyle(context);
        }
        return instance;
    }

    /** A style reader of its own, for a view that does not share the listener. */
    public static StatusBarStyle create(Context context) {
        return new StatusBarStyle(context);
    }

    public synchronized void setThemeListener(ThemeListener listener) {
        themeListener = listener;
        if (listener != null && receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    onConfigurationChanged();
                }
            };
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        } else if (listener == null && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void onConfigurationChanged() {
        boolean nowDark = readDark();
        ThemeListener listener;
        synchronized (this) {
            if (nowDark == dark) {
                return;
            }
            dark = nowDark;
            listener = themeListener;
        }
        if (listener != null) {
            listener.onThemeChange();
        }
    }

    private boolean readDark() {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isEnabled() {
        return supportsLightStatusBar();
    }

    public boolean isDark() {
        return readDark();
    }

    public boolean isLight() {
        return !readDark();
    }

    public boolean isDarkStyle() {
        return isDark();
    }

    public boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
