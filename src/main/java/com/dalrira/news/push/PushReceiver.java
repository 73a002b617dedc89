package com.dalrira.news.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the news config push and tells each registered listener, so the config is requested
 * again.
 */
public class PushReceiver extends BroadcastReceiver {

    public interface PushListener {
        void onPushReceive();
    }

    private static final List<PushListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(PushListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (PushListener listener : listeners) {
            listener.onPushReceive();
        }
    }
}
