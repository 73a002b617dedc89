/*
 * Holds a host name with a version number, and converts to and from a JSON string with the keys
 * "version" and "host". parse returns null instead of throwing on empty or malformed input.
 * isValid requires a non-blank host and a version above zero. toString leaves out whichever field
 * fails those tests.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class HostEntity {
    private int version = -1;
    private String host = null;
    public HostEntity(int version, String host) {
        this.version = version;
        this.host = host;
    }
    /**
     * A missing "version" or "host" key makes getInt/getString throw JSONException. That is logged
     * and null is returned, as it is for an empty string.
     */
    public static HostEntity parse(String hostJson) {
        HostEntity result = null;
        try {
            if (!StringUtils4.isEmpty(hostJson)) {
                JSONObject json = new JSONObject(hostJson);
                int version = json.getInt("version");
                String host = json.getString("host");
                result = new HostEntity(version, host);
            }
        } catch (JSONException e) {
            UacLog.errorWithThrowable("HostEntity", "[json: " + hostJson + "] parse json failed(JSONException)", e);
        } catch (Throwable t) {
            UacLog.errorWithThrowable("HostEntity", "[json: " + hostJson + "] parse json failed(Throwable)", t);
        }
        return result;
    }

    /**
     * Example: version 0 with host "h" is invalid, and so is version 3 with host "  ".
     */
    public static boolean isValid(HostEntity entity) {
        if (entity != null
            && !StringUtils4.isBlank(entity.getHost())
            && entity.getVersion() > 0
            ) {
            return true;
        }
        return false;
    }
    public int getVersion() {
        return version;
    }
    public String getHost() {
        return host;
    }

    /**
     * Entities that are not valid may not survive a round trip. Example: version 0 gives
     * {"host":"h"}, and parse of that text returns null because "version" is missing.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            if (!StringUtils4.isEmpty(host)) {
                json.put("host", host);
            }
        } catch (JSONException e) {
            UacLog.errorWithThrowable("HostEntity", "put host(" + host + ") failed(JSONException)", e);
        }

        try {
            if (version > 0) {
                json.put("version", version);
            }
        } catch (JSONException e) {
            UacLog.errorWithThrowable("HostEntity", "put version(" + version + ") failed(JSONException)", e);
        }
        return json.toString();
    }


}
