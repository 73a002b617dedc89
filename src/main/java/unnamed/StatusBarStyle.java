package unnamed;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * The system's light or dark style, shared by the process. A change of the night mode is reported to
 * the one ThemeListener set (the overlay service), which tells the card views to recolour.
 */
public class StatusBarStyle {

    public interface ThemeListener {
        void onThemeChange();
    }

    private static StatusBarStyle instance;
    private ThemeListener themeListener;
    private int nightMode;

    public static synchronized StatusBarStyle getInstance(Context context) {
        if (instance == null) {
            instance = new StatusBarStyle(context.getApplicationContext());
        }
        return instance;
    }

    private StatusBarStyle(Context context) {
        nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        context.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (mode != nightMode) {
                    nightMode = mode;
                    if (themeListener != null) {
                        themeListener.onThemeChange();
                    }
                }
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    public void setThemeListener(ThemeListener themeListener) {
        this.themeListener = themeListener;
    }

    public boolean isDarkStyle() {
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Dark status bar icons (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) exist from API 23.
     */
    public boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
