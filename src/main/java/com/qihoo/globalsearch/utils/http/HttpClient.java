/*
 * Wraps one configured OkHttpClient and uses it in two ways. create builds Retrofit service
 * proxies over it with chosen body converters, and getAsync sends plain GET requests whose body
 * text goes to a ResultCallback. The constructor reads ClientConfig once for logging, basic
 * authentication, timeouts and connection retry, and execute runs a Retrofit call synchronously.
 * Every service from create shares this client's connections and settings. Builder sets only the
 * timeouts and logging before constructing the client.
 */
package com.qihoo.globalsearch.utils.http;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import unnamed.BytesConverterFactory;
import unnamed.ClientConfig;
import unnamed.LogUtil;
import unnamed.Preconditions2;
import unnamed.ResultCallback;

/**
 * 网络请求类
 */
public class HttpClient {
    private ClientConfig config;
    private OkHttpClient client;

    public HttpClient(ClientConfig config) {
        this.config = config;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (this.config.isLoggable()) {
            // At BODY level, request and response headers and bodies are all passed to LogUtil.
            final HttpLoggingInterceptor loggerInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LogUtil.log("HttpClient", message);
                }
            }).setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggerInterceptor);
        }
        if (this.config.getCredentials() != null) {
            // enable authenticate
            builder.authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) {
                    String credential = Credentials.basic(HttpClient.this.config.getCredentials().getUsername(), HttpClient.this.config.getCredentials().getPassword());
                    return response.request().newBuilder().header("Authorization", credential).build();
                }
            });
        }
        // The connect timeout and the read/write timeout come from separate config values, both in
        // seconds.
        builder.connectTimeout(this.config.getConnectTimeout(), TimeUnit.SECONDS);

        builder.writeTimeout(this.config.getTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(this.config.getTimeout(), TimeUnit.SECONDS);
        // Lets OkHttp retry the request on certain connectivity failures.
        builder.retryOnConnectionFailure(true);
        this.client = builder.build();
    }

    public <T> T create(Class<T> service, String baseUrl, HttpClient.ConverterType... converterTypes) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(this.client);
        // Retrofit asks factories in the order they were added, so the order of converterTypes
        // decides who handles a type several can convert; SCALAR then GSON sends String bodies to
        // the scalars converter and other types to Gson. Types are matched by id.
        for (HttpClient.ConverterType type : converterTypes) {
            if (HttpClient.ConverterType.VOID.id == type.id) {
                builder.addConverterFactory(HttpClient.VoidConverterFactory.create());
            }
            if (HttpClient.ConverterType.GSON.id == type.id) {
                builder.addConverterFactory(GsonConverterFactory.create());
            }
            if (HttpClient.ConverterType.SCALAR.id == type.id) {
                builder.addConverterFactory(ScalarsConverterFactory.create());
            }
            if (HttpClient.ConverterType.BYTES.id == type.id) {
                builder.addConverterFactory(BytesConverterFactory.create());
            }
        }
        // With no types given, Gson is the only converter.
        if (converterTypes.length == 0) {
            builder.addConverterFactory(GsonConverterFactory.create());
        }
        // When set, Retrofit delivers asynchronous Call callbacks on this executor.
        if (Preconditions2.isNotNull(config.getCallbackExecutor())) {
            builder.callbackExecutor(config.getCallbackExecutor());
        }
        return builder.build().create(service);
    }

    public <T> T execute(Call<T> call) {
        T body = null;
        try {
            // Blocks the calling thread; body() is null for non-2xx responses, and an IOException
            // also yields null.
            body = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body;
    }

    public void get(String url) {
        // The response is closed unread because there is no callback.
        this.getAsync(url, null);
    }

    public void getAsync(String url, final ResultCallback<String> callback) {
        try {
            // Invalid input is reported to the callback synchronously with code 0 before any
            // request is made.
            if (TextUtils.isEmpty(url)) {
                if (callback != null) {
                    callback.onFailure(0, new IllegalArgumentException("Request url not null"));
                }
                return;
            }
            // URLUtil.isNetworkUrl accepts only http and https URLs.
            if (!URLUtil.isNetworkUrl(url)) {
                if (callback != null) {
                    callback.onFailure(0, new IllegalArgumentException("Request with illegal url"));
                }
                return;
            }
            Request request = new Request.Builder().url(url).build();
            client.newCall(request).enqueue(new Callback() {
                // OkHttp runs these callbacks on its own dispatcher threads, not on the config's
                // callback executor.
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    try {
                        if (callback != null) {
                            callback.onFailure(0, e);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onResponse(okhttp3.Call call, Response response) {
                    try {
                        if (callback != null) {
                            // Every response, including error statuses, goes to onSuccess;
                            // string() reads the whole body and closes it.
                            callback.onSuccess(response.body().string());
                        } else {
                            // Closing releases the connection when nobody reads the body.
                            response.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum ConverterType {
        VOID(0, "void"), GSON(1, "gson"), SCALAR(2, "scalars"), BYTES(3, "bytes");
        private ConverterType(int id, String name) {
            this.id = id;
            this.name = name;
        }
        private int id;
        private String name;
    }

    public static class VoidConverterFactory extends Converter.Factory {
        private VoidConverterFactory() {
        }

        public static VoidConverterFactory create() {
            return new VoidConverterFactory();
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Any type other than Void gets null, which makes Retrofit try the next factory; Void
            // bodies are discarded.
            if (Void.class.equals(type)) {
                return new Converter<ResponseBody, Void>() {
                    @Override public Void convert(ResponseBody value) {
                        return null;
                    }
                };
            }
            return null;
        }
    }

    /**
     * Has no setter for credentials or the callback executor, so those keep whatever a new
     * ClientConfig holds.
     */
    public static class Builder {
        private ClientConfig config = new ClientConfig();

        public HttpClient build() {
            return new HttpClient(config);
        }

        public Builder setConnectTimeout(int timeout) {
            config.setConnectTimeout(timeout);
            return this;
        }

        public Builder setTimeout(int timeout) {
            config.setTimeout(timeout);
            return this;
        }

        public Builder setLoggable(boolean loggable) {
            config.setLoggable(loggable);
            return this;
        }
    }
}
