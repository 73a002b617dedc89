/*
 * Takes the shared ModunManager from the application context and passes cleanup requests,
 * exclusion lists, availability checks and callbacks on to it. Every method first checks for a
 * null manager, so without one a cleanup does nothing and isAvailable returns false.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class CleanupManager {

    private ModunManager cleaner;

    public CleanupManager(Context context) {
        cleaner = ModunManagerImpl.getInstance(context.getApplicationContext());
    }

    public void cleanup(int level) {
        if (cleaner != null) {
            cleaner.cleanup(level);
        }
    }

    public void cleanupExcluding(int level, List<String> packageList) {
        if (cleaner != null) {
            cleaner.cleanup(level, packageList);
        }
    }

    public boolean isAvailable() {
        return cleaner != null ? cleaner.isSupported() : false;
    }

    public synchronized void setCallback(CleanCallback cb) {
        if (cleaner != null) {
            cleaner.setCallback(cb);
        }
    }

    public interface CleanCallback {
        void onCleaned(float percent, List<String> cleanedPackages);
    }
}
