/*
 * Retrofit API: updateToken posts the token as form field "token" to cardmanager/firebase/update
 * and emits the parsed UpdateTokenResult once.
 */
package com.dalrira.cardmanager.messaging;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import unnamed.UpdateTokenResult;

public interface BackendService {
    @FormUrlEncoded
    @POST("cardmanager/firebase/update")
    Single<UpdateTokenResult> updateToken(@Field("token") String token);
}
