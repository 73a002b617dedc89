package com.dalrira.news.feed.res.toutiao2.webad;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The web-ad report log: one call per download status of an ad opened from a news page. */
public interface ToutiaoWebAdApi {
    @GET("webad/report")
    Call<Void> report(
            @Query("site") String site,
            @Query("qid") String qid,
            @Query("url") String downloadUrl,
            @Query("status") String status);
}
