/*
 * Hosts a WeakWebView that shows an article URL, with an optional native ad above it. onCreateView
 * creates the WebView, its settings and the BrowserClient. onViewCreated then reads the arguments
 * built by createArguments and loads the initial URL. BrowserClient receives page callbacks and
 * forwards them through a weak reference to showLoading, progress updates, showError, notifyTitle
 * and onLoadingFinish. Those methods switch between the progress bar, the WebView and a lazily
 * inflated error view. onDestroy detaches and destroys the WebView and releases the last loaded
 * ad.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.listener.NativeAdCallBack;
import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.R;
import com.dalrira.news.utils.WebDownloadHelper;
import com.dalrira.news.view.widget.NewsErrorView;
import com.dalrira.news.view.widget.webview.WeakWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class NewsBrowserFragment extends Fragment implements ScrollListener {

    /**
     * Created in code in initViews rather than in the layout, so it can be removed from its
     * container and destroyed in onDestroy.
     */
    private WeakWebView webView;
    private ProgressBar progressBar;
    private ViewStub errorViewStub;
    /**
     * Inflated from errorViewStub on the first error only; it stays null until then, which
     * onLoadingFinish checks before hiding it.
     */
    private NewsErrorView errorView;
    private BrowserClient browserClient;
    private TitleListener titleListener;
    private ScrollListener scrollListener;
    /**
     * Holds the most recently delivered native ad so that a newer ad or onDestroy can release it.
     */
    private NativeAdCallBack nativeAdCallBack = null;

    /**
     * url, showContentAd and identity hold the values of the latest loadUrl call; reloadUrl reuses
     * url.
     */
    private String url;
    private boolean showContentAd = false;
    private String identity = null;

    /**
     * The keys written here are the ones readArguments looks up. Pass the bundle to embed or to
     * setArguments before the fragment's view is created.
     */
    public static Bundle createArguments(String url, String title, boolean showContentAd, String identity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("contentAd", showContentAd);
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("identity", identity);
        return bundle;
    }

    private static void log(String paramString, Object... paramVarArgs) {
        Logger3.debug("NewsBrowserFragment", paramString, paramVarArgs);
    }

    /**
     * Replaces whatever fragment is in containerViewId with a new instance. commit only schedules
     * the transaction, so the view and WebView do not exist yet when this returns. loadUrl,
     * canGoBack and tryGoBack must wait until the view is created.
     */
    public static NewsBrowserFragment embed(FragmentActivity parent, int containerViewId, Bundle args) {
        NewsBrowserFragment fragment = new NewsBrowserFragment();
        fragment.setArguments(args);
        log("embed bundle =%s", new Object[]{args});
        parent.getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment).commit();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qk_news_sdk_fragment_news_browser, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Runs after onCreateView, so webView and browserClient already exist when the first URL is
     * loaded.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        loadInitialUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.webView.onPause();
    }

    /**
     * resumeTimers is called here because WebView timers are paused and resumed for every WebView
     * in the process, not per instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
        this.webView.resumeTimers();
    }

    /**
     * The WebView is detached from its parent before destroy, after JavaScript, history, child
     * views, tag and listener are cleared. Any Throwable from these calls is swallowed, so the
     * static cleanup and ad release below still run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.setTag(null);
            webView.setWebViewListener(null, WeakWebView.TARGET_DEFAULT);
            webView.destroy();
        } catch (Throwable ignored) { }

        clearBrowserFrameConfig();
        if (nativeAdCallBack != null) {
            nativeAdCallBack.destroyNativeAd();
            nativeAdCallBack = null;
        }
        log("webView destroyed", new Object[0]);
    }

    /**
     * Clears the static sConfigCallback field by reflection. Below JELLY_BEAN the field is reached
     * through the declared types of WebView's mWebViewCore and mBrowserFrame fields; on later
     * versions it is reached through the android.webkit.BrowserFrame class. If a class or field is
     * absent, the exception is ignored and nothing changes.
     */
    public void clearBrowserFrameConfig() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        try {
            Field configCallback;
            Field sConfigCallback;
            if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
                configCallback = WebView.class.getDeclaredField("mWebViewCore").getType()
                        .getDeclaredField("mBrowserFrame").getType().getDeclaredField("sConfigCallback");
                configCallback.setAccessible(true);
                configCallback.set(null, null);
            } else {
                sConfigCallback = Class.forName("android.webkit.BrowserFrame")
                        .getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * The WebView uses the activity as context and fills its container. initWebSettings runs last
     * and creates browserClient, which loadUrl and reloadUrl need.
     */
    private void initViews(View rootView) {
        ViewGroup webViewContainer = rootView.findViewById(R.id.webViewContainer);
        webView = new WeakWebView(this.getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        webViewContainer.addView(webView);
        progressBar = rootView.findViewById(R.id.progressBar);
        errorViewStub = rootView.findViewById(R.id.newsErrorViewStub);
        initAdView(rootView);
        initWebSettings();
    }

    private void initAdView(View rootView) {
        final NewsConfig adConfig = AdConfigHolder.getAdConfig();
        // The ad block is set up only when a config exists and its ad source is "reaper".
        // Otherwise the ad container views are left as the layout defines them.
        if (adConfig != null && "reaper".equals(adConfig.getAdSource())) {
            final ViewGroup adContainer = rootView.findViewById(R.id.ad_container);
            final View adContainerLayout = rootView.findViewById(R.id.ad_container_layout);
            View adCloseBtn = rootView.findViewById(R.id.ad_close_btn);
            adCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adContainerLayout.setVisibility(View.GONE);
                }
            });

            String adUnitId = "";
            // Only the first ad unit id is used. With a null or empty list, or an empty first id,
            // the method returns before any ad is requested.
            if(adConfig.getAdMids() != null && !adConfig.getAdMids().isEmpty()) {
                adUnitId = adConfig.getAdMids().get(0);
            }

            if (TextUtils.isEmpty(adUnitId)) return;
            // Maps each part of the native ad to a view id in the ad layout; the same binder is
            // later used to render the loaded ad.
            final NativeViewBinder binder = new NativeViewBinder.Builder(R.layout.qk_news_sdk_content_native_ad)
                    .setIconId(R.id.ad_icon)
                    .setIconImageId(R.id.ad_icon_image)
                    .setTitleId(R.id.ad_title)
                    .setTextId(R.id.ad_text)
                    .setChoicesIconId(R.id.ad_source)
                    .setCallToActionId(R.id.ad_call_to_action)
                    .setAdFlagId(R.id.ad_flag)
                    .build();
            ReaperManager.getInstance().loadAd(getActivity(), adUnitId, binder, new ReaperManager.ReaperAdListener() {
                @Override
                public void onAdLoadedNative(NativeAdCallBack ad) {
                    super.onAdLoadedNative(ad);
                    //清除广告资源
                    if (nativeAdCallBack != null) {
                        nativeAdCallBack.destroyNativeAd();
                    }
                    nativeAdCallBack = ad;
                    // The new ad is stored even when it is null or not loaded, so onDestroy
                    // releases whatever arrived last. The container is cleared and made visible
                    // only for a loaded ad, so otherwise the visible views stay as they were.
                    if (adContainer != null && ad != null && ad.isNativeAdLoaded()) {
                        adContainer.removeAllViews();
                        adContainerLayout.setVisibility(View.VISIBLE);
                        ad.showNativeAd(adContainer, binder);
                    }
                }
            });
        }
    }

    /**
     * Enables JavaScript, DOM storage, databases, zoom without on-screen controls, and cookies
     * including third-party ones, while file URLs may not reach other origins. Each setCacheMode
     * call overwrites the previous one, leaving LOAD_DEFAULT.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        this.browserClient = new BrowserClient(this.getActivity(), this);
        this.webView.requestFocusFromTouch();
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        // The version checks guard setters that need newer API levels. Mixed content compatibility
        // mode lets an HTTPS page load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            CookieManager.setAcceptFileSchemeCookies(true);
        }

        webView.resumeTimers();
    }

    /**
     * getArguments must be non-null, so the fragment needs a bundle such as one from
     * createArguments. Missing keys give a null url, false, and a null identity.
     */
    private void readArguments() {
        url = getArguments().getString("url");
        showContentAd = getArguments().getBoolean("contentAd", false);
        identity = getArguments().getString("identity", null);
        log("mShowContentAd: %b", new Object[] { Boolean.valueOf(showContentAd) });
    }

    private void loadInitialUrl() {
        // Without a url no page is requested until loadUrl is called from outside.
        if (url == null) return;
        loadUrl(url, showContentAd, identity);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Returns true only when the WebView had history to go back to and goBack was issued; false
     * means nothing changed.
     */
    public boolean tryGoBack() {
        log("tryGoBack", new Object[0]);
        boolean wentBack;
        if (this.canGoBack()) {
            log("goBack ", new Object[0]);
            this.webView.goBack();
            wentBack = true;
        } else {
            wentBack = false;
        }

        return wentBack;
    }

    /**
     * Clears only the in-memory resource cache, because the false argument keeps disk files. The
     * identity is handed to browserClient before it is registered with the chosen target, so
     * callbacks for this load already see it.
     */
    public void loadUrl(String url, boolean showContentAd, String identity) {
        log("on loadUrl url=%s, showContentAd=%b", url, showContentAd);
        this.url = url;
        this.showContentAd = showContentAd;
        this.identity = identity;
        this.webView.clearCache(false);
        this.browserClient.setIdentity(this.identity);
        boolean isQihooUrl = isQihooUrl(url);
        int target=WeakWebView.TARGET_DEFAULT;
        if(isQihooUrl) {
            target=WeakWebView.TARGET_QIHOO;
        }
        this.webView.setWebViewListener(this.browserClient, target);
        this.webView.loadUrl(url);
    }

    private boolean isQihooUrl(String url) {
        String pattern = "^(((http|https):[/]{2})?)(sh.qihoo.com)[^\\s]+";
        return Pattern.compile(pattern).matcher(url).matches();
    }

    /**
     * Re-registers the listener with a target chosen for the stored url and reloads. Unlike
     * loadUrl, it does not clear the cache or change the identity.
     */
    private void reloadUrl() {
        log("on reloadUrl url=%s", new Object[]{this.url});
        boolean isQihooUrl = isQihooUrl(this.url);
        int target=WeakWebView.TARGET_DEFAULT;
        if(isQihooUrl) {
            target=WeakWebView.TARGET_QIHOO;
        }
        this.webView.setWebViewListener(this.browserClient, target);
        this.webView.reload();
    }

    /**
     * Makes the WebView visible again even after showError hid it. The error view, if any, stays
     * until onLoadingFinish reports success.
     */
    public void showLoading() {
        WebDownloadHelper.tryRequestConfig(getContext());
        this.progressBar.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.VISIBLE);
    }

    /**
     * On failure nothing changes here, so whatever showError set, if it ran, remains on screen.
     */
    public void onLoadingFinish(boolean success) {
        log("onLoadingFinish success=%s", new Object[]{success});
        if (success) {
            this.progressBar.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
            if (this.errorView != null) {
                this.errorView.gone();
            }
        }
    }

    public NewsBrowserFragment setTitleListener(NewsBrowserFragment.TitleListener listener) {
        titleListener = listener;
        return this;
    }

    /**
     * Called from BrowserClient.onTitleReceived; titles are dropped while no listener is set.
     */
    public void notifyTitle(String title) {
        if (titleListener != null) {
            titleListener.onTitleReceived(title);
        }
    }
    /**
     * Hides the progress bar and makes the WebView invisible while keeping its layout space. The
     * error view is inflated once, with its retry wired to reloadUrl. A network error code shows
     * the bad-network message only when the device reports no connection, and the bad-request one
     * otherwise. The unknown code and lastErrorCode also show bad request. Other codes hide the
     * WebView without calling either show method.
     */
    public void showError(int errorCode) {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        if (errorView == null) {
            errorView = (NewsErrorView)errorViewStub.inflate();
            errorView.setOnRetryClickListener(new NewsErrorView.OnRetryClickListener() {
                @Override
                public void onRetry() {
                    NewsBrowserFragment.log("on retry Click", new Object[0]);
                    NewsBrowserFragment.this.retry();
                }
            });
        }

        if (errorCode == BrowserClient.errorCodeNetwork) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                errorView.showBadRequestError();
            } else {
                errorView.showBadNetError();
            }
        }

        if (errorCode == BrowserClient.errorCodeUnknown || errorCode == BrowserClient.lastErrorCode) {
            errorView.showBadRequestError();
        }

    }

    public void retry() {
        log("onRetry", new Object[0]);
        reloadUrl();
    }

    /**
     * Relays scroll positions coming from BrowserClient to scrollListener when one is set.
     */
    @Override
    public void onScrolled(int left, int top, int oldLeft, int oldTop) {
        if(scrollListener != null) {
            scrollListener.onScrolled(left, top, oldLeft, oldTop);
        }
    }

    /**
     * Receives the WeakWebView callbacks and reaches the fragment only through a weak reference,
     * so each callback does nothing once the fragment has been collected.
     */
    class BrowserClient extends WeakWebViewListener implements ScrollListener {
        WeakReference<NewsBrowserFragment> activityRef;

        BrowserClient(Activity activity, NewsBrowserFragment fragment) {
            super(activity);
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrolled(int left, int top, int oldLeft, int oldTop) {
            NewsBrowserFragment fragment = this.activityRef.get();
            if (fragment != null) {
                fragment.onScrolled(left, top, oldLeft, oldTop);
            }
            // The fragment is notified before the superclass handler runs.
            super.onScrolled(left, top, oldLeft, oldTop);
        }

        @Override
        public void onStart() {
            NewsBrowserFragment fragment = this.activityRef.get();
            if (fragment != null) {
                fragment.showLoading();
            }

        }

        @Override
        public void onProgress(int progress) {
            NewsBrowserFragment fragment = this.activityRef.get();
            if (fragment != null) {
                // Progress values go straight to the bar; showLoading, onLoadingFinish and
                // showError control whether the bar is visible.
                fragment.progressBar.setProgress(progress);
            }

        }

        @Override
        public void onError(int code, String failingUrl) {
            this.logDebug("onError code=%d,url=%s", new Object[]{code, failingUrl});
            NewsBrowserFragment fragment = this.activityRef.get();
            if (fragment != null) {
                fragment.showError(code);
            }

        }

        @Override
        public void onTitleReceived(String title) {
            NewsBrowserFragment fragment = this.activityRef.get();
            if (fragment != null) {
                fragment.notifyTitle(title);
            }

        }

        @Override
        public void onFinish(boolean success) {
            NewsBrowserFragment fragment = this.activityRef.get();
            if (fragment != null) {
                fragment.onLoadingFinish(success);
            }

        }
    }

    public interface TitleListener {
        void onTitleReceived(String title);
    }
}
