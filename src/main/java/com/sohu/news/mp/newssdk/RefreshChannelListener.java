/*
 * Callback that SohuNewsAssistant.onRefreshChannel invokes with its refresh flag.
 */
package com.sohu.news.mp.newssdk;

public interface RefreshChannelListener {
	public void onRefreshChannel(boolean isSuccess);
}
