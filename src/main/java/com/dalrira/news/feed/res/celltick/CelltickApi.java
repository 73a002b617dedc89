package com.dalrira.news.feed.res.celltick;

import com.dalrira.news.allinone.AllInOneNews;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The Celltick content API: the same content list as the `os` source (AllInOneNews), at a path
 * that the factory's API_CONTENT_LIST option can change.
 */
public interface CelltickApi {
    @GET("{path}")
    Call<AllInOneNews> getContentList(
            @Path(value = "path", encoded = true) String path,
            @QueryMap Map<String, String> params,
            @QueryMap Map<String, String> extras,
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("thumbImgWidth") int thumbImgWidth,
            @Query("thumbImgHeight") int thumbImgHeight,
            @Query("thumbImgQuality") int thumbImgQuality);
}
