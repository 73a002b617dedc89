/*
 * Runs as an unbound service that kills its own process on command or after a delay, steered by
 * three intent actions. A shared Handler holds at most the pending kill that the service itself
 * posts: leaving schedules it, entering cancels it, and destroying runs it at once. The kill
 * itself, in run, stops the service and then ends the whole process.
 */
package com.dalrira.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.text.format.DateUtils;

import unnamed.LogUtils;

public class NewsBrowserService extends Service implements Runnable {
    private static final String ACTION_ENTER = "com.dalrira.news.service.NewsBrowserService.ACTION_ENTER";
    private static final String ACTION_LEAVE = "com.dalrira.news.service.NewsBrowserService.ACTION_LEAVE";
    private static final String ACTION_DESTROY = "com.dalrira.news.service.NewsBrowserService.ACTION_DESTROY";

    /**
     * Created with no Looper argument, so it binds to the thread constructing the service, and the
     * delayed kill runs on that thread.
     */
    private Handler handler = new Handler();
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action does nothing; START_NOT_STICKY also stops the
        // system from recreating the service after the kill.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }

        switch (intent.getAction()) {
            case ACTION_ENTER:
                handleEnter();
                break;
            case ACTION_LEAVE:
                handleLeave();
                break;
            case ACTION_DESTROY:
                handleDestroy();
                break;
            default:
                break;
        }

        super.onStartCommand(intent,flags, startId);
        return START_NOT_STICKY;
    }

    private void handleDestroy() {
        log("destroy");

        // Drops any pending delayed kill, then performs the kill synchronously instead of waiting.
        handler.removeCallbacks(this);
        run();
    }

    private void handleEnter() {
        log("enter");

        // Cancels a kill posted by handleLeave, which keeps the process alive for a return within
        // two minutes.
        handler.removeCallbacks(this);
    }

    private void handleLeave() {
        log("leave");

        // Kill the process two minutes after leaving, unless entered again meanwhile
        handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS * 2);
    }

    @Override
    public void run() {
        log("killProcess now");
        stopSelf();
        // Killing our own pid ends every component in this process, not just this service.
        Process.killProcess(Process.myPid());
    }

    private static void log(String message, Object... args) {
        LogUtils.log("NewsBrowserService", message, args);
    }
}
