/*
 * Declares a factory that builds a Retrofit call returning an ad response type.
 */
package unnamed;

import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAd;

import retrofit2.Call;

public interface AdCallFactory {
    <T extends ToutiaoAd> Call<T> createCall();
}
