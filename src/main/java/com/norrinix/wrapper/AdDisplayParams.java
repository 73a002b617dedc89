package com.norrinix.wrapper;

/**
 * Where and how a preloaded ad is shown (ISDKWrapper.showAd, preloadAd).
 */
public class AdDisplayParams {
}
