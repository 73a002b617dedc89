package unnamed;

import android.os.Environment;

public class DownloadPaths {
    /**
     * Fixed when the class first loads, so later storage changes are not seen.
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiku/cardmanager/download";
}
