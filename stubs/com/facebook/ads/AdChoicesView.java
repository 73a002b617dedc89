/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads). Maven Central serves
 * audience-network-sdk 5.6.0, but its code is a dex file in the AAR's assets that it loads at run
 * time, which no JVM can load, and its ad service is not rebuilt. Ads come from
 * com.dalrira.stub.ads.AdNetwork.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The "AdChoices" mark of a native ad. */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
