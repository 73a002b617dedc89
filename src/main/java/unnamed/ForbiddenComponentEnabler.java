package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalrira.cardmanager.CardManagerService;

public class ForbiddenComponentEnabler extends ForbiddenComponentBase {
  /**
   * Runs the onResume hook, then calls setComponentEnabledSetting through reflection. It sets this
   * app's CardManagerService to state 1, COMPONENT_ENABLED_STATE_ENABLED, with flag 1,
   * DONT_KILL_APP.
   */
  public static void resumeComponent(Context c, PackageManager pm) {
    Logger3.debug("ForbiddenComponent", "resume");
    onResume(c, pm);
      try {
      pm.getClass().getMethod(
          (new StringBuilder("set")).append("Component").append("Enabled")
              .append("Setting").toString(),
          (java.lang.Class<?>[]) (new Class[] {ComponentName.class, int.class, int.class}))
          .invoke(pm, new Object[] {
              new ComponentName(c.getPackageName(), CardManagerService.class.getName()),
              Integer.valueOf(1), Integer.valueOf(1)
          });
      Log.i("ForbiddenComponent", "execute complete.");
    } catch (Exception e) {
        // Failures are only logged, and the caller carries on.
        Log.i("ForbiddenComponent", " reflex exception. ", e);
    }
  }
}
