package com.dalrira.news.utils;

import android.content.Context;

/**
 * Holds the Context supplied at construction.
 */
final class WebDownloadHelper$4 {
    final Context context;

    WebDownloadHelper$4(Context context) {
        this.context = context;
    }
}
