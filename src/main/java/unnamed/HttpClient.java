/*
 * Builds one shared OkHttp client, turns Retrofit service interfaces into implementations over it,
 * and reports call outcomes through a single ResultCallback. The constructor sets up the client
 * and a callback executor once. create then builds a fresh Retrofit for each service with the
 * chosen converters. enqueue and execute report each Retrofit call as onSuccess with the body or
 * onError with a status code. get skips Retrofit and fetches a URL as text with the same client,
 * so its callbacks come on OkHttp's own threads rather than through TaskExecutor.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpClient {

	/**
	 * The code given to onError is the HTTP status of a non-2xx answer, or 0 when no answer came
	 * or handling it threw.
	 */
	public static interface ResultCallback<T> {
		
		void onSuccess(T result);

		void onError(int code, Throwable e);
	}

	/**
	 * Every service built by create and every get shares this client, and with it the same
	 * interceptors, timeouts and connection pool.
	 */
	private OkHttpClient client;
	private Executor callbackExecutor;

	public HttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();

		// Application interceptors run in the order they are added, so the logging interceptor
		// below sees each request as EncryptParamsInterceptor passed it on.
		builder.addInterceptor(new EncryptParamsInterceptor());
		if (Logger3.isDebugEnabled()) {
			HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(
					new HttpLoggingInterceptor.Logger() {

						@Override
						public void log(String message) {
							Logger3.d("OkHttp", message);

						}
					}).setLevel(HttpLoggingInterceptor.Level.BODY);
			builder.addInterceptor(logInterceptor);
		}
		builder.connectTimeout(10, TimeUnit.SECONDS);
		builder.writeTimeout(10, TimeUnit.SECONDS);
		builder.readTimeout(10, TimeUnit.SECONDS);
		builder.retryOnConnectionFailure(true);
		client = builder.build();

		// deliver Retrofit callbacks on the TaskExecutor work thread
		callbackExecutor = new Executor() {

			@Override
			public void execute(final Runnable runnable) {
				// TaskExecutor.post queues onto its single handler thread, so Retrofit callbacks
				// from all services run one at a time in order; a callback still queued when
				// TaskExecutor shuts down is dropped.
				TaskExecutor.post(new TaskExecutor.Task<Void>() {
					@Override
					public Void doInBackground() throws Exception {
						runnable.run();
						return null;
					}
				});
			}
		};

	}

	public <T> T create(Class<T> serviceInterface, String baseUrl,
			String... converterType) {
		Retrofit.Builder builder = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addCallAdapterFactory(
						RxJava2CallAdapterFactory.create());

		builder.client(client);

		// Retrofit asks factories in the order added and takes the first converter that is not
		// null. Gson accepts any type, so names listed after "gson" never win for bodies it
		// handles. Unknown names are ignored, and if no name matches, no converter is added.
		// Example: ("void", "gson") turns Void bodies into null and decodes the rest with Gson.
		for (String converter : converterType) {
			if (TextUtils.equals(converter, "void")) {
				builder.addConverterFactory(VoidConverterFactory.create());
			}
			if (TextUtils.equals(converter, "scalars")) {
				builder.addConverterFactory(ScalarsConverterFactory.create());
			}
			if (TextUtils.equals(converter, "gson")) {
				builder.addConverterFactory(GsonConverterFactory.create());
			}
		}

		if (converterType.length == 0)
			builder.addConverterFactory(GsonConverterFactory.create());

		builder.callbackExecutor(callbackExecutor);

		return builder.build().create(serviceInterface);
	}

	/**
	 * Converts response bodies of type Void to null.
	 */
	public static class VoidConverterFactory extends Converter.Factory {
		public static final VoidConverterFactory create() {
			return new VoidConverterFactory();
		}

		private VoidConverterFactory() {
		}

		@Override
		public Converter<ResponseBody, ?> responseBodyConverter(Type type,
				Annotation[] annotations, Retrofit retrofit) {
			// Returning null for every other type makes Retrofit move on to the next converter
			// factory.
			if (Void.class.equals(type)) {
				return new Converter<ResponseBody, Void>() {
					@Override
					public Void convert(ResponseBody value) throws IOException {
						return null;
					}
				};
			}
			return null;
		}
	}

	/**
	 * With a Retrofit built by create, both callbacks below run on the TaskExecutor handler
	 * thread.
	 */
	public <T> void enqueue(Call<T> call, final ResultCallback<T> callback) {
		try {
			call.enqueue(new Callback<T>() {
				@Override
				public void onResponse(Call<T> call, Response<T> response) {
					if (callback == null)
						return;

					try {
						if (response == null) {
							onFailure(call, new IllegalStateException(
									"Null response"));
							return;
						}

						if (!response.isSuccessful()) {
							callback.onError(response.code(),
									new IllegalStateException(
											"Response is not success"));
						} else {
							callback.onSuccess(response.body());
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exception thrown by onSuccess or onError lands here and is reported
						// again as onError(0, e), so one callback can see onSuccess followed by
						// onError.
						onFailure(call, e);
					}

				}

				@Override
				public void onFailure(Call<T> call, Throwable t) {
					if (callback == null)
						return;

					try {
						callback.onError(0, t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// enqueue can throw at once, for example when the call was already executed; that case
			// is reported as code 0.
			e.printStackTrace();

			if (callback != null) {
				try {
					callback.onError(0, e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs the call on the caller's thread and hands its outcome to the callback the way enqueue
	 * does: the body of a 2xx answer, else the HTTP status (0 when the call itself failed).
	 */
	public <T> void execute(Call<T> call, ResultCallback<T> callback) {
		// Only call.execute is guarded: exceptions thrown by the callback reach the caller, and
		// the callback is used without a null check.
		Response<T> response;
		try {
			response = call.execute();
		} catch (Exception e) {
			callback.onError(0, e);
			return;
		}
		if (response.isSuccessful()) {
			callback.onSuccess(response.body());
		} else {
			callback.onError(response.code(), new IllegalStateException("Response is not success"));
		}
	}

	public void get(String url) {
		get(url, null);
	}

	public void get(String url, final ResultCallback<String> callback) {
		try {
			if (TextUtils.isEmpty(url)) {
				if (callback != null)
					callback.onError(0,
							new IllegalArgumentException("Request with empty url"));
				return;
			}

			// isNetworkUrl accepts only http and https URLs, so a plain file path is refused with
			// code 0 before any request is made.
			if (!URLUtil.isNetworkUrl(url)) {
				if (callback != null)
					callback.onError(0,
							new IllegalArgumentException("Request with non url:" + url));
				return;
			}

			Request request = new Request.Builder().url(url).build();

			// Any HTTP status reaches onSuccess, since this path never checks isSuccessful; a 404
			// page is handed over as its body text.
			client.newCall(request).enqueue(new okhttp3.Callback() {

				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
					try {
						if (callback != null)
							callback.onError(0, e);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onResponse(okhttp3.Call call,
						okhttp3.Response response) throws IOException {
					try {
						// string() reads the whole body into memory and closes it; with no
						// callback the response is closed unread so its connection can be reused.
						if (callback != null)
							callback.onSuccess(response.body().string());
						else
							response.close();
					} catch (IOException e) {
						e.printStackTrace();
						try {
							if (callback != null)
								callback.onError(0, e);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			// Exceptions from building or enqueueing the request, such as a malformed URL, are
			// only printed and never reach the callback.
			e.printStackTrace();
		}
	}

}
