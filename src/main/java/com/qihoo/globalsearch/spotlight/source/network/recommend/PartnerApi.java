/*
 * Retrofit interface that POSTs a request body to aim/e/v1/q with aid, pid and sv query parameters
 * and returns the raw response bytes.
 */
package com.qihoo.globalsearch.spotlight.source.network.recommend;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PartnerApi {
    @POST("aim/e/v1/q")
    Call<byte[]> getRecommnedApp(@Query("aid") String aid, @Query("pid") String pid, @Query("sv") String sv, @Body RequestBody body);
}
