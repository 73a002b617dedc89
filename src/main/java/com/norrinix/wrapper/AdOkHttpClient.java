/*
 * Enum singleton holding one shared OkHttpClient, built once when INSTANCE is initialized, with
 * the configured connect timeout in milliseconds and retry on connection failure enabled.
 */
package com.norrinix.wrapper;

import com.norrinix.config.ReaperConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * OkHttp Singleton management classes
 */
public enum AdOkHttpClient {

    INSTANCE;

    private OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(ReaperConfig.NET_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .build();

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }
}
