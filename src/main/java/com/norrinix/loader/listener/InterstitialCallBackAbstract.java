/*
 * Abstract base for interstitial callbacks that gives each instance its own generated id.
 */
package com.norrinix.loader.listener;

import unnamed.IdGenerator;

public abstract class InterstitialCallBackAbstract implements InterstitialCallBack {
    protected String mUUID = IdGenerator.generateId();
}
