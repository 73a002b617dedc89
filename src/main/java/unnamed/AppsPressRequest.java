/*
 * Builds one Retrofit client for the offers API when the class loads, and exposes two calls:
 * device registration and a fetch of app offers. Registration gathers device identifiers on an io
 * thread, reusing the cached advertising ID, then sends them. Both calls deliver their result or
 * error to the caller's observer on the given scheduler.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalrira.cardmanager.appspressprovider.api.AppsPressAPI;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppsPressRequest {
    private static String googleAdvId;
    private static volatile AppsPressAPI appsPressApi;

    static {
        if (appsPressApi == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(SystemUtils.getSystemProperty("debug.cardmanager.appspress_url", "https://api.appspress.ru/"))
                    .client(HttpClientProvider.getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            appsPressApi = retrofit.create(AppsPressAPI.class);
        }
    }

    /**
     * The one-item stream only moves the work onto an io thread, since reading the advertising ID
     * blocks; sendRegistration ignores the emitted string.
     */
    public static void registerDevice(final Context context, final Scheduler postScheduler, final Observer<ApiResponse> observer) {
        Observable.just("registration").subscribeOn(Schedulers.io())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        sendRegistration(s);
                    }

                    public void sendRegistration(String s) throws Exception {
                        String serial = Build.SERIAL;
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // A null result is not cached, so the next registration tries the lookup
                        // again.
                        if (TextUtils.isEmpty(googleAdvId)) {
                            googleAdvId = AdIdProvider.getAdvertisingId(context);
                        }
                        Logger3.debug("AppsPressRequest","GoogleAdvId:" +googleAdvId);
                        // The request is subscribed on io and observed on postScheduler, so the
                        // observer gets the response or error on that scheduler.
                        appsPressApi.registration("YOUR_APPSPRESS_API_KEY", serial, Build.BRAND, Build.MODEL, androidId , googleAdvId).subscribeOn(Schedulers.io())
                                .observeOn(postScheduler).subscribe(observer);
                    }
                });
    }


    /**
     * Same threading as registration but without the identifier lookup; count is passed as the
     * last API argument.
     */
    public static void fetchGoogleApps(String region, String lang, int count, String subID, Scheduler postScheduler, Observer<OffersResponse<GoogleAppItem>> observer) {
        appsPressApi.getGoogleApps("YOUR_APPSPRESS_API_KEY", region, lang, subID,  count).subscribeOn(Schedulers.io())
                .observeOn(postScheduler).subscribe(observer);

    }
}
