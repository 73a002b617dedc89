/*
 * A Retrofit GET whose full URL comes from the caller and whose body is returned as a String.
 */
package com.qihoo.globalsearch.card.preview;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface WebApi {
  @GET Call<String> getWebResult(@Url String encodedUrl);
}
