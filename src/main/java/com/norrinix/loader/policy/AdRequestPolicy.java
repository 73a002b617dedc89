package com.norrinix.loader.policy;

import com.norrinix.loader.listener.AdListener;

/**
 * How one ad is asked for: its kind, who hears the answer, and the time it may take, counted
 * from when the policy was built.
 */
public interface AdRequestPolicy {

    int getType();

    AdListener getListener();

    long getTimeOut();

    long getFirstRequestTime();
}
