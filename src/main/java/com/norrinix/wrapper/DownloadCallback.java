package com.norrinix.wrapper;

/**
 * Hears the downloads an ad starts (ISDKWrapper.setDownloadCallback).
 */
public interface DownloadCallback {
}
