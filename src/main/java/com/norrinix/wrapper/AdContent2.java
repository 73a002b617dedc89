package com.norrinix.wrapper;

/**
 * What a platform's direct load (ISDKWrapper.loadAd) gives; the wrappers give none yet.
 */
public class AdContent2 {
}
