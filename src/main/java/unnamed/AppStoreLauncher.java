/*
 * Defines how to open a package's store page from deeplink or HTTP targets, and how to cancel it.
 */
package unnamed;

import android.content.Context;

public interface AppStoreLauncher {

    void cancel();

    void launch(Context context, String packageName, String deeplinkUrl, String deeplinkPkg, String httpUrl, DialogCallback listener);
}
