package com.dalrira.news.feed.res.toutiaoad;

import com.dalrira.news.feed.res.toutiaoad.bean.Result;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAdResp;
import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoCacheAdResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The ad server of the dftoutiao_ad source (base URL AdConstants.baseUrl): the DSP list, the union
 * cache and the overtime report; the other reports go to the absolute URLs that the ads carry.
 */
public interface ToutiaoAdApi {

    @GET("{type}")
    Call<ToutiaoAdResp> getAd(@Path("type") String type, @Query("startkey") String startKey,
                              @Query("newkey") String newKey, @Query("pgnum") int pageNum,
                              @Query("position") String position, @Query("lat") double lat,
                              @Query("lng") double lng, @Query("placementid") String placementId,
                              @Query("param") String params);

    @FormUrlEncoded
    @POST("{path}")
    Call<ToutiaoCacheAdResp> getAd(@Path(value = "path", encoded = true) String path,
                                   @Field("placementid") String placementId, @Field("content") String content);

    @FormUrlEncoded
    @POST("cacheads")
    Call<ToutiaoCacheAdResp> getAd(@Field("placementid") String placementId, @Field("content") String content);

    @GET
    Call<Result> reportDspClickEvent(@Url String url, @Query("softtype") String softtype,
                                     @Query("softname") String softname, @Query("frurl") String frUrl,
                                     @Query("ggurl") String ggUrl, @Query("ggid") String ggId,
                                     @Query("ime") String ime, @Query("appqid") String appqid,
                                     @Query("apptypeid") String appTypeId, @Query("ver") String ver,
                                     @Query("os") String os, @Query("ttaccid") String ttaccid,
                                     @Query("appver") String appver, @Query("deviceid") String deviceid,
                                     @Query("pgtype") String pgtype, @Query("adpgnum") int adpgnum,
                                     @Query("adidx") String adidx, @Query("status") Integer status);

    @GET
    Call<Result> reportDspShowEvent(@Url String url, @Query("softtype") String softtype,
                                    @Query("softname") String softname, @Query("frurl") String frUrl,
                                    @Query("ggurl") String ggUrl, @Query("ggid") String ggId,
                                    @Query("ime") String ime, @Query("appqid") String appqid,
                                    @Query("apptypeid") String appTypeId, @Query("ver") String ver,
                                    @Query("os") String os, @Query("ttaccid") String ttaccid,
                                    @Query("appver") String appver, @Query("deviceid") String deviceid,
                                    @Query("pgtype") String pgtype, @Query("adpgnum") int adpgnum,
                                    @Query("adidx") String adidx, @Query("status") Integer status);

    @FormUrlEncoded
    @POST
    Call<Result> reportUnionWithXY(@Url String url, @Field("softtype") String softtype,
                                   @Field("softname") String softname, @Field("position") String position,
                                   @Field("advid") String advId, @Field("imei") String imei,
                                   @Field("qid") String qid, @Field("typeid") String typeid,
                                   @Field("ver") String ver, @Field("ttaccid") String ttaccid,
                                   @Field("deviceid") String deviceid, @Field("os") String os,
                                   @Field("newstype") String newstype, @Field("from") String from,
                                   @Field("to") String to, @Field("idx") String idx,
                                   @Field("pgnum") int pgnum, @Field("refer") String refer,
                                   @Field("reporturl") String reporturl, @Field("reqtype") int reqtype,
                                   @Field("lat") String lat, @Field("lng") String lng,
                                   @Field("coortime") String coortime, @Field("useragent") String useragent,
                                   @Field("isclientreport") int isclientreport);

    @FormUrlEncoded
    @POST
    Call<Result> reportUnionShowEvent(@Url String url, @Field("softtype") String softtype,
                                      @Field("softname") String softname, @Field("position") String position,
                                      @Field("advid") String advId, @Field("imei") String imei,
                                      @Field("qid") String qid, @Field("typeid") String typeid,
                                      @Field("ver") String ver, @Field("ttaccid") String ttaccid,
                                      @Field("deviceid") String deviceid, @Field("os") String os,
                                      @Field("newstype") String newstype, @Field("from") String from,
                                      @Field("to") String to, @Field("idx") String idx,
                                      @Field("pgnum") int pgnum, @Field("refer") String refer,
                                      @Field("reporturl") String reporturl, @Field("reqtype") int reqtype,
                                      @Field("lat") String lat, @Field("lng") String lng,
                                      @Field("coortime") String coortime, @Field("useragent") String useragent,
                                      @Field("isclientreport") int isclientreport);

    @GET
    Call<Void> reportEvent(@Url String url);

    @GET("overtime")
    Call<Result> reportOvertime(@Query("qid") String qid, @Query("slotid") String slotid,
                                @Query("advid") String advid, @Query("imei") String imei,
                                @Query("deviceid") String deviceid, @Query("mac") String mac,
                                @Query("os") String os, @Query("ver") String ver,
                                @Query("appver") String appver, @Query("typeid") String typeid,
                                @Query("softtype") String softtype, @Query("softname") String softname,
                                @Query("ttaccid") String ttaccid, @Query("pgnum") int pgnum,
                                @Query("idx") String idx, @Query("currentcache") int currentcache,
                                @Query("type") int type, @Query("adsource") String adsource,
                                @Query("position") String position);
}
