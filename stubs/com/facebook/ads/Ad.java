/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads). Maven Central serves
 * audience-network-sdk 5.6.0, but its code is a dex file in the AAR's assets that it loads at run
 * time, which no JVM can load, and its ad service is not rebuilt. Ads come from
 * com.dalrira.stub.ads.AdNetwork.
 */
package com.facebook.ads;

public interface Ad {
}
