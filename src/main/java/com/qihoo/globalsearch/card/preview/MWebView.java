/*
 * Wraps a configured WebView that loads one preview page at a time and reports the outcome to a
 * caller. loadUrl wraps the caller's LoadCallback so that every result is posted on the main
 * thread, clears the previous page, then loads the new URL. The WebViewClient turns page events
 * into onLoadFinished or onLoadError through the shared errorOccurred flag. The page talks back
 * through console messages that carry a marker prefix, which can set the height passed to the
 * SizeChangeListener or open a URL, and through JS prompts handled by the bridge. Link clicks
 * never navigate inside the view; they are handed to other apps.
 */
package com.qihoo.globalsearch.card.preview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qihoo.globalsearch.R;
import com.qihoo.globalsearch.utils.js.InjectJsInterface;
import com.qihoo.globalsearch.view.common.QihooWebview;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLauncher;
import unnamed.ClickTracker;
import unnamed.DeviceUtils2;
import unnamed.GlobalSearchConstants;
import unnamed.GlobalSearchSdk;
import unnamed.JsBridge;
import unnamed.JsScripts;
import unnamed.LocationUtils;
import unnamed.LogUtil;
import unnamed.Preconditions2;
import unnamed.UrlInterceptor;
import unnamed.UrlUtils;

public class MWebView extends FrameLayout {
  private static final String TAG = "MWebView";
  private QihooWebview webView;
  private LoadCallback  callback;
  /**
   * Set in onPageStarted; onPageFinished subtracts it from the current time to report the load
   * time in milliseconds.
   */
  private long          loadStartTime;
  /**
   * Height in dp that is reported on finish; page setHeight messages set it, resetHeight sets it
   * to 350, and it becomes 350 at finish when it is still zero or below.
   */
  private int viewHeight;
  private SizeChangeListener sizeChangeListener;
  /**
   * Set true on a clean finish and false on any load error.
   */
  private boolean loaded = false;
  /**
   * Set by either onReceivedError overload; onPageFinished reads it to choose error over success
   * and then clears it, so one failed page does not mark the next one as failed.
   */
  private boolean errorOccurred = false;
  public WebView getWebview() {
    return webView;
  }

  public MWebView(Context context) {
    super(context);
    initView();
  }

