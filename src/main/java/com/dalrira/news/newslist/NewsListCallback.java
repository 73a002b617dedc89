package com.dalrira.news.newslist;

/**
 * Receives a news implementation's events: 1 full screen, 2 half screen, 3 refreshed, 4 refresh
 * failed.
 */
public interface NewsListCallback {
    void onEvent(int event, Object... extras);
}
