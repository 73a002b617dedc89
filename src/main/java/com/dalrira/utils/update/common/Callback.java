package com.dalrira.utils.update.common;

/**
 * Note: Implement this to response the calls of {@link Flow}
 *
 * @param <T> decide who deliver the call
 * @param <R> type-data to deliver
 */
public interface Callback<T, R> {
    /**
     * When delivering result then invoke this method
     *
     * @param sender who dispatch the call
     * @param args type-data
     */
    void onResult(T sender, R args);

    /**
     * When delivering finish signal then invoke this method
     *
     * @param sender who dispatch the call
     * @param args type-data
     */
    void onFinish(T sender, R args);
}
