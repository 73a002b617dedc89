package com.dalrira.news.feed.res.qiku;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The op server (AdConfig.baseUrl): operated ads of a slot (mid) and operated content of a
 * category, both signed with the device parameters of QikuOpRequestParams.
 */
public interface QikuOpApi {
    @GET("op/ads")
    Call<QikuOpInfo> getOpAds(@QueryMap Map<String, String> params, @Query("mid") String mid, @Query("size") int size);

    @GET("op/content")
    Call<QikuOpInfo> getOpContent(@QueryMap Map<String, String> params, @Query("category") String category,
                                  @Query("size") int size);
}
