/*
 * Declares three Retrofit endpoints under mediaApi/v1.0. One is a paged content list returned as a
 * Call. The other two are a category lookup and a single-content lookup, both taking a user id and
 * returned as RxJava Flowables.
 */
package com.dalrira.news.allinone;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import unnamed.CategoryList;

public interface AllInOneApi {
    @GET("mediaApi/v1.0/content")
    Call<AllInOneNews> getContentList(
            @QueryMap Map<String, String> headers,
            @QueryMap Map<String, String> params,
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("thumbImgWidth") int thumbImgWidth,
            @Query("thumbImgHeight") int thumbImgHeight,
            @Query("thumbImgQuality") int thumbImgQuality
    );

    @GET("mediaApi/v1.0/category")
    Flowable<CategoryList> getCategories(
            @QueryMap Map<String, String> params,
            @Query("userId") String userId
    );

    @GET("mediaApi/v1.0/content/{contentId}")
    Flowable<AllInOneNews> getContentById(
            @Path("contentId") String contentId,
            @Query("userId") String userId
    );
}
