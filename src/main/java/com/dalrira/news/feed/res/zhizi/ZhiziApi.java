/*
 * Retrofit interface for two form-encoded POST calls, both parsed into ZhiziNews; getUid sends
 * only the caller's map, while getNewsList sends that map plus seven named list fields.
 */
package com.dalrira.news.feed.res.zhizi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

interface ZhiziApi {

    /**
     * With encoded set to true, Retrofit sends map keys and values exactly as given, so callers
     * must percent-encode them beforehand.
     */
    @FormUrlEncoded
    @POST("gate/getuid")
    Call<ZhiziNews> getUid(@FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("gate/info/list")
    Call<ZhiziNews> getNewsList(@FieldMap(encoded = true) Map<String, String> params,
                                @Field(value = "scenario", encoded = true) String scenario,
                                @Field(value = "content_type", encoded = true) String contentType,
                                @Field(value = "display", encoded = true) String display,
                                @Field(value = "link_type", encoded = true) String linkType,
                                @Field(value = "operation", encoded = true) int operation,
                                @Field(value = "count", encoded = true) int count,
                                @Field(value = "mode", encoded = true) int mode
    );
}
