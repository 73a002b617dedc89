package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging's entry point. The served firebase-messaging AAR can't load
 * here: the Google Play services and Firebase installations libraries it needs are not served. This
 * stand-in only keeps the auto-init switch that {@code PushManager} sets; no token is made here
 * (the push service of the phone hands one to {@link FirebaseMessagingService}).
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
