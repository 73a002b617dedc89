/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): the host activity that runs a plugin's screens. No plugin runs here, so it closes.
 */
package com.sohu.android.plugin.app;

import android.app.Activity;
import android.os.Bundle;

public class ProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
