package com.dalrira.news.feed.res.wuli;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The WuLi content API: a category's list for this user. */
public interface WuLiApi {
    @GET("content/list")
    Call<WuLiNews> getContentList(
            @Query("appId") String appId,
            @Query("secret") String secret,
            @Query("size") int size,
            @Query("cat") String cat,
            @Query("uid") String uid);
}
