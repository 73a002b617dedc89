package com.dalrira.news.feed.res.pangolin;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Pangolin content API: an access token, the news list (read as text, so its ret can be
 * checked before the list is mapped), and the show/click report URLs that ads carry.
 */
public interface PangolinApi {
    @GET("token")
    Call<PangolinToken> getToken(@QueryMap Map<String, String> params);

    @GET("list")
    Call<String> getNewsList(@QueryMap Map<String, String> params);

    @GET
    Call<Result> reportEvent(@Url String url);
}
