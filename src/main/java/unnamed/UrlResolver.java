package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class UrlResolver {

    public static String resolveUrl(String url) {

        String fix = null;

        String lower = url.toLowerCase();
        if ((lower.startsWith("http://") || lower.startsWith("https://"))
                && lower.endsWith(".apk")) {
            return url;
        }

        // cover "http://" pre-condition
        if (!lower.startsWith("http://") && lower.endsWith(".apk")) {
            String sixes = "http://";
            fix = sixes + url;
        }

        // For a URL not ending in .apk, fix is still null here; new URL(null) throws
        // MalformedURLException, an IOException, so the check returns false.
        if (isHttpReachable(fix)) {
            return fix;
        }

        // cover "https://" pre-condition
        if (!lower.startsWith("https://") && lower.endsWith(".apk")) {
            String sevens = "https://";
            fix = sevens + url;
        }

        if (isHttpsReachable(fix)) {
            return fix;
        }

        try {
            fix = followRedirects(url, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fix;
    }

    public static boolean isHttpReachable(String url) {

        try {
            URL localURL = new URL(url);
            URLConnection URLConnection = localURL.openConnection();
            HttpURLConnection httpURLConnection = (HttpURLConnection) URLConnection;
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setConnectTimeout(5000);

            int responseCode = httpURLConnection.getResponseCode();
            // Only 200 counts; HttpURLConnection follows same-scheme redirects by default, so a
            // redirect ending in 200 also passes, while other codes and I/O errors give false.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isHttpsReachable(String url) {
        try {
            URL localURL = new URL(url);
            URLConnection URLConnection = localURL.openConnection();
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) URLConnection;
            httpsURLConnection.setReadTimeout(5000);
            httpsURLConnection.setConnectTimeout(5000);

            int responseCode = httpsURLConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String followRedirects(String url, int redirectCount) throws Exception {
        String realUrl = url;
        // 302重定向
        HttpURLConnection conn = null;
        // Counts 0 to 5 each make a request, so at most six requests are made and a longer chain
        // returns null.
        if (redirectCount > 5) {
            return null;
        }
        URL dstUrl = new URL(realUrl);
        conn = (HttpURLConnection) dstUrl.openConnection();
        conn.setReadTimeout(5000);
        conn.setConnectTimeout(5000);
        // Redirects are handled here so each hop is counted and logged, and hops between http and
        // https, which HttpURLConnection does not follow itself, are still taken.
        conn.setInstanceFollowRedirects(false);
        int responseCode = conn.getResponseCode();

        boolean redirect = responseCode >= 300 && responseCode <= 399;
        if (redirect) {
            String headField = conn.getHeaderField("Location");
            if (headField == null) {
                headField = conn.getHeaderField("location");
            }
            // A relative Location is joined to the scheme and host of the URL just requested; any
            // port of that URL is not carried over.
            if (!headField.startsWith("http://") && !headField.startsWith("https://")) {
                URL aa = new URL(url);
                headField = aa.getProtocol() + "://" + aa.getHost() + headField;
            }
            Logger3.warn("AdDownload", "redirect num = %s , from = %s , to = %s", ++redirectCount, url, headField);
            return followRedirects(headField, redirectCount);
        }
        // Any code outside 300 to 399, error codes included, ends the chain and returns this URL.
        return realUrl;
    }
}
