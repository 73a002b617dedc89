package unnamed;

import android.content.Context;

import com.qihoo360.accounts.api.http.HttpRequestException;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a request of the second account API as a form post and reads the answer. A failed
 * connection is an HttpRequestException with the network error code (20103 timeout, 20105 connect,
 * 20104 transfer, 20107 an HTTP error status).
 */
public class ApiCaller {
    private final Context context;
    private final RequestParams request;
    private Map<String, String> cookies = null;

    public ApiCaller(Context context, RequestParams request) {
        this.context = context;
        this.request = request;
    }

    /** The body of the answer as text. */
    public String call() throws IOException, HttpRequestException {
        HttpURLConnection conn = open(request);
        byte[] body = read(conn, null, null);
        cookies = new HashMap<String, String>();
        List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (String cookie : setCookies) {
                String pair = cookie.split(";", 2)[0];
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return new String(body, "UTF-8");
    }

    /** The cookies that the last call's answer set; null before a call. */
    public Map<String, String> getCookies() {
        return cookies;
    }

    static HttpURLConnection open(RequestParams request) throws HttpRequestException {
        URI uri = request.getUri();
        if (uri == null) {
            throw new HttpRequestException(20105, null);
        }
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : request.getParams()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(StringUtils4.nullToEmpty(pair.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String agent = request.getHeader("User-Agent");
            if (agent != null) {
                conn.setRequestProperty("User-Agent", agent);
            }
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return conn;
        } catch (SocketTimeoutException e) {
            throw new HttpRequestException(20103, e);
        } catch (IOException e) {
            throw new HttpRequestException(20105, e);
        }
    }

    /** Reads the answer; progress, when given, hears of each block read. */
    static byte[] read(HttpURLConnection conn, HttpTransporter.ProgressListener progress, Map<String, String> headers) throws HttpRequestException {
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpRequestException(20107, new IOException("HTTP " + conn.getResponseCode()));
            }
            if (headers != null) {
                for (String key : headers.keySet()) {
                    headers.put(key, conn.getHeaderField(key));
                }
            }
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                if (progress != null) {
                    progress.onProgress(out.size(), total);
                }
            }
            in.close();
            return out.toByteArray();
        } catch (SocketTimeoutException e) {
            throw new HttpRequestException(20103, e);
        } catch (IOException e) {
            throw new HttpRequestException(20104, e);
        } finally {
            conn.disconnect();
        }
    }
}
