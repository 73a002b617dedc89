package com.dalrira.cardmanager.statagent.network;

import android.content.Context;

import com.dalrira.cardmanager.statagent.util.StatConfig;
import com.dalrira.cardmanager.statagent.util.StatLogger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts one statistics request (JSON) to the upload host; true when the host took it (HTTP 2xx).
 */
public final class NetworkSender {
    private static volatile boolean initialized;

    private NetworkSender() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context) {
        StatConfig.init(context);
        initialized = true;
    }

    public static boolean send(Context context, JSONObject request) {
        String url = StatConfig.getUploadUrl();
        if (url == null) {
            StatLogger.log("NetworkSender", "no upload host");
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            StatLogger.log("NetworkSender", "upload answered " + code);
            return code / 100 == 2;
        } catch (Exception e) {
            StatLogger.logError("NetworkSender", "upload failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
