/*
 * Defines what an update controller does: flag and style setters, lifecycle and activity-result
 * forwarding, and startCheck. UpdateManager2 and its Builder drive it.
 */
package unnamed;

import android.content.Intent;

public interface UpdateController {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setSilent(boolean isSilent);

    void setForce(boolean isForce);

    void setAutoInstall(boolean isAutoInstall);

    void setDialogStyle(int style);

    void setCustomTag(String tag);

    void onPause();

    void onResume();

    void onDestroy();

    void startCheck();
}
