/*
 * Abstract base for native ad callbacks that gives each instance its own generated id.
 */
package com.norrinix.loader.listener;

import unnamed.IdGenerator;

public abstract class NativeAdCallBackAbstract implements NativeAdCallBack {
    protected String mUUID = IdGenerator.generateId();
}
