/*
 * An IllegalStateException subtype that just passes its detail message to the parent constructor.
 */
package com.qihoo.globalsearch.utils.rxlife;

public class OutsideLifecycleException extends IllegalStateException {
    public OutsideLifecycleException(String detailMessage) {
        super(detailMessage);
    }
}
