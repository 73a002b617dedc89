package com.dalrira.news.feed.res.toutiaoad.bean.v2;

/**
 * The download steps of an APK ad, with the ids that the reports carry (the union reporter's
 * reqtype numbers: download 3 and 4, install 6 and 5).
 */
public enum ToutiaoAdStatus {
    OPEN_APP(7),
    DOWNLOAD_START(3),
    DOWNLOAD_FINISHED(4),
    INSTALL_START(6),
    INSTALL_FINISHED(5);

    private final int id;

    ToutiaoAdStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
