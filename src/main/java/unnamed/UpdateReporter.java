/*
 * Sends a report string to the server on a new thread, so report returns at once and the caller
 * never learns the outcome. The content goes through Codec.encode and GzipCompressor and is
 * POSTed. The compressed form is saved via Preferences.putString under reprot_content when the
 * reply is not 200 or r1 is not ok. That key is removed from update_prefs when r1 is ok.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateReporter {
  public final void report(final Context context, final String content) {
    new Thread(new Runnable() {
      @Override
      public final void run() {
        // This check runs on the worker thread, so a null context ends the thread without sending
        // anything.
        if (context == null) {
          return;
        }
        HttpURLConnection connection = null;
        try {
          // Each value goes through Codec.encode only, with no URLEncoder step, and aid is
          // appended as it is.
          String url = Codec.decode(UpdateHelper.getUrlHead())
              + "aurp" + "?"
              + "p1=" + Codec.encode(SystemUtils3.getModel())
              + "&v1=" + Codec.encode("" + SystemUtils3.getAppVersionCode(context))
              + "&r1=" + Codec.encode(SystemUtils3.getUpdateMode())
              + "&e=1"
              + "&b32=" + Codec.encode(Build.BRAND)
              + "&prov=3"
              + "&d1=" + Codec.encode(ExtraInfo.getD1Value(context))
              + "&m1=" + Codec.encode(ExtraInfo.getM1Value(context))
              + "&aid=" + UpdateHelper.getAppId()
              + "&ch=" + Codec.encode(UpdateHelper.getChannel());

          UpdateLogger.info("DefaultUpdateReporter", "report request: [url:" + url + "][content:" + content + "]");

          String encryptData = Codec.encode(content);
          String gzipStrEN = GzipCompressor.compressGzip(encryptData);
          URL urlx = new URL(url);
          connection = (HttpURLConnection) urlx.openConnection();
          connection.setRequestProperty("Accept-Encoding", "gzip");
          connection.setRequestMethod("POST");
          connection.setDoOutput(true);
          connection.setInstanceFollowRedirects(false);
          connection.setUseCaches(false);
          connection.setRequestProperty("Content-Encoding", "gzip");
          connection.setRequestProperty("Charset", "UTF-8");
          connection.setRequestProperty("Content-Type", "application/octet-stream");
          // GzipCompressor keeps one gzip byte per char, so ISO-8859-1 gives back the gzip bytes
          // that are counted and written below.
          connection.setRequestProperty("Content-Length", Integer.toString(gzipStrEN.getBytes("ISO-8859-1").length));
          connection.getOutputStream().write(gzipStrEN.getBytes("ISO-8859-1"));
          connection.getOutputStream().flush();
          connection.getOutputStream().close();
          int responseCode = connection.getResponseCode();
          if (responseCode == HttpURLConnection.HTTP_OK) {
            GZIPInputStream ungzip = new GZIPInputStream(connection.getInputStream());
            String responseBody = Codec.decode(UpdateHelper.readStream(ungzip));
            JSONObject responseObj = new JSONObject(responseBody);
            String result = responseObj.getString("r1");
            if (!"ok".equals(result)) {
              // What is stored is the already encoded and compressed body, not the raw content.
              Preferences.putString(context, "reprot_content", gzipStrEN);
            } else if (context != null) {
              SharedPreferences sharedPreferences = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
              SharedPreferences.Editor edit = sharedPreferences.edit();
              edit.remove("reprot_content");
              // commit writes synchronously, which blocks only this worker thread.
              edit.commit();
            }
            UpdateLogger.info("DefaultUpdateReporter", "report response: " + responseBody);
          } else {
            Preferences.putString(context, "reprot_content", gzipStrEN);
            UpdateLogger.info("DefaultUpdateReporter", "report response: " + responseCode);
          }
        } catch (IOException e) {
          UpdateLogger.debug("DefaultUpdateReporter", "report IOException " + e.getMessage(), e);
        } catch (JSONException e) {
          UpdateLogger.debug("DefaultUpdateReporter", "report JSONException " + e.getMessage(), e);
        } catch (Throwable e) {
          UpdateLogger.debug("DefaultUpdateReporter", "report Throwable " + e.getMessage(), e);
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }
      }
    }).start();
  }
}
