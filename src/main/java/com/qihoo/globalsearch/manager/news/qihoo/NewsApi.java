/*
 * Retrofit interface that GETs hot news from a full URL supplied per call, parsed as
 * HotNewsResponse.
 */
package com.qihoo.globalsearch.manager.news.qihoo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import unnamed.HotNewsResponse;

public interface NewsApi {
    @GET
    Call<HotNewsResponse> getHotNews(@Url String url);
}
