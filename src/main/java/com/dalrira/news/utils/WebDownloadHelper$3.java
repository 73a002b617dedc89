package com.dalrira.news.utils;

import android.content.Context;

import com.dalrira.lib.webdownloader.inter.ConfigUpdater;

/**
 * Keeps the Context passed in when this updater is created.
 */
final class WebDownloadHelper$3 implements ConfigUpdater {
    final Context context;

    WebDownloadHelper$3(Context context) {
        this.context = context;
    }
}
