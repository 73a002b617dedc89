package com.dalrira.news.feed.res.qihoo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The 360 news API: an access token, then the news list (read as text, so its errno can be checked
 * before the list is mapped), and click reports to the report URL.
 */
public interface QihooApi {
    @GET("token")
    Call<QihooToken> getToken(@QueryMap Map<String, String> params);

    @GET("list")
    Call<String> getNewsList(@QueryMap Map<String, String> params);

    @GET
    Call<String> reportClick(@Url String url, @QueryMap Map<String, String> params);
}
