package unnamed;

import java.util.Map;

/**
 * Receives SOS outcomes. Both methods may be called on a binder thread.
 */
public interface RescueCallback {

    void onResult(boolean b, String s);

    void onReport(Map<String, String> report);
}
