package com.norrinix.reaper;

/**
 * Version of the reaper loader, raised with each release of it.
 */
public class BumpVersion {
    private static final int VERSION = 1;

    public static int value() {
        return VERSION;
    }
}
