package com.dalrira.cardmanager.model;

public final class R {
    private R() {
    }
}
