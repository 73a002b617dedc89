/*
 * Callback stored by onApplicationStartForRefreshSuccess and returned by getIsSuccess.
 */
package com.sohu.news.mp.newssdk;

public interface OnRefreshSuccessListener {
	public void refreshSuccess(boolean isSuccess);
}
