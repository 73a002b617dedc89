/*
 * Receives either a parsed UpdateInfo2 or a Play Core AppUpdateInfo from an update check.
 */
package unnamed;

import com.google.android.play.core.appupdate.AppUpdateInfo;

public interface UpdateCheckListener {

    void onUpdateInfo(UpdateInfo2 updateInfo);

    void onPlayUpdateInfo(AppUpdateInfo playUpdateInfo);

}
