package com.dalrira.news.feed.res.toutiao2;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The Toutiao news API: the key code (an absolute URL, answered as text {"code":...}) and a
 * category's page, requested with the key and the session's start/new keys.
 */
public interface ToutiaoApi {
    @GET
    Call<String> getKey(@Url String url);

    @GET("newspool")
    Call<ToutiaoNews> getNewsList(
            @QueryMap Map<String, String> params,
            @Query("key") String key,
            @Query("type") String type,
            @Query("startkey") String startKey,
            @Query("newkey") String newKey,
            @Query("pgnum") int pageNum,
            @Query("idx") int index,
            @Query("lat") double latitude,
            @Query("lng") double longitude,
            @Query("extra") String extra,
            @Query("num") int num);
}
