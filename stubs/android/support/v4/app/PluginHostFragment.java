/*
 * Stand-in for the news plugin SDK (not served on Maven Central): the base of a plugin's fragment, which ProxyFragment hosts and hands intents to.
 */
package android.support.v4.app;

import android.app.Fragment;
import android.content.Intent;

public class PluginHostFragment extends Fragment {
    private ProxyFragment proxyFragment;

    public void setProxyFragment(ProxyFragment proxyFragment) {
        this.proxyFragment = proxyFragment;
    }

    public void onNewIntent(Intent intent) {
    }
}
