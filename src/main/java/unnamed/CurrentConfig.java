/*
 * Per-API preferences under a current-config prefix; clearAll returns false and leaves everything
 * untouched.
 */
package unnamed;

import android.content.Context;

public class CurrentConfig extends PrefsConfig {

    CurrentConfig(Context context) {
        super(context, "com.dalrira.news.prefer.config_current_");
    }

    @Override
    public boolean clearAll() {
        return false;
    }
}
