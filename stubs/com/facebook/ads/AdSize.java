/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads). Maven Central serves
 * audience-network-sdk 5.6.0, but its code is a dex file in the AAR's assets that it loads at run
 * time, which no JVM can load, and its ad service is not rebuilt. Ads come from
 * com.dalrira.stub.ads.AdNetwork.
 */
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
