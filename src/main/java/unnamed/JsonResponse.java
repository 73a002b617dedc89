/*
 * Base for JSON-backed models. parse turns text into a JSONObject and hands it to the subclass's
 * parseObject.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponse {
    public abstract void parseObject(JSONObject obj);

    public final boolean parse(String content) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(content);
        } catch (JSONException e) {
        }
        // Malformed text leaves obj null, so parse returns false and parseObject is not called.
        if (obj == null) {
            return false;
        }
        parseObject(obj);
        return true;
    }
}
