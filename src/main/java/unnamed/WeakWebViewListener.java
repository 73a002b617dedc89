/*
 * Adapts WebView events into a simple page-load lifecycle for subclasses, which implement onStart,
 * onProgress, onError, onTitleReceived and onFinish. It hands out a WebViewClient, a
 * DownloadListener and lazily created chrome clients. Client callbacks go through callbackTarget
 * to overridable hooks, each wrapped so an exception is only printed. A LoadState records the URL
 * of the current load, decides when onStart fires, marks the load failed when an error names the
 * same URL, and reports success or failure when that URL finishes. URLs that WebView should not
 * load itself, such as tel:, mailto: or intent-scheme links, are handed to other activities.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrira.news.utils.WebDownloadHelper;

import java.net.URISyntaxException;
import java.util.List;

public abstract class WeakWebViewListener {

    /**
     * Each override forwards to callbackTarget, which the constructor assigns, so these forwarders
     * work once construction completes.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            try {
                callbackTarget.onLoadStarted(view, url, favicon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onPageFinished(WebView view, String url) {
            try {
                callbackTarget.onLoadFinished(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            try {
                callbackTarget.onLoadError(view, request, error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                callbackTarget.onLegacyError(view, errorCode, description, failingUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            try {
                callbackTarget.onLoadHttpError(view, request, errorResponse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Starts a forced load for the URL, then decides navigation; on an exception, false
            // lets WebView load the URL itself.
            try {
                callbackTarget.onShouldOverrideUrl(view, request);

                return handleUrlLoading(view, request.getUrl().toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        // Pre-API-21 form with the same flow, using the URL string.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                callbackTarget.onShouldOverrideUrlLoading(view, url);

                return handleUrlLoading(view, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                // Defers to the default; an exception yields null, which also lets WebView fetch
                // the resource normally.
                return super.shouldInterceptRequest(view, request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    };

    private DownloadListener downloadListener = new DownloadListener() {

        // Tries the two WebDownloadHelper paths in order and stops at the first that returns true;
        // otherwise hands the URL to any app that views it. The do/while(false) runs once and
        // return exits early.
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                    long contentLength) {
            do {
                if (WebDownloadHelper.tryDownload(context, url, identity)) {
                    logInfo("onDownloadStart. url: %s", url);
                    return;
                }
                if (WebDownloadHelper.tryQihooDownload(context, url, identity)) {
                    logInfo("onQihooDownloadStart. url: %s", url);
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);
        }

    };

    /**
     * Passed to the download helpers; null until setIdentity is called.
     */
    private String identity;

    private Context context;

    private Activity activity;

    /**
     * Always this instance; the anonymous clients and the chrome clients dispatch through it.
     */
    private WeakWebViewListener callbackTarget;

    private LoadState loadState;

    public WeakWebViewListener(Activity activity) {
        this.activity = activity;
        this.context = activity;

        callbackTarget = this;

        loadState = new LoadState();
    }

    public void setIdentity(String identity) {
        logInfo("setIdentity. identity: %s", identity);

        this.identity = identity;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    private WebChromeClient chromeClient;

    public WebChromeClient getChromeClient() {
        if (null == chromeClient) {
            // Created on first use and reused afterwards.
            chromeClient = new DefaultChromeClient(activity, callbackTarget);
        }
        return chromeClient;
    }

    private WebChromeClient progressChromeClient;

    /**
     * The webview argument is used only on the first call; later calls return the cached client
     * whatever view is passed.
     */
    public WebChromeClient getProgressChromeClient(WebView webview) {
        if (null == progressChromeClient) {
            progressChromeClient = new AdHijackWebChromeClient(activity, callbackTarget, webview);
        }
        return progressChromeClient;
    }

    /**
     * Returns true when WebView must not load the URL. Empty URLs are blocked; http, https and
     * file: URLs return false so WebView loads them; anything else is offered to other activities
     * and then reported finished.
     */
    private boolean handleUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        if (URLUtil.isNetworkUrl(url)) {
            return false;
        }

        if (url.startsWith("file:"))
            return false;

        Intent intent = null;

        // Phone, mail and geo-query links open with ACTION_VIEW; intent is assigned before
        // startActivity, so even a failed launch skips the intent-scheme path below.
        if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                logDebug("ActivityNotFoundException: " + e.getLocalizedMessage());
            }

        }

        if (intent == null) {
            try {
                // Parses the URL as an intent-scheme URI and launches it only if some activity
                // resolves it.
                final Intent intent2 = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                final List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(intent2,
                        PackageManager.GET_RESOLVED_FILTER);

                if (!resInfos.isEmpty()) {
                    intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing component and selector and adding BROWSABLE limits the launch to
                    // activities that accept browsable intents, not a component named in the URL.
                    intent2.setComponent(null);
                    intent2.setSelector(null);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // EXTRA_APPLICATION_ID tells the receiving app which package sent the intent.
                    intent2.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                    context.startActivity(intent2);
                }

            } catch (final URISyntaxException e) {
                logDebug("URISyntaxException: " + e.getLocalizedMessage());
            } catch (final ActivityNotFoundException e) {
                logDebug("ActivityNotFoundException: " + e.getLocalizedMessage());
            }
        }

        do {
            try {
                // Closes the load that onShouldOverrideUrl started, since WebView will not load
                // this URL; e.g. a tel: link reports onFinish(true) unless an error for it
                // arrived.
                onLoadFinished(view, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);

        return true;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void onProgressChanged(WebView webview, int newProgress) {
        logInfo("onProgressChanged: newProgress =" + newProgress);

        onProgress(newProgress);
    }

    public void onReceivedTitle(WebView webview, String title) {
        onTitleReceived(title);
    }


    public void onLoadStarted(WebView view, String url, Bitmap favicon) {
        startLoad(url, false);
    }

    public void onLoadFinished(WebView view, String url) {
        finishLoad(url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onLoadError(WebView view, WebResourceRequest request, WebResourceError error) {
        // WebResourceError.getErrorCode needs API 23; earlier versions pass 0, which maps to
        // errorCodeUnknown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handleError(error.getErrorCode(), request.getUrl().toString());
        } else {
            handleError(0, request.getUrl().toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onLoadHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        // HTTP status codes such as 404 match none of the network error constants, so they are
        // reported as errorCodeUnknown.
        handleError(response.getStatusCode(), request.getUrl().toString());
    }

    public void onLegacyError(WebView view, int errorCode, String description, String failingUrl) {
        handleError(errorCode, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onShouldOverrideUrl(WebView view, WebResourceRequest request) {
        logInfo("shouldOverrideUrlLoading: url=" + request.getUrl().toString());

        // forceReload true restarts tracking on every navigation, even while another load is
        // running, and triggers onStart.
        startLoad(request.getUrl().toString(), true);
    }


    public void onShouldOverrideUrlLoading(WebView view, String url) {
        logInfo("shouldOverrideUrlLoading: url= " + url);

        startLoad(url, true);
    }

    /**
     * Fires onStart only when LoadState accepts a new load; e.g. after an override starts URL A,
     * the onPageStarted for A is ignored because a load has started and the start is not forced.
     */
    private void startLoad(String url, boolean forceReload) {
        {
            boolean resume = loadState.tryStart(url, forceReload);
            if (resume) {
                logInfo("onStart url=%s", url);
                onStart();
            }
        }
    }

    private void handleError(int errorCode, String url) {
        // Errors for other URLs, such as subresources, are ignored; a match also marks the load
        // failed.
        if (loadState.matchFailedUrl(url)) {
            logInfo("onError code=%d", errorCode);

            int error = WeakWebViewListener.errorCodeUnknown;

            // Host lookup, proxy authentication, connect, I/O and timeout errors become
            // errorCodeNetwork; all other codes become errorCodeUnknown.
            switch (errorCode) {
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_TIMEOUT:
                    error = errorCodeNetwork;
                    break;
                default:
                    error = errorCodeUnknown;
                    break;
            }

            onError(error, url);
        }
    }

    private void finishLoad(String url) {
        // Only the tracked URL of a started load reports; success is false when a matching error
        // was recorded.
        if (loadState.isCurrentUrl(url)) {
            boolean success = !loadState.finished;
            logInfo("onFinish success=" + success);

            onFinish(success);
        }
    }

    /**
     * Clears tracking so the next onPageStarted begins a new load even without forceReload.
     */
    public void resetState() {
        loadState.reset();
    }

    /**
     * Tracks one load at a time; finished here means a matching error was seen, not that the page
     * finished.
     */
    static class LoadState {
        private boolean started;
        private boolean finished;
        private String url;

        private LoadState() {
            started = false;
            finished = false;
        }

        public void reset() {
            finished = false;
            started = false;
            url = null;
        }

        /**
         * Returns true when a new load begins: always when forced, otherwise only if none has
         * started since the last reset; starting clears the failure mark.
         */
        synchronized public boolean tryStart(String newUrl, boolean forceReload) {
            boolean resume;
            if (started && !forceReload) {
                resume = false;
            } else {
                started = true;
                finished = false;
                url = newUrl;
                resume = true;
            }
            return resume;
        }

        synchronized public boolean matchFailedUrl(String failedUrl) {
            boolean matched = TextUtils.equals(failedUrl, url);
            // The failure mark stays set until the next start or reset.
            finished |= matched;
            return matched;
        }

        synchronized public boolean isCurrentUrl(String url) {
            // Returns false before any load has started, even when both URLs are null.
            return started && TextUtils.equals(url, this.url);
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

    }

    public abstract void onStart();

    public abstract void onProgress(int newProgress);

    public abstract void onError(int errorCode, String url);

    public abstract void onTitleReceived(String title);

    public abstract void onFinish(boolean success);

    /**
     * Values passed to onError: -1 for unknown failures, -2 for network failures.
     */
    public static int errorCodeUnknown = -1;
    public static int errorCodeNetwork = -2;

    /**
     * Both helpers pass the message and args to Logger3 under a fixed tag.
     */
    public static void logInfo(String message, Object... args) {
        Logger3.info("WeakWebViewListener", message, args);
    }

    public static void logDebug(String message, Object... args) {
        Logger3.debug("WeakWebViewListener", message, args);
    }

    public static int lastErrorCode = 0;
}
