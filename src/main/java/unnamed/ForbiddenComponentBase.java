package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Static hook that runs before the component is enabled. A subclass can hide it with its own
 * onResume.
 */
@SuppressWarnings("unused")
public class ForbiddenComponentBase {
  /* Intentionally empty. */
  public static void onResume(Context context, PackageManager pm) {
  }
}
