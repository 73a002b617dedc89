/*
 * Lazily builds one shared OkHttpClient with an HTTP logging interceptor and returns that same
 * client on later calls.
 */
package unnamed;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientProvider {

    /**
     * The volatile field lets the unlocked check see a fully built client. The second check inside
     * the lock stops two threads from both creating one.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }

    private static OkHttpClient createClient() {
        HttpLoggingInterceptor loggingInterceptor
                = new HttpLoggingInterceptor();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // HttpLoggingInterceptor's default level is NONE, so nothing is logged unless its level is
        // changed.
        builder.addInterceptor(loggingInterceptor);
        return builder.build();
    }

    private static volatile OkHttpClient client = null;
}
