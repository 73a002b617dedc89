/*
 * Stand-in for the news plugin SDK (not served on Maven Central): its base fragment, a framework fragment whose child fragments hold the plugin's.
 */
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;

public class CompatFragment extends Fragment {
    public FragmentManager getSupportChildFragmentManager() {
        return getChildFragmentManager();
    }
}
