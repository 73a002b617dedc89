/*
 * OkHttp interceptor that, for GET requests to the host of InfoFlowConfig.baseUrl, replaces the
 * whole query string with an encrypted form. encryptRequest puts the first value of each query
 * parameter into a map and serializes the map to JSON. It then encrypts the JSON with
 * ParamEncryptor under a fresh random long and rebuilds the URL with only "p" (the ciphertext) and
 * "r" (the random number).
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 加密URL请求参数
 */
public class EncryptParamsInterceptor implements Interceptor {

    /**
     * Shared by all requests through this interceptor; each encryption draws a new value.
     */
    private final Random random = new Random();


    private static void logParams(String template, Object... formatArgs) {
        Logger3.d("EncryptParamsInterceptor", template, formatArgs);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (shouldEncrypt(request)) {
            request = encryptRequest(request);
        }

        return chain.proceed(request);
    }

    /**
     * Host and method must both match; any other request passes through unchanged.
     */
    private boolean shouldEncrypt(Request request) {
        return TextUtils.equals(Uri.parse(InfoFlowConfig.baseUrl).getHost(), request.url().host())
                && TextUtils.equals(request.method(), "GET");
    }

    private Request encryptRequest(Request origin) {
        Request.Builder newRequestBuilder = origin.newBuilder();
        HttpUrl originHttpUrl = origin.url();
        // Scheme, host, port, path and fragment are copied but the query is not, so the original
        // parameters travel only inside "p".
        HttpUrl.Builder newHttpUrlBuilder = new HttpUrl.Builder()
                .scheme(originHttpUrl.scheme())
                .host(originHttpUrl.host())
                .port(originHttpUrl.port())
                .encodedPath(originHttpUrl.encodedPath())
                .fragment(originHttpUrl.fragment());

        Map<String, String> originParamsMap = new HashMap<>();

        // 取出所有参数名
        Set<String> paramNameSet = originHttpUrl.queryParameterNames();
        // For a repeated parameter name only the first value goes into the JSON.
        for (String paramName : paramNameSet) {
            // 取出给定名称的第一个参数
            originParamsMap.put(paramName, escapeHash(originHttpUrl.queryParameter(paramName)));
        }

        String params2Json = JsonHelper.INSTANCE.toJson(originParamsMap);
        logParams("params2Json = " + params2Json);
        try {
            // The same number feeds the key derivation and is sent as "r".
            Long random = this.random.nextLong();
            String encryptResponse = ParamEncryptor.encryptString(params2Json, random);
            newHttpUrlBuilder.addQueryParameter("p", URLEncoder.encode(encryptResponse, "UTF-8"));
            newHttpUrlBuilder.addQueryParameter("r", String.valueOf(random));
            newRequestBuilder = origin.newBuilder().url(newHttpUrlBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newRequestBuilder.build();
    }

    /**
     * 将'#'替换为%23
     *
     * @param oldValue 字段
     * @return 替换后的值，为null时返回空串
     */
    private String escapeHash(String oldValue) {
        // Null becomes "" so the map never holds a null value.
        if (oldValue == null) {
            return "";
        }
        return oldValue.replaceAll("#", "%23");
    }
}