  public MWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public MWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public MWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initView();
  }

  /**
   * Runs once from initView before the clients are set. It enables JavaScript, which the injected
   * scripts and the console-message commands rely on, turns zoom off, and keeps file URLs from
   * reading other files or origins.
   */
  private void configureSettings() {
    WebSettings settings = webView.getSettings();
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setJavaScriptEnabled(true);
    settings.setAppCacheEnabled(true);
    settings.setBuiltInZoomControls(false);
    settings.setSupportZoom(false);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    settings.setUseWideViewPort(true);
    settings.setDomStorageEnabled(true);
    settings.setPluginState(WebSettings.PluginState.ON);
    settings.setAllowFileAccess(true);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setNeedInitialFocus(false);
    settings.setLoadWithOverviewMode(true);
    updateUserAgent();
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setAllowUniversalAccessFromFileURLs(false);

    settings.setDatabaseEnabled(true);
    settings.setGeolocationDatabasePath(GlobalSearchConstants.DB_DIRECTORY);
    setScrollbarFadingEnabled(true);
    setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setMapTrackballToArrowKeys(false);
  }

  private void updateUserAgent() {
    WebSettings settings = webView.getSettings();
    // Appends a fixed token and the device info to the WebView's default agent; because it appends
    // to the current string, a second call would add the suffix again.
    settings.setUserAgentString(settings.getUserAgentString() + " PICASSO@360 mso_app (" + DeviceUtils2.getDeviceInfo() + ")");
  }

  /**
   * Returns true when the URL was handled outside the view: as an app link, as a market link, or
   * as a mailto, geo or tel URI opened with ACTION_VIEW. The checks run in that order and stop at
   * the first match; false means nothing claimed the URL.
   */
  public static boolean shouldInterceptWebUrl(String url, WebView view) {
    if (UrlInterceptor.interceptAppLink(view.getContext(), url)) {
      return true;
    }
    if (UrlInterceptor.interceptMarketLink(view.getContext(), url)) {
      return true;
    }
    if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      view.getContext().startActivity(intent);
      return true;
    }
    return false;
  }

  private void initView() {
    inflate(getContext(), R.layout.g_view_web, this);
    setForegroundGravity(Gravity.CENTER);
    webView = (QihooWebview) findViewById(R.id.web_view);
    configureSettings();

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.info(TAG, "shouldOverrideUrlLoading =%s", url);
        try {
          // Every URL ends with true: intercepted ones are already handled, the rest go to a
          // browsable ACTION_VIEW in a new task, and if starting that fails the error is only
          // logged, so the WebView itself never follows the link.
          if (shouldInterceptWebUrl(url, view)) {
            return true;
          }
          Intent intent2mymobile = new Intent(Intent.ACTION_VIEW);
          // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity.
          intent2mymobile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent2mymobile.addCategory(Intent.CATEGORY_BROWSABLE);
          intent2mymobile.setData(Uri.parse(url));
          getContext().startActivity(intent2mymobile);
        } catch (Exception e) {
          LogUtil.error(TAG, "shouldOverrideUrlLoading------>", e);
        }
        return true;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The primary script is loaded at page start, on each resource, when the title arrives and
        // again at finish, so it is applied again as the page changes.
        view.loadUrl(JsScripts.SCRIPT_PRIMARY);
        super.onPageStarted(view, url, favicon);
        // The timestamp is taken after the super call; the finish handler measures the load time
        // from here.
        loadStartTime = System.currentTimeMillis();
        LocationUtils.update(GlobalSearchSdk.getInstance().location);
        InjectJsInterface.injectAll(getContext(), MWebView.this);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        view.loadUrl(JsScripts.SCRIPT_PRIMARY);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Both error overloads record a failure the same way; the later onPageFinished turns it
        // into onLoadError.
        errorOccurred = true;
        loaded = false;
        LogUtil.info(TAG, "onReceivedError request =%s, error code =%s, description =%s", failingUrl, errorCode, description);
      }

      @Override
      @TargetApi(Build.VERSION_CODES.M)
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        errorOccurred = true;
        loaded = false;
        LogUtil.info(TAG, "onReceivedError request =%s, error code =%s, description =%s", request.getUrl(), error.getErrorCode(), error.getDescription());
      }

      @Override
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      public void onReceivedHttpError(WebView view,
                                      WebResourceRequest request,
                                      WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // HTTP error statuses are only logged, so a 404 page still counts as a successful load.
        LogUtil.info(TAG, "onReceivedHttpError,request =%s, error code =%s", request.getUrl(), errorResponse.getStatusCode());
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // After onDestroy has nulled webView, a late finish event is dropped without any callback.
        if (webView == null) {
          LogUtil.info(TAG, "onPageFinished qihooWebview = null");
          return;
        }

        if (!errorOccurred) {
          loaded = true;
          // A page that never sent a positive setHeight finishes with a height of 350.
          if (viewHeight <= 0) {
            viewHeight = 350;
          }
          // callback is the MainThreadCallback set in loadUrl, so the caller receives this on the
          // main thread; width is the WebView's current width and height is viewHeight.
          callback.onLoadFinished(view.getWidth(), viewHeight);
          webView.setVisibility(View.VISIBLE);
          LogUtil.info(TAG, "onPageFinished =%s", url);
          LocationUtils.update(GlobalSearchSdk.getInstance().location);
          HashMap<String, String > value = new HashMap<>();
          // The load time is sent as a decimal string; a start at 1000 and a finish at 1350 give
          // "350".
          value.put(GlobalSearchConstants.SEARCH_ONEBOX_LOAD_TIME,"" + (System.currentTimeMillis() - loadStartTime));
          ClickTracker.trackWebLoaded(value);
          view.loadUrl(JsScripts.SCRIPT_PRIMARY);
          view.loadUrl(JsScripts.SCRIPT_SECONDARY);
        } else {
          // Clearing the flag here lets the next page start without an error recorded.
          errorOccurred = false;
          callback.onLoadError(new IllegalStateException("Uri Load Failed"));
        }
      }

    });

    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String msg = consoleMessage.message();
        LogUtil.info(TAG, "onConsoleMessage =%s", msg);
        // Only messages that start with search360Res: are treated as commands; all others are just
        // logged and passed to the default handler.
        if (!TextUtils.isEmpty(msg) && msg.startsWith("search360Res:")) {
          // Strip the "search360Res:" prefix, the rest is a JSON command
          msg = msg.substring(13);
          // A bare prefix with nothing after it hides the WebView.
          if (TextUtils.isEmpty(msg)) {
            webView.setVisibility(View.GONE);
          } else {
            try {
              JSONObject jsonObject = new JSONObject(msg);
              // getString throws when type is missing; that lands in the JSONException catch
              // below, where it is only printed.
              String type = jsonObject.getString("type");
              if (TextUtils.isEmpty(type)) {
                return super.onConsoleMessage(consoleMessage);
              }
              if (type.equals("setHeight")) {
                // setHeight adds 10 to a positive data value, so data 240 gives a viewHeight of
                // 250; zero or a negative value keeps the old height but still notifies the
                // listener with it.
                int height = jsonObject.getInt("data");
                if (height > 0) {
                  viewHeight = 10 + height;
                  LogUtil.info(TAG, "viewHeight = %s", viewHeight);
                }
                if (sizeChangeListener != null) {
                  sizeChangeListener.onHeightChanged(viewHeight);
                }
              } else if (type.equals("openWebView")) {
                ClickTracker.trackWebOpen();
                // openWebView opens the given url through the web-search launcher instead of
                // loading it in this view.
                String url = jsonObject.getString("url");
                AppLauncher.openWebSearch(getContext().getApplicationContext(), url);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
        return super.onConsoleMessage(consoleMessage);
      }

      @Override
      public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (view != null) {
          // The bridge sees the prompt first; if it declines, the default prompt handling runs.
          if (JsBridge.getInstance().handleJsPrompt(view, url, message, defaultValue, result)) {
            return true;
          }
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
      }

      @Override
      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Every origin gets geolocation denied, with that answer retained, before the default
        // handler runs.
        callback.invoke(origin, false, true);
        super.onGeolocationPermissionsShowPrompt(origin, callback);
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        webView.loadUrl(JsScripts.SCRIPT_PRIMARY);
      }
    });
    setDrawingCacheEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // From API 11 on, this wrapper is drawn with a software layer.
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }

  @SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
  public void addJavascriptInterface(Object object, String name) {
    try {
      JsBridge.getInstance().addJsInterface(webView, object, name);
    } catch (Exception e) {
      // registration failures are ignored
    } catch (Error error) {
      // registration failures are ignored
    }
  }

  @Override
  public void scrollTo(int x, int y) {
    // Ignores the requested offset and keeps this wrapper's own scroll position at the origin.
    super.scrollTo(0, 0);
  }

  public void resetHeight() {
    // Restores the same 350 fallback used at finish; WebViewCard calls it from its onLoadStart.
    viewHeight = 350;
  }

  /**
   * The callback must be non-null; it is wrapped before use, so the start, finish and error
   * results all arrive through the main-thread handler.
   */
  public void loadUrl(final String url, LoadCallback callback) {
    Preconditions2.checkNotNull(callback);

    this.callback = new MainThreadCallback(webView, callback);
    this.callback.onLoadStart();
    // The previous page's history and cache are cleared and about:blank is loaded before the new
    // URL is requested.
    resetWebState();
    // An empty or invalid URL is reported through onLoadError, with the bad URL appended to the
    // message, and nothing is loaded.
    if (!TextUtils.isEmpty(url) && UrlUtils.isValid(url)) {
      webView.loadUrl(url);
      LogUtil.info(TAG, "start load data =%s, time =%s", url, System.currentTimeMillis());
    } else {
      this.callback.onLoadError(new IllegalStateException("illegal url =%s" + url));
    }
  }

  private void resetWebState() {
    webView.clearHistory();
    webView.stopLoading();
    webView.clearCache(true);
    webView.loadUrl("about:blank");
  }

  /**
   * Detaches the children, releases the shared bridge, then tears down the WebView and nulls it;
   * onPageFinished then sees null and returns early.
   */
  public void onDestroy() {
    removeAllViews();
    JsBridge.getInstance().release();
    if (webView != null) {
      webView.removeAllViews();
      webView.clearHistory();
      webView.clearCache(true);
      webView.loadUrl("about:blank");
      webView.freeMemory();
      webView.pauseTimers();
      webView.destroy();
      webView = null;
    }
  }

  public void setOnSizeChangeListener(SizeChangeListener listener) {
    this.sizeChangeListener = listener;
  }

  public interface LoadCallback {
    void onLoadStart();

    void onLoadFinished(int width, int height);

    void onLoadError(Exception e);
  }

  // Forwards every callback to the main thread
  static class MainThreadCallback implements LoadCallback {

    private LoadCallback delegate;
    private Handler      handler;

    public MainThreadCallback(View view, LoadCallback callback) {
      this.delegate = callback;
      // The handler is bound to the main looper of the view's context, so every post runs on the
      // main thread wherever the call came from.
      this.handler = new Handler(view.getContext().getMainLooper());
    }

    @Override
    public void onLoadStart() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.onLoadStart();
        }
      });
    }

    @Override
    public void onLoadFinished(final int w, final int h) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.onLoadFinished(w, h);
        }
      });
    }

    @Override
    public void onLoadError(final Exception e) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          delegate.onLoadError(e);
        }
      });
    }
  }

  /**
   * Notified on each setHeight message, with the height in the same units as viewHeight.
   */
  public interface SizeChangeListener {
    void onHeightChanged(int height);
  }
}
