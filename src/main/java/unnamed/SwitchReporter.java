package unnamed;

import android.content.Context;

import java.util.HashMap;

/**
 * Reports the user's choice on the settings screen's switches (1 = on, 0 = off).
 */
public class SwitchReporter {

    public static void reportUserExperience(Context context, int value) {
        report(context, "user_experience", value);
    }

    public static void reportIndividuation(Context context, int value) {
        report(context, "individuation", value);
    }

    private static void report(Context context, String key, int value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("switch", key);
        params.put("value", String.valueOf(value));
        Analytics.onEvent(context, "settings_switch", params);
    }
}
