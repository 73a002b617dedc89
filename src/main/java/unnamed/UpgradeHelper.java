package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Gives every screen that extends BaseUpgradeActivity the update library: the screen attaches
 * itself, its onCreate starts an update check (UpdateManager2 built for that screen), and its
 * resume, result and destroy events go to that screen's manager.
 */
public final class UpgradeHelper {
    private static final UpgradeHelper INSTANCE = new UpgradeHelper();

    private Activity activity;
    private UpdateManager2 manager;

    public static UpgradeHelper getInstance() {
        return INSTANCE;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        if (activity == null) {
            return;
        }
        if (manager != null) {
            manager.destroy();
        }
        manager = new UpdateManager2.Builder(activity).build();
        manager.checkUpdate();
    }

    public void onResume() {
        if (manager != null) {
            manager.resume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (manager != null) {
            manager.destroy();
            manager = null;
        }
        activity = null;
    }
}
