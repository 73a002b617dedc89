package com.dalrira.cardmanager.statagent;

import android.content.Context;

import com.dalrira.cardmanager.statagent.cache.CacheFactory;
import com.dalrira.cardmanager.statagent.cache.CacheStore;
import com.dalrira.cardmanager.statagent.network.NetworkSender;
import com.dalrira.cardmanager.statagent.util.HeaderBuilder;
import com.dalrira.cardmanager.statagent.util.StatLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends the cached statistics records to the upload host, most urgent level first. A record leaves
 * the cache only once the host took it; the first failed send ends the run and keeps the rest.
 */
public final class StatUploader {

    /** Urgency of a record: L1 goes out first, L5 (the daily alive header) last. */
    public enum Level {
        L1, L2, L3, L4, L5
    }

    private StatUploader() {
    }

    /** Caches an error of the stat agent itself, tagged with its source, and asks for an upload. */
    public static void reportError(Context context, String stackTrace, String tag) {
        try {
            JSONObject error = new JSONObject();
            error.put("exception", stackTrace);
            error.put("tag", tag);
            CacheFactory.init(context);
            CacheFactory.getInstance().saveError(context, StatLogger.getAppKey(context), error);
            StatLogger.requestUpload(context, false);
        } catch (JSONException e) {
            StatLogger.logError("StatUploader", "", e);
        }
    }

    /** Sends what the cache holds; returns how many records the host took. */
    public static synchronized int upload(Context context) {
        CacheFactory.init(context);
        if (!NetworkSender.isInitialized()) {
            NetworkSender.init(context);
        }
        CacheStore store = CacheFactory.getInstance();
        int sent = 0;
        List<CacheStore.Record> records = store.records();
        for (CacheStore.Record record : records) {
            JSONObject request;
            try {
                request = buildRequest(context, store, record);
            } catch (JSONException e) {
                StatLogger.logError("StatUploader", "record " + record.id + " dropped", e);
                store.delete(record.id);
                continue;
            }
            if (!NetworkSender.send(context, request)) {
                StatLogger.log("StatUploader", "upload failed, " + (records.size() - sent) + " records stay cached");
                break;
            }
            store.delete(record.id);
            sent++;
        }
        return sent;
    }

    private static JSONObject buildRequest(Context context, CacheStore store, CacheStore.Record record) throws JSONException {
        JSONObject data = new JSONObject(record.data);
        JSONObject request = new JSONObject();
        switch (record.kind) {
            case CacheStore.KIND_HEADER:
                request.put("header", data);
                request.put("type", Long.parseLong(record.type));
                return request;
            case CacheStore.KIND_ERROR:
                request.put("header", HeaderBuilder.build(context, record.appkey, true));
                request.put("exception", data);
                return request;
            default:
                // Sessions and arrays go out under the latest header their app sent.
                JSONObject header = store.latestHeader(record.appkey);
                request.put("header", header != null ? header : HeaderBuilder.build(context, record.appkey, false));
                request.put("type", record.type);
                if (record.session != null) {
                    request.put("sessionId", record.session);
                }
                request.put("item", data);
                return request;
        }
    }
}
