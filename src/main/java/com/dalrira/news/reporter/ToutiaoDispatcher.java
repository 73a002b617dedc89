package com.dalrira.news.reporter;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the listeners for the download status of web ads that news pages open. Each registration
 * gets an identity, which the click hands on with the page, so the page's status can be routed
 * back to the factory that opened it.
 */
public class ToutiaoDispatcher {
    private static final Map<String, WebAdListener> LISTENERS = new ConcurrentHashMap<>();

    public interface WebAdListener {
        void onDownloadStatus(String downloadUrl, int status);
    }

    public static String register(Context context, WebAdListener listener) {
        String identity = UUID.randomUUID().toString();
        LISTENERS.put(identity, listener);
        return identity;
    }
}
