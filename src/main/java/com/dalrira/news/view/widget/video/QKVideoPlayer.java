package com.dalrira.news.view.widget.video;

/**
 * The news list's video player. Video items show their cover in this build (VideoNewsHolder) and
 * play in the news browser, so no player is ever playing in the list.
 */
public class QKVideoPlayer {
    /** Stops every playing video of the list; none plays in this build. */
    public static void releaseAllVideos() {
    }
}
