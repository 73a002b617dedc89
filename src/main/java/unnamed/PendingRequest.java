/*
 * Plain holder that ties a response callback to its HTTP connection and request body text, with
 * public mutable fields.
 */
package unnamed;

import java.net.HttpURLConnection;

class PendingRequest {
    public ResponseCallback2 callback;
    public HttpURLConnection connection;
    public String body;

    public PendingRequest(
            ResponseCallback2 callback, HttpURLConnection connection, String body) {
        this.callback = callback;
        this.connection = connection;
        this.body = body;
    }
}
