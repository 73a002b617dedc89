package unnamed;

import android.graphics.Bitmap;

/**
 * A local app result, shown by DefaultItem. A tap launches className in packageName, or the package
 * itself when launchByPackage is set or the component cannot be started.
 */
public class AppInfo extends AppItem {
    public String title;
    public Bitmap iconBitmap;
    public String iconUrl;
    public String packageName;
    public String className;
    public boolean launchByPackage;
}
