/*
 * Callback stored by onApplicationStartForHalfScreen and returned by getHalfScreen.
 */
package com.sohu.news.mp.newssdk;

public interface OnHalfOrScreenListener {
	public void onHalfScreen(boolean isHalfScreen);
}
