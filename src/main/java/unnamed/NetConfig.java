package unnamed;

import android.net.Uri;

/**
 * Content URIs the host and the bridge talk through.
 */
public final class NetConfig {
    /** BridgeProvider: call("bridgeEnabled") and change notifications of the bridge switch. */
    public static final Uri BRIDGE_URI = Uri.parse("content://com.dalrira.cardmanager2.bridge");
    /** NetRequestProvider: call("allowConsumeNet") records that the user allowed the network. */
    public static final Uri NET_REQUEST_URI = Uri.parse("content://com.dalrira.cardmanager2.netrequest");

    private NetConfig() {
    }
}
