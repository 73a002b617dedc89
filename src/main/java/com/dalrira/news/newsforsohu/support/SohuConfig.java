package com.dalrira.news.newsforsohu.support;

/** What SohuNewsList hands the news plugin SDK: the host package and the distribution channel. */
public class SohuConfig {
    private final String hostPackageName;
    private final String channelId;

    public SohuConfig(String hostPackageName, String channelId) {
        this.hostPackageName = hostPackageName;
        this.channelId = channelId;
    }

    public String getHostPackageName() {
        return hostPackageName;
    }

    public String getChannelId() {
        return channelId;
    }
}
