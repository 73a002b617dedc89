// Stand-in for Google Play Core's AppUpdateType constants (Maven Central doesn't serve Play Core).
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
