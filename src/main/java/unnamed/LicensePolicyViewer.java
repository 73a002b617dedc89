package unnamed;

import android.content.Context;

/**
 * Opens the user licence (type 0) or the privacy policy (type 1), the same pages the settings
 * screen links.
 */
public final class LicensePolicyViewer {

    private LicensePolicyViewer() {
    }

    public static void openLicenseOrPolicy(Context context, int type) {
        String base = IconHelper.isSimplifiedChinese(context) ? "http://help.example/cn/" : "http://help.example/en/";
        IconHelper.openUrl(context, base + (type == 0 ? "license.html" : "privacypolicy.html"));
    }
}
