package com.dalrira.cardhostsdk.umbrella;

import android.content.Context;
import android.content.Intent;

import com.dalrira.cardhostsdk.umbrella.sos.SelfHelpWayService;

/**
 * Keeps the SOS (self-help) service running while a caller hosts the cards, so a rescue request
 * finds it bound at once.
 */
public class SupervisorGuard {

    public void start(Context context) {
        try {
            context.startService(intent(context));
        } catch (RuntimeException e) {
            // Background start limits: the rescue team binds the service itself when it needs it.
            unnamed.Logger3.warn("Supervisor", "start failed: " + e);
        }
    }

    public void stop(Context context) {
        context.stopService(intent(context));
    }

    private static Intent intent(Context context) {
        return new Intent("com.dalrira.cardmanager.action.SOS").setClass(context, SelfHelpWayService.class);
    }
}
