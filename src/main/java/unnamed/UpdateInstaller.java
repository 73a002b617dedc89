package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Installs a downloaded APK file, given the UpdateInfo2 that describes it.
 */
public interface UpdateInstaller {

    void install(Context context, File apk, UpdateInfo2 updateInfo);
}
