package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Bundle;

public class BridgeState {
    private static BridgeStateListener listener;
    private static ContentObserver observer;

    public BridgeState() {
    }

    public interface BridgeStateListener {
        void onBridgeStateChanged(boolean enabled);
    }

    public static boolean isBridgeEnabled(Context context) {
        Bundle bundle = null;

        try {
            bundle = context.getContentResolver().call(NetConfig.BRIDGE_URI, "bridgeEnabled", null, null);
        } catch (Exception e) {
            ;
        }

        // A failed provider call, a null bundle or a bundle without the key all count as enabled.
        return bundle != null?bundle.getBoolean("bridgeEnabled", true):true;
    }

    /**
     * A non-null listener replaces the current one. The shared observer is registered on the
     * application context only when it is created, so setting a listener again adds no second
     * registration. Null unregisters the observer and drops it, so the next listener creates and
     * registers a new one.
     */
    public static synchronized void setBridgeListener(Context context, BridgeStateListener l) {
        listener = l;
        final Context appContext = context.getApplicationContext();
        if(l == null) {
            if(observer != null) {
                appContext.getContentResolver().unregisterContentObserver(observer);
            }

            observer = null;
        } else {
            if(observer == null) {
                // With a null Handler, onChange runs on a binder thread rather than the main
                // thread.
                observer = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        // Reads the static field at change time, so a listener swapped in later
                        // still gets the callback. A null listener gets nothing.
                        BridgeStateListener current = BridgeState.listener;
                        if(current != null) {
                            current.onBridgeStateChanged(BridgeState.isBridgeEnabled(appContext));
                        }
                    }
                };
                appContext.getContentResolver().registerContentObserver(NetConfig.BRIDGE_URI, false, observer);
            }
        }
    }
}
