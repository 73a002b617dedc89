/*
 * Declares a per-index skip test for JSON items and an enable switch.
 */
package unnamed;

import org.json.JSONObject;

public interface HotWordFilter {

    boolean shouldSkip(JSONObject data, int index);

    void setEnabled(boolean enabled);
}
