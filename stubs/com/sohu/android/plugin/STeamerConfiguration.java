/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): the host's settings for the plugin SDK (distribution channel, client id, HTTP client).
 */
package com.sohu.android.plugin;

public class STeamerConfiguration {
    private static final STeamerConfiguration INSTANCE = new STeamerConfiguration();
    private String channelId;
    private String clientId;
    private OkHttpClientFactory okHttpClientFactory;

    public static STeamerConfiguration getInstance() {
        return INSTANCE;
    }

    public void setChannelID(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelID() {
        return channelId;
    }

    public String getClientID() {
        return clientId;
    }

    @SuppressWarnings("unchecked")
    public <T> OkHttpClientFactory<T> getOkHttpClientFactory() {
        return okHttpClientFactory;
    }

    public interface OkHttpClientFactory<T> {
        T getOkHttpClient();
    }
}
