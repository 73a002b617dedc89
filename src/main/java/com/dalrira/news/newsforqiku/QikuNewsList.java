/*
 * Wraps a NewsListView so it can be driven through the FeedView calls. matches stores the
 * NewsConfig, and load builds the view once from that config's context and makes it the only
 * full-size child of the given container. Whichever of load, show, release or log first finds the
 * view built, once show or release has set a flag (log and show need no flag), fires a single
 * loadNews, which also supplies the NewsProvider. show and hide forward enter and leave to that
 * provider, release and refresh forward onStart and onStop, and attach tears it all down. log
 * switches layout modes or refreshes, reporting refresh results through the LogPrinter.
 */
package com.dalrira.news.newsforqiku;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.news.model.FeedData;
import com.dalrira.news.provider.NewsProvider;
import com.dalrira.news.view.NewsListView;

import java.util.List;

import unnamed.FeedView;
import unnamed.LoadCallback;
import unnamed.LogPrinter;
import unnamed.Logger3;
import unnamed.NewsConfig;

public class QikuNewsList implements FeedView {

    /**
     * Set only when matches returns true; load and ensureNewsLoaded dereference it, so matches
     * must succeed before either runs.
     */
    private NewsConfig config;

    private NewsListView newsListView;
    private NewsProvider newsProvider;

    /**
     * Guards the single loadNews call in ensureNewsLoaded.
     */
    private boolean newsLoaded = false;
    /**
     * entered is set by show and started by release; either one lets load start loading right
     * after attaching the view.
     */
    private boolean entered = false;
    private boolean started = false;

    /**
     * Receives refresh outcomes from refreshNews, so it must be set before a refresh event
     * completes.
     */
    private LogPrinter callback;

    @Override
    public boolean matches(Object config) {
        // Any other object leaves the stored config untouched and returns false.
        if (config instanceof NewsConfig) {
            this.config = (NewsConfig) config;
            return true;
        }
        return false;
    }

    @Override
    public void bindContext(Context context) {

    }

    @Override
    public void load(Context context, Activity activity, View container, int type, boolean title) {
        Logger3.debug("QikuNewsList", "fillNewsList");
        ViewGroup vg = (ViewGroup) container;
        if (vg == null) {
            return;
        }
        // The view is built once and reused by later load calls; if construction throws, the field
        // stays null and the next load tries again.
        if (newsListView == null) {
            try {
                newsListView = new NewsListView(config.getContext());
                newsListView.setReleaseOnDetach(false);
                // With title true the view keeps its default mode and tab visibility.
                if (!title) {
                    // simple mode without tabs
                    newsListView.setMode(NewsListView.MODE_COLLAPSE);
                    newsListView.setTabVisibility(false);
                }
            } catch (Exception e) {
                Logger3.error("QikuNewsList", "fillNewsList failed e=%s", e);
                e.printStackTrace();
            }
        }
        if (newsListView != null) {
            // Removing all children also detaches the list when it already sits in this container,
            // so addView does not meet a view that still has this parent.
            if (vg.getChildCount() > 0) {
                vg.removeAllViews();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            vg.addView(newsListView, layoutParams);
        }
        // Before show or release, load only attaches the view and fetches nothing.
        if (entered | started) {
            ensureNewsLoaded();
        }
    }

    @Override
    public void setLogPrinter(LogPrinter callback) {
        this.callback = callback;
    }

    /**
     * Double-checked: the outer test skips the lock once loaded, and the inner test under the lock
     * keeps loadNews to one run; with no view yet it returns without setting the flag, so a later
     * call can still load. The provider is read only after loadNews because it comes from the
     * view.
     */
    private void ensureNewsLoaded() {
        if (newsListView == null) {
            return;
        }
        if (!newsLoaded) {
            synchronized (this) {
                if (!newsLoaded) {
                    newsLoaded = true;
                    newsListView.loadNews(config);
                    newsProvider = newsListView.getNewsProvider();
                }
            }
        }
    }

    @Override
    public void log(int event, Object... extras) {
        Logger3.debug("QikuNewsList", "receiveEvent event=%d, config=%s", event, extras);
        if (newsListView == null) {
            return;
        }
        // Every event first makes sure news is loaded, so even a mode change triggers the initial
        // load.
        ensureNewsLoaded();
        // Codes: 1 expands with tabs, 2 collapses without tabs and scrolls to top, 3 refreshes;
        // any other code only causes the load above.
        switch (event) {
            case 1: {
                // full mode with tabs
                newsListView.setMode(NewsListView.MODE_EXPAND);
                newsListView.setTabVisibility(true);
            }
            break;
            case 2: {
                newsListView.setMode(NewsListView.MODE_COLLAPSE);
                newsListView.setTabVisibility(false);
                newsListView.scrollToTop();
            }
            break;
            case 3: {
                boolean isAuto = false;
                if (extras.length >= 1) {
                    // extras[0] must be a Boolean when present; with no extras the refresh counts
                    // as not automatic.
                    isAuto = (Boolean) extras[0];
                }
                refreshNews(isAuto);
            }
            break;
            default:
                break;
        }
    }

    private void refreshNews(boolean isAuto) {
        Logger3.debug("QikuNewsList", "refreshNews");

        // Success scrolls to top and reports (3, 200, size), e.g. ten items gives (3, 200, 10);
        // failure reports (4, errorCode, 0).
        newsListView.loadData(1, isAuto, new LoadCallback<List<FeedData>>() {
            @Override
            public void onSuccess(List<FeedData> response) {
                int size = NewsProvider.getNewsSize(response);
                Logger3.debug("QikuNewsList", "refreshNews onResponse size=%d", size);
                newsListView.scrollToTop();
                callback.log(3, 200, size);
            }

            @Override
            public void onError(int errorCode, String msg) {
                Logger3.debug("QikuNewsList", "refreshNews onResponse code=%d, msg=%s", errorCode, msg);
                callback.log(4, errorCode, 0);
            }
        });
    }

    @Override
    public void attach(Activity activity) {
        Logger3.debug("QikuNewsList", "destroy");
        // Clearing both flags means a later load attaches the view without asking ensureNewsLoaded
        // to load.
        entered = false;
        started = false;
        if (newsProvider != null) {
            newsProvider.destroy();
        }
        if (newsListView != null) {
            newsListView.release();
        }
    }

    @Override
    public void show() {
        Logger3.debug("QikuNewsList", "enter");
        entered = true;
        // The provider exists only after loading, so enter is forwarded only once ensureNewsLoaded
        // has succeeded.
        ensureNewsLoaded();
        if (newsProvider != null) {
            newsProvider.enter();
        }
    }

    @Override
    public void hide() {
        Logger3.debug("QikuNewsList", "leave");
        entered = false;
        if (newsProvider != null) {
            newsProvider.leave();
        }
    }

    @Override
    public void release() {
        Logger3.debug("QikuNewsList", "start");
        started = true;
        ensureNewsLoaded();
        if (newsProvider != null) {
            newsProvider.onStart();
        }
    }

    @Override
    public void refresh() {
        Logger3.debug("QikuNewsList", "stop");
        if (newsProvider != null) {
            newsProvider.onStop();
        }
    }

    @Override
    public boolean isReady() {
        // True only when the view exists and can still scroll upward.
        return newsListView != null && newsListView.canScrollUp();
    }

}
