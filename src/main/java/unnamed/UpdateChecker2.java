/*
 * Runs one update check over HTTP and hands the outcome to the listener on the calling thread.
 * check builds a query URL from device and app values and collects the request body through
 * CheckRequestInfo. The body is passed through Codec.encode and then GzipCompressor, and is
 * POSTed. A 200 reply is gunzipped, passed through Codec.decode and parsed as JSON. Any other
 * status, and any exception, becomes an UpdateError for the listener.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.android.core.update.lib.UpdateError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateChecker2 implements UpdateResultChecker {

  @Override
  public final void check(final Context context, UpdateResultListener listener) {
    // A null context returns without calling the listener, so neither onResult nor onError fires.
    if (context == null) {
      return;
    }
    HttpURLConnection connection = null;
    try {
      String url = getCheckUrl(context);
      CheckRequestInfo checkRequestInfo = new CheckRequestInfo();
      String requestContent = checkRequestInfo.collect(context).toString();
      UpdateLogger.info("DefaultUpdateStrategy", "check request: [url:" + url + "][content:" + requestContent + "]");
      String encryptData = Codec.encode(requestContent);
      String gzipStrEN = GzipCompressor.compressGzip(encryptData);
      URL urlx = new URL(url);
      connection = (HttpURLConnection) urlx.openConnection();
      connection.setRequestProperty("Accept-Encoding", "gzip");
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(45 * 1000);
      connection.setReadTimeout(45 * 1000);
      connection.setDoOutput(true);
      // Redirects are not followed, so a 3xx reply takes the non-200 branch and is reported as
      // CHECK_HTTP_STATUS with that code.
      connection.setInstanceFollowRedirects(false);
      connection.setUseCaches(false);
      connection.setRequestProperty("Content-Encoding", "gzip");
      connection.setRequestProperty("Charset", "UTF-8");
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      // Each char of the compressed string holds one gzip byte, so the ISO-8859-1 byte count is
      // the exact body length.
      connection.setRequestProperty("Content-Length", Integer.toString(gzipStrEN.getBytes("ISO-8859-1").length));
      connection.getOutputStream().write(gzipStrEN.getBytes("ISO-8859-1"));
      connection.getOutputStream().flush();
      connection.getOutputStream().close();
      int responseCode = connection.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK) {
        GZIPInputStream ungzip = new GZIPInputStream(connection.getInputStream());
        String responseBody = Codec.decode(UpdateHelper.readStream(ungzip));
        String responseContent = "check response: " + responseBody;
        UpdateLogger.info("DefaultUpdateStrategy", responseContent);
        JSONObject responseObj = new JSONObject(responseBody);
        // getString throws JSONException if r1 is absent, and that is reported as CHECK_PARSE.
        String result = responseObj.getString("r1");
        UpdateInfo updateInfo = null;
        // Any r1 other than "ok" still calls onResult, but with a null UpdateInfo. The r3 value is
        // read as a string and parsed by UpdateInfo.fromJson.
        if ("ok".equals(result)) {
          String r3 = responseObj.getString("r3");
          updateInfo = UpdateInfo.fromJson(r3);
        }
        listener.onResult(updateInfo);
        UpdateLogger.debug("DefaultUpdateStrategy", "UpdateInfo:" + updateInfo);
      } else {
        listener.onError(new UpdateError(UpdateError.CHECK_HTTP_STATUS, String.valueOf(responseCode)));
        String responseContent = "check response: " + responseCode;
        UpdateLogger.info("DefaultUpdateStrategy", responseContent);
      }
    } catch (IOException e) {
      UpdateLogger.debug("DefaultUpdateStrategy", "IOException " + e.getMessage(), e);
      listener.onError(new UpdateError(UpdateError.CHECK_NETWORK_IO));
    } catch (JSONException e) {
      UpdateLogger.debug("DefaultUpdateStrategy", "JSONException " + e.getMessage(), e);
      listener.onError(new UpdateError(UpdateError.CHECK_PARSE));
    } catch (Throwable e) {
      UpdateLogger.debug("DefaultUpdateStrategy", "Throwable " + e.getMessage(), e);
      listener.onError(new UpdateError(UpdateError.CHECK_NETWORK_EXCEPTION));
    } finally {
      // disconnect runs on every path, including after any of the exceptions above.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * The URL is Codec.decode of the URL head, then the gas path, then query values that each go
   * through Codec.encode and URLEncoder, with aid appended as it is. If UTF-8 is reported
   * unsupported, the empty url is returned. new URL("") then throws MalformedURLException, an
   * IOException, so check reports CHECK_NETWORK_IO.
   */
  private static String getCheckUrl(Context context){
    String url = "";
    try {
        url = Codec.decode(UpdateHelper.getUrlHead()) +
                "gas" + "?" +
                "p1=" + URLEncoder.encode(Codec.encode(SystemUtils3.getModel()), "UTF-8") +
                "&v1=" + URLEncoder.encode(Codec.encode("" + SystemUtils3.getAppVersionCode(context)), "UTF-8") +
                "&r1=" + URLEncoder.encode(Codec.encode(SystemUtils3.getUpdateMode()), "UTF-8") +
                "&e=1" +
                "&b32=" + URLEncoder.encode(Codec.encode(Build.BRAND), "UTF-8") +
                "&prov=3" +
                "&d1=" + URLEncoder.encode(Codec.encode(ExtraInfo.getD1Value(context)), "UTF-8") +
                "&m1=" + URLEncoder.encode(Codec.encode(ExtraInfo.getM1Value(context)), "UTF-8") +
                "&aid=" + UpdateHelper.getAppId() +
                "&ch=" + URLEncoder.encode(Codec.encode(UpdateHelper.getChannel()), "UTF-8");
    }catch (UnsupportedEncodingException e){
      e.printStackTrace();
    }
    // In verify mode, a second URL with the raw, unencoded values is built only for the debug log.
    // It is never returned.
    if(SystemUtils3.isUpdateVerifyMode()) {
      String urlX = Codec.decode(UpdateHelper.getUrlHead()) +
              "gas" + "?" +
              "p1=" + (SystemUtils3.getModel()) +
              "&v1=" + ("" + SystemUtils3.getAppVersionCode(context)) +
              "&r1=" + (SystemUtils3.getUpdateMode()) +
              "&e=1" +
              "&b32=" + (Build.BRAND) +
              "&prov=3" +
              "&d1=" + (ExtraInfo.getD1Value(context)) +
              "&m1=" + (ExtraInfo.getM1Value(context)) +
              "&aid=" + UpdateHelper.getAppId() +
              "&ch=" + (UpdateHelper.getChannel());
      UpdateLogger.debug("DefaultUpdateStrategy", "getUrlX:" + urlX);
    }
    return url;
  }
}
