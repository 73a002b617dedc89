/*
 * Performs one blocking update check. It posts the collected CheckRequestInfo to the server and
 * turns the reply into an UpdateInfo2 or an UpdateError for the listener. The JSON body goes
 * through Codec.encode and then gzip, while the reply is gunzipped and passed to Codec.decode
 * before parsing. The request URL, from buildUrl, carries a few encoded query values. On success
 * it also stores the server's check count, the check interval and the current time in Preferences.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.android.core.update.lib.UpdateError;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultUpdateChecker implements UpdateInfoChecker {

    @Override
    public void fetchInfo(Context context, UpdateInfoListener listener) {
        // A null context returns without calling the listener at all.
        if (null == context) {
            return;
        }

        // The same 45 s limit applies to both connecting and reading, so a stalled server can hold
        // the calling thread for about 90 s.
        final int TIMEOUT = 1000 * 45;
        int responseCode = -1;
        HttpURLConnection connection = null;
        try {
            String url = buildUrl(context);
            CheckRequestInfo checkRequestInfo = new CheckRequestInfo();
            String stringContent = checkRequestInfo.collect(context).toString();
            UpdateLogger.info("DefaultUpdateChecker", "check request: [url:" + url + "][content:" + stringContent + "]");
            String postContent = GzipCompressor.compressGzip(Codec.encode(stringContent));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            // Redirects are not followed. A 3xx reply lands in the non-200 branch and is reported
            // as CHECK_HTTP_STATUS with that code.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // GzipCompressor keeps one gzip byte per char (ISO-8859-1), so the same charset gives the bytes back.
            byte[] postbyteContent = postContent.getBytes("ISO-8859-1");
            connection.setRequestProperty("Content-Length", Integer.toString(postbyteContent.length));
            connection.getOutputStream().write(postbyteContent);
            connection.getOutputStream().flush();
            connection.getOutputStream().close();
            // getResponseCode sends the request and blocks until the status line arrives.
            responseCode = connection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                // The body is always read as gzip, whatever headers the server returns. A body
                // that is not gzip makes GZIPInputStream throw, which is reported as
                // CHECK_NETWORK_IO.
                InputStream inputStream = new GZIPInputStream(connection.getInputStream());
                String response = Codec.decode(UpdateHelper.readStream(inputStream));
                UpdateLogger.info("DefaultUpdateChecker", "check response: " + response + "");
                JSONObject resultObject = new JSONObject(response);
                UpdateInfo2 info = null;
                String r1 = resultObject.getString("r1");
                // The check succeeds only when r1 equals "ok", and the update data is then read
                // from the r3 string. Any other r1 value becomes error 2005 carrying that value. A
                // missing key throws JSONException, which is reported as CHECK_PARSE.
                if ("ok".equals(r1)) {
                    info = UpdateInfo2.fromJson(resultObject.getString("r3"));
                } else {
                    listener.onError(new UpdateError(2005, r1));
                    UpdateLogger.info("DefaultUpdateChecker", "check result: " + r1 + "");
                    return;
                }
                // reservedText is filled in after parsing, so the listener already sees it.
                info.reservedText = ExtraInfo.getImei1(context);
                listener.onUpdateInfo(info);
                // The three values are written only after the listener returns. Concatenating with
                // an empty string and calling Long.valueOf turns each number into a long, e.g. a
                // maxCheckNum of 5 is stored as 5L.
                Preferences.putLong(context, "max_check_num", Long.valueOf("" + info.maxCheckNum));
                Preferences.putLong(context, "max_check_time_interval", Long.valueOf("" + info.checkTimeInterval));
                Preferences.putLong(context, "check_time", Long.valueOf(System.currentTimeMillis()));
                UpdateLogger.debug("DefaultUpdateChecker", "UpdateInfo:" + info.toString());
            } else {
                listener.onError(new UpdateError(UpdateError.CHECK_HTTP_STATUS, responseCode + ""));
                UpdateLogger.info("DefaultUpdateChecker", "check response: " + responseCode + "");
            }
        } catch (IOException e) {
            UpdateLogger.error("DefaultUpdateChecker", "IOException " + e.getMessage(), e);
            listener.onError(new UpdateError(UpdateError.CHECK_NETWORK_IO));
        } catch (JSONException e) {
            UpdateLogger.error("DefaultUpdateChecker", "JSONException " + e.getMessage(), e);
            listener.onError(new UpdateError(UpdateError.CHECK_PARSE));
        } catch (Throwable t) {
            // Any other failure, including runtime exceptions from encoding or from the listener,
            // is reported as CHECK_NETWORK_EXCEPTION.
            UpdateLogger.error("DefaultUpdateChecker", "Throwable " + t.getMessage(), t);
            listener.onError(new UpdateError(UpdateError.CHECK_NETWORK_EXCEPTION));
        } finally {
            // The connection is released on every outcome, including the early return for a non-ok
            // r1.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Query values are encoded except the fixed ones and the app id; the plain form is only logged
    private static String buildUrl(Context context) {
        // If URL encoding throws, url stays empty. new URL("") in fetchInfo then throws
        // MalformedURLException, an IOException, so the check ends as CHECK_NETWORK_IO.
        String url = "";
        try {
            url = Codec.decode(UpdateHelper.getServerUrl()) + "acu?p1="
                    + URLEncoder.encode(Codec.encode(SystemUtils3.getModel()), "UTF-8") + "&v1="
                    + URLEncoder.encode(Codec.encode("" + SystemUtils3.getAppVersionCode(context)), "UTF-8") + "&r1="
                    + URLEncoder.encode(Codec.encode(SystemUtils3.getUpdateMode()), "UTF-8") + "&e=1&b32="
                    + URLEncoder.encode(Codec.encode(Build.BRAND), "UTF-8") + "&prov=3&d1="
                    + URLEncoder.encode(Codec.encode(ExtraInfo.getDeviceId(context)), "UTF-8") + "&m1="
                    + URLEncoder.encode(Codec.encode(ExtraInfo.getImei1(context)), "UTF-8") + "&aid="
                    + UpdateHelper.getAppId() + "&ch="
                    + URLEncoder.encode(Codec.encode(UpdateHelper.getAppChannel()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The plain form is built only in verify mode, and the returned URL is always the encoded
        // one.
        if (SystemUtils3.isUpdateVerifyMode()) {
            String urlX = Codec.decode(UpdateHelper.getServerUrl()) + "acu?p1=" + SystemUtils3.getModel()
                    + "&v1=" + SystemUtils3.getAppVersionCode(context) + "&r1=" + SystemUtils3.getUpdateMode()
                    + "&e=1&b32=" + Build.BRAND + "&prov=3&d1=" + ExtraInfo.getDeviceId(context)
                    + "&m1=" + ExtraInfo.getImei1(context)
                    + "&aid=" + UpdateHelper.getAppId() + "&ch=" + UpdateHelper.getAppChannel();
            UpdateLogger.debug("DefaultUpdateChecker", "getUrlX:" + urlX);
        }
        return url;
    }
}
