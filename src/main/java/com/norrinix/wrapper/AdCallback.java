package com.norrinix.wrapper;

/**
 * Hears the one answer of a platform request.
 */
public interface AdCallback {

    void onAdResponse(AdContent adContent);
}
