/*
 * Declares one Retrofit GET endpoint for a feed page, and the body is parsed into MSNResponse.
 * $top is the item count, $skip is the number of items to pass over, and $select chooses the
 * fields.
 */
package com.dalrira.news.feed.res.msn;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MSNApi {
    @GET("msn/feed")
    Call<MSNResponse> getFeeds(
            @Query("queryType") String queryType,
            @Query("market") String market,
            @Query("msnonly") boolean msnonly,
            @Query("$top") int top,
            @Query("$skip") int skip,
            @Query("$select") String selects,
            @Query("ocid") String ocid,
            @Query("apikey") String apikey);
}
