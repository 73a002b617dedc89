package com.dalrira.news.feed.res.mobitech;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The Mobitech content API: a list of documents for this user and device. */
public interface MobitechApi {
    @GET("{version}/documents")
    Call<MobitechNews> getNews(
            @Path("version") String version,
            @Query("key") String key,
            @Query("count") int count,
            @Query("uid") String uid,
            @Query("did") String deviceId,
            @Query("low") boolean lowDevice,
            @Query("thumbWidth") int thumbWidth,
            @Query("thumbHeight") int thumbHeight);
}
