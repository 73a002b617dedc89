package com.dalrira.utils.update.ui;

/**
 * Toast factory slot of {@link com.dalrira.utils.update.compon.UpdateConfiguration}. The
 * configuration only stores and returns it; no step calls a member on it.
 */
public interface ToastFactory {
}
