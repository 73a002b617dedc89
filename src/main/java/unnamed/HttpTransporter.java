/*
 * Sends HTTPS GET and POST requests to a list of hosts, and plain GET downloads, and reports each
 * outcome to a callback as a numeric code and a body instead of throwing. postToHosts and
 * getFromHosts walk the list from buildHostList. For each host, postToHost or getFromHost makes a
 * direct attempt through doPost or doGet, and repeats it through the WAP proxy from ApnManager
 * when the direct attempt ends in 3009 or 3010. doPost, doGet and doDownload map each response or
 * exception to a code: 0 for success, 2 for unexpected errors, and values from 3000 up for HTTP
 * and network failures. The HttpClient objects are static and shared by every instance: one direct
 * client and one proxied client per APN name, both built by createHttpClient under the class lock.
 * Bodies that came through a proxy are gunzipped when marked as gzip, and error bodies are
 * unwrapped by decompressString for the logs only.
 */
package unnamed;

import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpTransporter {
    /**
     * Holds the outcome of one host attempt. doPost and doGet overwrite both fields as their last
     * step, so a proxied retry replaces the direct attempt's values rather than merging with them.
     */
    class TransportResult {
        /**
         * 1 survives only when no attempt wrote a code, for example when the host list is empty.
         */
        private int statusCode = 1;
        private byte[] body = null;

        private TransportResult() {
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }
    }

    /**
     * Filled by getClientForProxy and keyed by the APN name alone. The first client made for an
     * APN keeps that call's proxy address and port, even if a later ApnProxy for the same APN
     * carries different ones.
     */
    private static Map<String, HttpClient> clientCache = new HashMap<String, HttpClient>();
    /**
     * The direct client, created on first use by getDefaultClient and never replaced afterwards.
     */
    private static HttpClient sharedClient;

    /**
     * Consulted by getClient for downloads and by postToHost and getFromHost for retries; each
     * instance makes its own.
     */
    private ApnManager proxySelector = null;

    private HttpTransporter() {
        // Each instance gets its own ApnManager, built from the context held by ContextUtils2;
        // only the HttpClient objects are shared across instances.
        proxySelector = ApnManager.create(ContextUtils2.getContext());
    }

    /**
     * Returns a new object on every call, not a singleton; the clients it uses still come from the
     * static fields.
     */
    public static HttpTransporter getInstance() {
        return new HttpTransporter();
    }

    /**
     * Static synchronized, so it shares the class lock with getDefaultClient. The lookup, creation
     * and insertion run as one step, so two threads asking for the same APN receive the same
     * client, and the lock is held while createHttpClient runs.
     */
    private synchronized static HttpClient getClientForProxy(ApnManager.ApnProxy proxy) {
        String apn = proxy.getApn();
        if (clientCache.containsKey(apn)) {
            return clientCache.get(apn);
        }

        String proxyAddr = proxy.getProxy();
        int port = proxy.getPort();
        HttpHost proxyHost = new HttpHost(proxyAddr, port);

        UacLog.info("HTTPTransporter", "[apn:" + apn + "][proxy:" + proxyAddr + "][port:" + port
                + "] create proxy instance of https clients");
        HttpClient tmpClient = createHttpClient(proxyHost);
        clientCache.put(apn, tmpClient);
        return tmpClient;
    }

    /**
     * Builds a pooled, thread-safe client that may be used from several threads at once; with a
     * null proxy it connects directly to each target.
     */
    private static HttpClient createHttpClient(HttpHost proxy) {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain http goes to port 80 by default, and https to 443 with the library's strict
        // hostname verifier. A certificate name mismatch surfaces during execute as an
        // SSLException, which doPost and doGet map to 3103.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        // All values are in milliseconds. 5000 bounds the wait for a free pooled connection, 10000
        // bounds establishing a connection, and 2 × 10000 = 20000 bounds each socket read.
        final int CONN_TIMEOUT = 5000;
        final int SO_TIMEOUT = 10000;

        HttpParams params = new BasicHttpParams();
        // The user agent is fixed per client from the Android release string reported by
        // Build.VERSION.
        HttpProtocolParams.setUserAgent(params, "UAC/1.0.0 (Android " + Build.VERSION.RELEASE + "; Linux)");
        ConnManagerParams.setTimeout(params, CONN_TIMEOUT);
        // At most 5 concurrent connections per route and 20 overall. A request beyond that waits
        // up to the 5000 ms pool timeout, then fails with an IOException subclass that doPost and
        // doGet report as 3005.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(5));
        ConnManagerParams.setMaxTotalConnections(params, 20);
        HttpConnectionParams.setConnectionTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT * 2);

        ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        HttpClient client = new DefaultHttpClient(conMgr, params);

        // Set as the default route proxy, so every request sent through this client goes via that
        // proxy host and port.
        if (null != proxy) {
            // 设置代理
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        // best-match picks the cookie specification from the form of each response's cookie
        // headers.
        client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "best-match");
        return client;
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers still end up with one shared
     * client.
     */
    private synchronized static HttpClient getDefaultClient() {
        if (null == sharedClient) {
            UacLog.info("HTTPTransporter", "create default instance of https client");
            sharedClient = createHttpClient(null);
        }
        return sharedClient;
    }

    /**
     * Copies every entry into an array sized to the map, in the map's iteration order. A null map
     * throws NullPointerException, which doPost and doGet catch as Exception and report as 2.
     */
    private Header[] toHeaders(Map<String, String> headers) {
        Header[] httpHeaders = new Header[headers.size()];
        int index = 0;

        Iterator<Map.Entry<String, String>> iter = headers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            httpHeaders[index++] = new BasicHeader(entry.getKey(), entry.getValue());
        }

        return httpHeaders;
    }

    // 检测服务器返回的请求体编码方式是否是gzip
    private boolean isGzipEncoded(HttpEntity entity) {
        // Any Content-Encoding value containing gzip counts, in any letter case, so "GZIP" or
        // "x-gzip" match too. A missing or empty header means the body is taken as received.
        Header encodingHeader = entity.getContentEncoding();
        if (null != encodingHeader) {
            String sEncoding = encodingHeader.getValue();
            if (!StringUtils4.isEmpty(sEncoding) && sEncoding.toLowerCase(Locale.getDefault()).contains("gzip")) {
                return true;
            }
        }

        return false;
    }

    // 解压缩
    private byte[] ungzip(byte[] b) {
        // Any decompression error, including the null that GzipUtil returns for invalid gzip data,
        // is logged and rethrown unchecked, so the request ends as status 2 through the caller's
        // Exception catch.
        try {
            byte[] unzipped = GzipUtil.decompress(b);
            if (unzipped == null) {
                throw new IllegalStateException("invalid gzip data");
            }
            return unzipped;
        } catch (Exception e) {
            // 解压失败时打印日志，并抛出异常
            FileLogger.errorWithThrowable("HTTPTransporter", "ungzip failed(Exception)", e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the text of each response header with newline separators and no trailing newline; a
     * response with no headers yields an empty string. Used only to enrich log messages.
     */
    public String headersToString(HttpResponse httpResp) {
        StringBuffer sb = new StringBuffer();
        Header[] headers = httpResp.getAllHeaders();
        boolean bFirstHeader = true;
        for (Header header : headers) {
            if (bFirstHeader) {
                bFirstHeader = false;
            } else {
                sb.append("\n");
            }

            sb.append(header);
        }

        return sb.toString();
    }

    /**
     * Runs synchronously on the calling thread and returns only after all needed attempts and cb
     * have run. The result is true on every path that returns, so outcomes are read from cb only.
     */
    public boolean postToHosts(String[] hosts, String path, Map<String, String> headers, byte[] body,
                               ResultCallback cb) {
        return postSyncToHosts(hosts, path, headers, body, cb);
    }

    /**
     * Same as postToHosts, but sends GET requests through getSyncFromHosts.
     */
    public boolean getFromHosts(String[] hosts, String path, Map<String, String> headers, ResultCallback cb) {
        return getSyncFromHosts(hosts, path, headers, cb);
    }

    public static interface ProgressListener {
        /**
         * totalSize is the entity's declared length, which the library reports as negative when
         * the server sent none.
         */
        public void onProgress(long currentSize, long totalSize);
    }

    public static interface ResponseCallback {
        public void onResponse(int statusCode, byte[] body);
    }

    public static interface ResultCallback {
        public void onResult(int statusCode, byte[] body);
    }

    /**
     * Also synchronous. It takes a full URL rather than a host list and tries it only once.
     */
    public boolean download(String url, ResponseCallback cb, ProgressListener progressListener) {
        return doDownload(url, cb, progressListener);
    }

    private boolean doDownload(String url, ResponseCallback cb, ProgressListener progressListener) {
        // A catch branch that assigns no code leaves the initial 3000 for the callback if it runs
        // before any status was read.
        int statusCode = 3000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        long startMillis = 0;
        InputStream in = null;
        try {
            HttpGet get = new HttpGet(url);

            // startMillis is reset once the headers arrive, so respMillis measures time to the
            // response and recvMillis the body read. An exception before this line leaves
            // startMillis at 0, so the logged elapsed time is the raw clock value.
            startMillis = System.currentTimeMillis();
            // getClient uses the proxied client whenever a WAP proxy is present, with no direct
            // attempt first, unlike postToHost and getFromHost.
            HttpResponse httpResp = getClient().execute(get);
            long respMillis = System.currentTimeMillis() - startMillis;
            startMillis = System.currentTimeMillis();
            StatusLine statusLine = httpResp.getStatusLine();
            statusCode = statusLine.getStatusCode();
            // A non-2xx status is offset by 3000: 404 becomes 3404 and 304 becomes 3304. The error
            // body goes only into the log, so the callback receives an empty array.
            if (statusCode < 200 || statusCode >= 300) {
                statusCode += 3000;
                String errorMsg = "";
                try {
                    HttpEntity respEntity = httpResp.getEntity();
                    if (null != respEntity) {
                        errorMsg = decompressString(EntityUtils.toByteArray(respEntity));
                    }
                } catch (Throwable e) {
                    FileLogger.error("HTTPTransporter", "[url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + 0 + "][rcode:" + statusCode + "] do download error(error code)\n"
                            + statusLine + "\n" + errorMsg + "\n" + headersToString(httpResp) + "unzip (Throwable)" + e);
                }
                FileLogger.error("HTTPTransporter", "[url:" + url + "][respMillis:" + respMillis
                        + "][recvMillis:" + 0 + "][rcode:" + statusCode + "] do download error(error code)\n"
                        + statusLine + "\n" + errorMsg + "\n" + headersToString(httpResp));
            } else {
                HttpEntity respEntity = httpResp.getEntity();
                if (null == respEntity) {
                    // 3003 marks a 2xx response that carries no entity at all.
                    statusCode = 3003;
                    FileLogger.error("HTTPTransporter", "[url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + 0 + "][rcode:" + statusCode + "] do download error(empty reponse)\n"
                            + statusLine + "\n" + headersToString(httpResp));
                } else {
                    // Reads in 4096-byte chunks and calls the listener after every read with the
                    // running total. For example, a 10000-byte body read in full chunks reports
                    // 4096, 8192 and 10000 against the declared length. The body is stored as
                    // received, without any gzip check.
                    long contentLength = respEntity.getContentLength();
                    in = respEntity.getContent();
                    byte[] bufs = new byte[4096];
                    long totalLength = 0;
                    int nRead;
                    while (-1 != (nRead = in.read(bufs))) {
                        bytes.write(bufs, 0, nRead);
                        totalLength += nRead;
                        if (null != progressListener) {
                            progressListener.onProgress(totalLength, contentLength);
                        }
                    }
                    long recvMillis = System.currentTimeMillis() - startMillis;
                    // 0 is set only after the stream reaches end-of-stream, so a failure mid-body
                    // never reports success.
                    statusCode = 0;
                    UacLog.info("HTTPTransporter", "[url:" + url + "][respMillis:" + respMillis
                            + "][recvMillis:" + recvMillis + "][rcode:" + statusCode + "] do download ok("
                            + statusLine + ")");
                }
            }
        } catch (ClientProtocolException e) {
            // The specific IOException subclasses must stay ahead of the IOException branch.
            // ConnectException and SocketTimeoutException have no branch of their own here and end
            // as 3005 or 3008.
            statusCode = 3004;
            long elapsed = System.currentTimeMillis() - startMillis;
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + url + "][millis:" + elapsed
                    + "] do download failed(ClientProtocolException )", e);
        } catch (UnknownHostException e) {
            statusCode = 3007;
            long elapsed = System.currentTimeMillis() - startMillis;
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + url + "][millis:" + elapsed
                    + "] do download failed(UnknownHostException)", e);
        } catch (SSLHandshakeException e) {
            String errorMsg = e.getMessage();
            // A handshake rejected with a message containing "Unacceptable certificate" in any
            // case gives 3101; every other handshake failure gives 3102.
            if (StringUtils4.containsIgnoreCase(errorMsg, "Unacceptable certificate")) {
                statusCode = 3101;
            } else {
                statusCode = 3102;
            }
            long elapsed = System.currentTimeMillis() - startMillis;
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + url + "][millis:" + elapsed
                    + "] do https post failed(SSLHandshakeException)", e);
        } catch (SSLPeerUnverifiedException e) {
            statusCode = 3103;
            long elapsed = System.currentTimeMillis() - startMillis;
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + url + "][millis:" + elapsed
                    + "] do https post failed(SSLPeerUnverifiedException)", e);
        } catch (IOException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            // The ECONNRESET match is case-sensitive; any other IOException, including timeouts,
            // gives 3005.
            if (StringUtils4.contains(e.getMessage(), "ECONNRESET")) {
                statusCode = 3008;
            } else {
                statusCode = 3005;
            }
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + url + "][millis:" + elapsed
                    + "] do download failed(IOException)", e);
        } catch (Exception e) {
            // Neither this branch nor the Throwable branch assigns a code. The callback sees the
            // last value: 3000, or the HTTP status already read, such as 200 if the progress
            // listener throws mid-read.
            long elapsed = System.currentTimeMillis() - startMillis;
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + url + "][millis:" + elapsed
                    + "] do download failed(Exception)", e);
        } catch (Throwable e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + url + "][millis:" + elapsed
                    + "] do download failed(Throwable)", e);
        } finally {
            // The callback runs before the stream is closed and receives whatever bytes were
            // buffered, so a failure mid-body still delivers the partial data with its error code.
            if (null != cb) {
                cb.onResponse(statusCode, bytes.toByteArray());
            }
            // Close errors are ignored, since the outcome has already been handed to the callback.
            if (null != in) {
                try {
                    in.close();
                } catch (Throwable e) {

                }
            }
        }
        return true;
    }

    /**
     * Chooses by the current WAP proxy on each call, so a change of APN between downloads switches
     * clients.
     */
    private HttpClient getClient() {
        HttpClient client;
        ApnManager.ApnProxy proxy = proxySelector.getWapProxy();
        if (null != proxy) {
            client = getClientForProxy(proxy);
        } else {
            client = getDefaultClient();
        }
        return client;
    }

    /**
     * Tries the hosts in order and reports only the last attempt made. For example, with hosts A
     * and B, A giving 3007 and B giving 0, the callback gets (0, B's body). When every host gives
     * a skippable code, the last host's code is reported; with an empty list the callback gets (1,
     * null).
     */
    private boolean postSyncToHosts(String[] hosts, String path, Map<String, String> headers, byte[] body,
                                    ResultCallback cb) {
        TransportResult result = new TransportResult();
        try {
            for (HttpHost host : buildHostList(hosts)) {
                TransportResult r = new TransportResult();
                // result points at the current attempt before it runs, so a Throwable escaping
                // postToHost marks that attempt, not an earlier one, as 2.
                result = r;
                postToHost(host, path, headers, body, r);
                // on these failures the next host is tried
                if (3007 == r.getStatusCode() || 3102 == r.getStatusCode() || 3103 == r.getStatusCode()) {
                    continue;
                }
                // 3008 comes from an IOException whose message holds ECONNRESET.
                if (3008 == r.getStatusCode()) {
                    continue;
                }
                // Success, HTTP error codes, 3104, 2, and any 3009 or 3010 left after the proxy
                // retry all stop the loop without trying further hosts.
                break;
            }
        } catch (Throwable e) {
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + path + "][hosts:" + Arrays.toString(hosts)
                    + "] do post sync failed(Throwable)", e);
            // For example, a null hosts array with no override property throws in buildHostList,
            // and the callback gets (2, null) from the initial result.
            result.setStatusCode(2);
        } finally {
            if (null != cb) {
                cb.onResult(result.getStatusCode(), result.getBody());
            }
        }
        return true;
    }

    /**
     * Mirrors postSyncToHosts with the same skip rules; the parameter named url is passed on as
     * the request path for each host.
     */
    private boolean getSyncFromHosts(String[] hosts, String url, Map<String, String> headers, ResultCallback cb) {
        TransportResult result = new TransportResult();
        try {
            for (HttpHost host : buildHostList(hosts)) {
                TransportResult r = new TransportResult();
                result = r;
                getFromHost(host, url, headers, r);
                // on these failures the next host is tried
                if (3007 == r.getStatusCode() || 3102 == r.getStatusCode() || 3103 == r.getStatusCode()) {
                    continue;
                }
                if (3008 == r.getStatusCode()) {
                    continue;
                }
                break;
            }
        } catch (Throwable e) {
            FileLogger.errorWithThrowable("HTTPTransporter", "[url:" + url + "][hosts:" + Arrays.toString(hosts)
                    + "] do get https sync failed(Throwable)", e);
            result.setStatusCode(2);
        } finally {
            if (null != cb) {
                cb.onResult(result.getStatusCode(), result.getBody());
            }
        }
        return true;
    }

    private List<HttpHost> buildHostList(String[] hosts) {
        List<HttpHost> hostlist = new ArrayList<HttpHost>();
        // The setting debug.cardmanager.account_url (scheme://host:port) takes the place of the
        // hosts, so that a run reaches a stand-in server.
        Uri account = Uri.parse(SystemUtils.getSystemProperty("debug.cardmanager.account_url", ""));
        // A host in the property wins, and the hosts array is then ignored entirely. Uri.getPort
        // gives -1 when no port is written, which HttpHost treats as the default port of the
        // scheme.
        if (account.getHost() != null) {
            hostlist.add(new HttpHost(account.getHost(), account.getPort(), account.getScheme()));
            return hostlist;
        }
        for (String host : hosts) {
            // Each given name is reached over https on 443, in array order; duplicates stay and
            // are tried again.
            hostlist.add(new HttpHost(host, 443, "https"));
        }

        return hostlist;
    }

    private void postToHost(HttpHost host, String url, Map<String, String> headers, byte[] body, TransportResult result) {
        // try direct connect first
        doPost(null, host, url, headers, body, result);
        // Only 3009 (a connect failure that was not refused) and 3010 (a SocketTimeoutException)
        // get one proxied retry, whose result overwrites the direct one. Without a proxy the
        // direct outcome stands, and a refused connection (3104) is never retried.
        if (3009 == result.getStatusCode() || 3010 == result.getStatusCode()) {
            // retry by wap proxy
            ApnManager.ApnProxy proxy = proxySelector.getWapProxy();
            if (null != proxy) {
                doPost(proxy, host, url, headers, body, result);
            }
        }
    }

    /**
     * Same direct-then-proxy order as postToHost, using doGet.
     */
    private void getFromHost(HttpHost host, String url, Map<String, String> headers, TransportResult result) {
        doGet(null, host, url, headers, result);
        if (3009 == result.getStatusCode() || 3010 == result.getStatusCode()) {
            // retry by wap proxy
            ApnManager.ApnProxy proxy = proxySelector.getWapProxy();
            if (null != proxy) {
                doGet(proxy, host, url, headers, result);
            }
        }
    }

    private void doPost(ApnManager.ApnProxy proxy, HttpHost host, String path, Map<String, String> headers, byte[] body,
                        TransportResult result) {
        byte[] respBody = null;
        int statusCode;
        boolean needUnzip = false;
        HttpClient client = null;
        if (null != proxy) {
            client = getClientForProxy(proxy);
            // Only the proxied path sets needUnzip, since this code expects gzip only from
            // responses that came through the proxy.
            needUnzip = true;
        } else {
            client = getDefaultClient();
        }

        HttpPost post = null;
        long startMillis = 0;
        try {
            post = new HttpPost(path);
            // setHeaders replaces any headers already on the request with exactly the map's
            // entries.
            post.setHeaders(toHeaders(headers));
            if (null != body) {
                // A null body sends a POST with no entity.
                post.setEntity(new ByteArrayEntity(body));
            }
            startMillis = System.currentTimeMillis();//计时
            // path is sent as the request URI to the given host, and a proxied client routes it
            // through its default proxy.
            HttpResponse httpResp = client.execute(host, post);
            long respMillis = System.currentTimeMillis() - startMillis;
            startMillis = System.currentTimeMillis();//计时
            StatusLine statusLine = httpResp.getStatusLine();
            statusCode = statusLine.getStatusCode();
            // POST errors are offset by 3100, not 3000: 404 becomes 3504 and 500 becomes 3600.
            // respBody stays null, and the error body reaches only the log.
            if (statusCode < 200 || statusCode >= 300) {
                statusCode += 3100;
                String errorMsg = "";
                try {
                    HttpEntity respEntity = httpResp.getEntity();
                    if (null != respEntity) {
                        errorMsg = decompressString(EntityUtils.toByteArray(respEntity));
                    }
                } catch (Throwable e) {
                    FileLogger.error("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                            + "][respMillis:" + respMillis + "][recvMillis:" + 0 + "][rcode:" + statusCode
                            + "] do https post error(error code)\n" + statusLine + "\n" + errorMsg + "\n"
                            + headersToString(httpResp) + "unzip (Throwable)" + e);
                }
                FileLogger.error("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                        + "][respMillis:" + respMillis + "][recvMillis:" + 0 + "][rcode:" + statusCode
                        + "] do https post error(error code)\n" + statusLine + "\n" + errorMsg + "\n"
                        + headersToString(httpResp));
            } else {
                HttpEntity respEntity = httpResp.getEntity();
                if (null == respEntity) {
                    statusCode = 3003;
                    FileLogger.error("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                            + "][respMillis:" + respMillis + "][recvMillis:" + 0 + "][rcode:" + statusCode
                            + "] do https post error(empty reponse)\n" + statusLine + "\n"
                            + headersToString(httpResp));
                } else {
                    // Only proxied responses are checked for gzip; a direct response is returned
                    // as received. If ungzip fails, the request ends as status 2 through the
                    // Exception catch.
                    if (needUnzip && isGzipEncoded(respEntity)) {
                        UacLog.debug("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                                + "] decompress response compressed by proxy server");
                        respBody = ungzip(EntityUtils.toByteArray(respEntity));
                    } else {
                        respBody = EntityUtils.toByteArray(respEntity);
                    }
                    long recvMillis = System.currentTimeMillis() - startMillis;
                    statusCode = 0;
                    UacLog.info("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                            + "][respMillis:" + respMillis + "][recvMillis:" + recvMillis + "][rcode:" + statusCode
                            + "] do https post ok(" + statusLine + ")");
                }
            }
        } catch (ConnectException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            String errorMsg = e.getMessage();
            // A message containing "refused" in any case gives 3104, which stops the host loop.
            // Any other connect failure gives 3009, which triggers the proxy retry.
            if (StringUtils4.containsIgnoreCase(errorMsg, "refused")) {
                statusCode = 3104;
            } else {
                statusCode = 3009;
            }
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(ConnectException)", e);
        } catch (SocketTimeoutException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 3010;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(SocketTimeoutException)", e);
        } catch (UnknownHostException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 3007;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(UnknownHostException)", e);
        } catch (ClientProtocolException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 3004;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(ClientProtocolException )", e);
        } catch (SSLHandshakeException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            String errorMsg = e.getMessage();
            if (StringUtils4.containsIgnoreCase(errorMsg, "Unacceptable certificate")) {
                statusCode = 3101;
            } else {
                statusCode = 3102;
            }
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(SSLHandshakeException)", e);
        } catch (SSLException e) {
            // SSLPeerUnverifiedException and other non-handshake SSL failures, including hostname
            // mismatches, land here as 3103, which moves on to the next host.
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 3103;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(SSLException)", e);
        } catch (IOException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            if (StringUtils4.contains(e.getMessage(), "ECONNRESET")) {
                statusCode = 3008;
            } else {
                statusCode = 3005;
            }
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(IOException)", e);
        } catch (Exception e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            // This branch covers a failed ungzip, a null headers map and an invalid path passed to
            // HttpPost.
            statusCode = 2;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(Exception)", e);
        } catch (Throwable e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 2;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(Throwable)", e);
        }
        // Reached on every path because every Throwable is caught. respBody is non-null only when
        // the code is 0.
        result.setStatusCode(statusCode);
        result.setBody(respBody);
    }

    /**
     * Same flow and codes as doPost, except that HTTP errors are offset by 3000 and no request
     * body is sent.
     */
    private void doGet(ApnManager.ApnProxy proxy, HttpHost host, String path, Map<String, String> headers, TransportResult result) {
        byte[] respBody = null;
        int statusCode;
        boolean needUnzip = false;
        HttpClient client = null;
        if (null != proxy) {
            client = getClientForProxy(proxy);
            needUnzip = true;
        } else {
            client = getDefaultClient();
        }

        HttpGet get = null;
        long startMillis = 0;
        try {
            get = new HttpGet(path);
            get.setHeaders(toHeaders(headers));
            startMillis = System.currentTimeMillis();
            HttpResponse httpResp = client.execute(host, get);
            long respMillis = System.currentTimeMillis() - startMillis;
            startMillis = System.currentTimeMillis();
            StatusLine statusLine = httpResp.getStatusLine();
            statusCode = statusLine.getStatusCode();

            if (statusCode < 200 || statusCode >= 300) {
                // For example, 404 becomes 3404 here, where doPost would give 3504 for the same
                // status.
                statusCode += 3000;
                String errorMsg = "";
                try {
                    HttpEntity respEntity = httpResp.getEntity();
                    if (null != respEntity) {
                        errorMsg = decompressString(EntityUtils.toByteArray(respEntity));
                    }
                } catch (Throwable e) {
                    FileLogger.error("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                            + "][respMillis:" + respMillis + "][recvMillis:" + 0 + "][rcode:" + statusCode
                            + "] do https get error(error code)\n" + statusLine + "\n" + errorMsg + "\n"
                            + headersToString(httpResp) + "unzip (Throwable)" + e);
                }
                FileLogger.error("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                        + "][respMillis:" + respMillis + "][recvMillis:" + 0 + "][rcode:" + statusCode
                        + "] do https get error(error code)\n" + statusLine + "\n" + errorMsg + "\n"
                        + headersToString(httpResp));
            } else {
                HttpEntity respEntity = httpResp.getEntity();
                if (null == respEntity) {
                    statusCode = 3003;
                    FileLogger.error("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                            + "][respMillis:" + respMillis + "][recvMillis:" + 0 + "][rcode:" + statusCode
                            + "] do https get error(empty reponse)\n" + statusLine + "\n"
                            + headersToString(httpResp));
                } else {
                    // As in doPost, a failed ungzip ends the request as status 2.
                    if (needUnzip && isGzipEncoded(respEntity)) {
                        // 是压缩过的body
                        UacLog.debug("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                                + "] decompress response compressed by proxy server");
                        respBody = ungzip(EntityUtils.toByteArray(respEntity));
                    } else {
                        respBody = EntityUtils.toByteArray(respEntity);
                    }
                    long recvMillis = System.currentTimeMillis() - startMillis;
                    statusCode = 0;
                    UacLog.info("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                            + "][respMillis:" + respMillis + "][recvMillis:" + recvMillis + "][rcode:" + statusCode
                            + "] do https get ok(" + statusLine + ")");
                }
            }
        } catch (ConnectException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            // Starts at 3009 and is replaced by 3104 for a refused connection, giving the same
            // result as doPost.
            statusCode = 3009;
            String errorMsg = e.getMessage();
            if (StringUtils4.containsIgnoreCase(errorMsg, "refused")) {
                statusCode = 3104;
            }
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https get failed(ConnectException)", e);
        } catch (SocketTimeoutException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 3010;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https get failed(SocketTimeoutException)", e);
        } catch (UnknownHostException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 3007;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https get failed(UnknownHostException)", e);
        } catch (ClientProtocolException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 3004;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https get failed(ClientProtocolException )", e);
        } catch (SSLHandshakeException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            String errorMsg = e.getMessage();
            if (StringUtils4.containsIgnoreCase(errorMsg, "Unacceptable certificate")) {
                statusCode = 3101;
            } else {
                statusCode = 3102;
            }
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(SSLHandshakeException)", e);
        } catch (SSLException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            // As in doPost, a peer-verification or hostname failure gives 3103.
            statusCode = 3103;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https post failed(HTTPS_OTHER_SSLEXCEPTION)", e);
        } catch (IOException e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            if (StringUtils4.contains(e.getMessage(), "ECONNRESET")) {
                statusCode = 3008;
            } else {
                statusCode = 3005;
            }
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https get failed(IOException)", e);
        } catch (Exception e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 2;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https get failed(Exception)", e);
        } catch (Throwable e) {
            long elapsed = System.currentTimeMillis() - startMillis;
            statusCode = 2;
            FileLogger.errorWithThrowable("HTTPTransporter", "[host:" + host.getHostName() + "][url:" + path
                    + "][millis:" + elapsed + "] do https get failed(Throwable)", e);
        }
        result.setStatusCode(statusCode);
        result.setBody(respBody);
    }

    // Decompresses repeatedly until the data is no longer gzip, at most 6 times
    private String decompressString(byte[] input) {
        // Each pass decompresses the previous pass's output and stops at the first layer that does
        // not decompress, returning that layer as UTF-8 text. For example, a body gzipped twice
        // succeeds on passes 1 and 2 (unZipNum 2), fails on pass 3, and returns the text of pass
        // 2's output. A plain body returns as text with unZipNum 0.
        byte[] output = input;
        int unZipNum = 0;
        while (true) {
            byte[] tmp = null;
            String unZipStr;
            try {
                // A null result and any throwable are treated alike, as data that is no longer
                // gzip, and end the loop.
                tmp = GzipUtil.decompress(output);
                if (null != tmp) {
                    unZipNum++;
                    unZipStr = new String(tmp, "UTF-8");
                } else {
                    unZipStr = null;
                }
            } catch (UnsupportedEncodingException e) {
                UacLog.debug("HTTPTransporter", "unzip failed ignore (UnsupportedEncodingException)" + e);
                unZipStr = null;
            } catch (Throwable e) {
                UacLog.debug("HTTPTransporter", "unzip failed ignore (Throwable)" + e);
                unZipStr = null;
            }
            if (null == unZipStr) {
                try {
                    String str = new String(output, "UTF-8");
                    // Only exactly one layer goes unlogged, so both plain and multiply-compressed
                    // error bodies are logged here.
                    if (unZipNum != 1) {
                        FileLogger.error("HTTPTransporter", "unZipNum (succeed) unZipNum : " + unZipNum + " unZipStr : " + str);
                    }
                    return str;
                } catch (Throwable e) {
                    FileLogger.error("HTTPTransporter", "unzip failed(Throwable)" + e);
                    // Returns null only when turning the bytes into a String throws, leaving
                    // errorMsg null in the caller's log line.
                    return null;
                }
            }
            // After the 6th successful layer, the text is returned even if more gzip layers
            // remain.
            if (unZipNum > 5) {
                FileLogger.error("HTTPTransporter", "unZipNum > 5 (failed) unZipNum : " + unZipNum + " str : " + unZipStr);
                return unZipStr;
            }
            // output advances to the decompressed bytes, so the next pass works one layer deeper.
            output = tmp;
        }
    }
}
