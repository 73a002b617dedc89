/*
 * Stand-in for the news plugin SDK (not served on Maven Central): lets the host decide about the back key in the news screen.
 */
package com.sohu.news.mp.newssdk;

public interface OnBackPressedListener {
    boolean onBackpressed(int currentIndex);
}
