/*
 * PrefsConfig bound to one fixed preferences name for user settings.
 */
package unnamed;

import android.content.Context;

public class UserConfigStore2 extends PrefsConfig {

    UserConfigStore2(Context context) {
        super(context, "com.dalrira.news.prefer.config_user_");
    }

}
