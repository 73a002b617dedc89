package com.dalrira.news.feed.res.haokan;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The HaoKan content API: one signed JSON request ({header, body}) per page of a category. */
public interface HaoKanApi {
    @POST("news/list")
    Call<HaoKanNews> getContentList(@Body RequestBody request);
}
