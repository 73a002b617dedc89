/*
 * Turns bridge activity into Analytics events, either passing a caller's map through, sending a
 * bare event, or building a one-entry STATUS or Target map. Every method drops the event when the
 * context is null and sends it only when NetworkGate allows network use; nothing is kept for a
 * later attempt.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供统计事件
 */
final class UmbrellaEvents {
	static void onEvent(Context cxt, String eventId, Map<String, String> pairs) {
        if (cxt == null) {
            Logger3.verbose("UmbrellaBehavior", "onEvent cxt is null");
            return;
        }
        if (NetworkGate.checkAllowNetwork(cxt)) {
            // The map is cast to a raw HashMap, so callers must pass a HashMap or the cast throws
            // ClassCastException.
            Analytics.trackEventWithParams(cxt, eventId, (HashMap) pairs);
        }
	}

    static void crossBackEvent(Context cxt) {
        if (cxt == null) {
            Logger3.verbose("UmbrellaBehavior", "crossBackEvent cxt is null");
            return;
        }
        if (NetworkGate.checkAllowNetwork(cxt)) {
            Analytics.trackEvent(cxt, "FORCE_BACK");
        }
    }

    static void bridgeSwitchStatusEvent(Context cxt, boolean status) {
        if (cxt == null) {
            Logger3.verbose("UmbrellaBehavior", "bridgeSwitchStatusEvent cxt is null");
            return;
        }
        if (NetworkGate.checkAllowNetwork(cxt)) {
            HashMap<String, String> params = new HashMap<>();
            // The switch state goes under STATUS as "Y" or "N".
            params.put("STATUS", status ? "Y" : "N");
            Analytics.trackEventWithParams(cxt, "BRIDGE_SWITCH", params);
        }
    }

    static void bridgeAvailableEvent(Context cxt, int status) {
        if (cxt == null) {
            Logger3.verbose("UmbrellaBehavior", "bridgeAvailableEvent cxt is null");
            return;
        }
        if (NetworkGate.checkAllowNetwork(cxt)) {
            HashMap<String, String> params = new HashMap<>();
            // BridgeController passes the code from getBridgeStatus, so STATUS holds its decimal
            // string, such as "1" or "-4".
            params.put("STATUS", String.valueOf(status));
            Analytics.trackEventWithParams(cxt, "BRIDGE_AVAILABLE", params);
        }
    }

    /**
     * slide event ,user slide in bridge or out of bridge,record the enter and leve id if user swipe
     *
     * @param enter true user slide in bridge,false user slide out of bridge
     */
    public static void slideEvent(Context cxt, String target, boolean enter) {
        if (cxt == null) {
            Logger3.verbose("UmbrellaBehavior", "slideEvent cxt is null");
            return;
        }
        if (NetworkGate.checkAllowNetwork(cxt)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Target", target);
            // The enter flag picks the event name; the target goes under Target either way.
            String event = enter ? "SLIDE_ENTER" : "SLIDE_LEAVE";
            Analytics.trackEventWithParams(cxt, event, params);
            Logger3.verbose("UmbrellaBehavior", "slideEvent :" + (enter ? "SLIDE_ENTER" : "SLIDE_LEAVE"));
        } else {
            Logger3.verbose("UmbrellaBehavior", "slideEvent :checkAllowNetwork false");
        }
    }
}
