package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrira.cardmanager.cmengraft.bridge.BridgeBinder;

/**
 * Handles BridgeBinder's messages (0 and 100-119) on the main looper. The bridge mode (J3, issue 12)
 * fills in the handling; until then every message is left unhandled.
 */
public class BridgeHandlerCallback implements Handler.Callback {

    private final BridgeBinder bridgeBinder;
    private final Bundle metaData;

    public BridgeHandlerCallback(BridgeBinder bridgeBinder, Bundle metaData) {
        this.bridgeBinder = bridgeBinder;
        this.metaData = metaData;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
