/*
 * Callback that ApiClient2 hands to SecureHttpClient for asynchronous requests, to receive a JSON
 * response.
 */
package unnamed;

import org.json.JSONObject;

public interface ResponseCallback2 {
    public void onResponse(JSONObject response);
}
