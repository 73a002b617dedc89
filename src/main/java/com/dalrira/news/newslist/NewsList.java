package com.dalrira.news.newslist;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import unnamed.FeedView;
import unnamed.LogPrinter;

/**
 * A news implementation under its own method names. NewsListAdapter drives every implementation
 * as a FeedView, so each FeedView call is handed to the matching method here.
 */
public interface NewsList extends FeedView {
    boolean setConfig(Object config);

    void init(Context context);

    void setCallback(NewsListCallback callback);

    void fillNewsList(Context context, Activity activity, View containerView, int event, boolean trans);

    void receiveEvent(int event, Object... data);

    void destroy(Activity activity);

    void enter();

    void leave();

    void onPause();

    void onResume();

    default boolean matches(Object config) {
        return setConfig(config);
    }

    default void bindContext(Context context) {
        init(context);
    }

    default void setLogPrinter(final LogPrinter printer) {
        setCallback(printer::log);
    }

    default void load(Context context, Activity activity, View containerView, int event, boolean trans) {
        fillNewsList(context, activity, containerView, event, trans);
    }

    default void log(int event, Object... data) {
        receiveEvent(event, data);
    }

    default void attach(Activity activity) {
        destroy(activity);
    }

    default void show() {
        enter();
    }

    default void hide() {
        leave();
    }

    default void release() {
        onResume();
    }

    default void refresh() {
        onPause();
    }

    default boolean isReady() {
        return true;
    }
}
