/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): shows a plugin's load state in a text view.
 */
package com.sohu.android.plugin.widget;

import android.widget.TextView;

import com.sohu.android.plugin.internal.SHPluginLoader;

public class PluginUpgradeStateTextViewController {
    public static void refreshText(TextView view, int state) {
        if (view == null) {
            return;
        }
        view.setTag(state);
        if (state == SHPluginLoader.STATE_FAILED) {
            view.setText("Loading failed, tap to retry");
        } else if (state == SHPluginLoader.STATE_DOWNLOADING) {
            view.setText("Loading...");
        }
    }

    public static boolean isStateFailed(TextView view) {
        return view != null && Integer.valueOf(SHPluginLoader.STATE_FAILED).equals(view.getTag());
    }
}
