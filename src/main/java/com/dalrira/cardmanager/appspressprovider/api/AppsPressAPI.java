/*
 * Declares the Retrofit endpoints of the app promotion service: a POST that registers a device
 * from its identifiers, and a GET that lists offers by partner, language, uid, type filter and
 * limit.
 */
package com.dalrira.cardmanager.appspressprovider.api;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import unnamed.ApiResponse;
import unnamed.GoogleAppItem;
import unnamed.OffersResponse;

/**
 * API
 */
public interface AppsPressAPI {

    @POST("reg")
    Observable<ApiResponse> registration(@Query("partner_id") String partner_id, @Query("serial") String serial, @Query("brand") String brand, @Query("model") String model, @Query("android_id") String android_id, @Query("advertising_id") String advertising_id);


    @GET("offers")
    Observable<OffersResponse<GoogleAppItem>> getGoogleApps(@Query("partner_id") String partner_id, @Query("language") String language, @Query("uid") String uid, @Query("filter") String filter, @Query("limit") int limit);

}
