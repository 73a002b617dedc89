package unnamed;

import android.util.Log;

import com.dalrira.cardmanager.messaging.BackendService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ProtocolClient {
    private BackendService backendService;
    /**
     * Full body logging is on only when the cm_protocol tag is loggable at DEBUG. This is checked
     * once, at class load.
     */
    private static final boolean protocolLogEnabled = Log.isLoggable("cm_protocol", Log.DEBUG);

    private ProtocolClient() {

        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        if (protocolLogEnabled) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.d("cm_protocol", message);
                }
            });
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpBuilder.addInterceptor(httpLoggingInterceptor);
        }

        // Connect, write and read each time out after 10 s. OkHttp retries failed connections on
        // its own.
        okHttpBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okHttpBuilder.writeTimeout(10, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(10, TimeUnit.SECONDS);
        okHttpBuilder.retryOnConnectionFailure(true);

        OkHttpClient okHttpClient = okHttpBuilder.build();

        // Gson parses response bodies, and the RxJava2 adapter lets BackendService return Single.
        Retrofit backendServiceRetrofit = new Retrofit.Builder()
                .client(okHttpClient)
                // The setting debug.cardmanager.push_url points the client at another backend.
                .baseUrl(SystemUtils.getSystemProperty("debug.cardmanager.push_url", "http://backend.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        backendService = backendServiceRetrofit.create(BackendService.class);
    }

    public static ProtocolClient getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Nothing is sent until subscription. The request then runs on the shared single-thread
     * scheduler, and the result arrives on the main thread.
     */
    public Single<UpdateTokenResult> updateToken(String token) {
        return backendService.updateToken(token)
                .subscribeOn(Schedulers.single()) //Background thread
                .observeOn(AndroidSchedulers.mainThread()); //Callback thread
    }

    static final class InstanceHolder {
        private static ProtocolClient instance = new ProtocolClient();
    }
}
