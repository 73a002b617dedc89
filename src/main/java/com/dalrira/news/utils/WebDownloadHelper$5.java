package com.dalrira.news.utils;

import com.dalrira.lib.webdownloader.inter.EventCallback;

/**
 * EventCallback implementation that holds no state of its own.
 */
final class WebDownloadHelper$5 implements EventCallback {
}
