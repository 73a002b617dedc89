package com.dalrira.cardhostsdk.umbrella;

import com.dalrira.cardhostsdk.CardHost;

import unnamed.BridgeController;
import unnamed.RescueAction;

/**
 * Turns the host's state strings into calls on the card that BridgeController set up last. Nothing
 * is passed on while the controller is inactive or before a card is set.
 */
public final class TunnelNotificationListener implements CardHost.NotificationListener {
    private final BridgeController owner;
    private RescueAction delegate;

    public TunnelNotificationListener(BridgeController owner) {
        this.owner = owner;
    }

    public void setDelegate(RescueAction delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onNotify(String notifyMsg) {
        RescueAction card = delegate;
        if (!owner.isActive() || card == null || notifyMsg == null) {
            return;
        }
        switch (notifyMsg) {
            case "enter":
                card.enter();
                break;
            case "leave":
                card.leave();
                break;
            case "slide_start":
                card.onSliding(true);
                break;
            case "slide_end":
                card.onSliding(false);
                break;
            default:
                break;
        }
    }
}
