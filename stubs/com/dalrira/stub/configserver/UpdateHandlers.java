/*
 * Stand-in for the update server of the second update library (com.android.core.update; its real
 * hosts are kept encoded in the app and never called). ConfigServer registers it on its loopback
 * server under /update/; point the app at it with the settings
 * debug.cardmanager.update_check_url and debug.cardmanager.update_report_url = <baseUrl()>update/.
 * Bodies and replies are the library's wire form: gzip of the Codec form of a JSON text (unnamed.Codec,
 * the same class the app uses). Replies are {"r1":"ok","r3":"<JSON text>"}.
 *
 *   POST /update/acu?v1=<app version code>&...   update check (body: the device's facts)
 *        -> r3 = {"hasUpdate":true, the fields of "update" but "file" and "strategy",
 *                 "url":"<this server>/update/apk"}  when update.versionCode > v1,
 *           else {"hasUpdate":false}
 *   POST /update/gas?...                         strategy -> r3 = update.strategy (or {})
 *   POST /update/aurp?...                        a report (body: its JSON) -> r3 = "", and the report is
 *                                                kept (reports()) and printed
 *   GET  /update/apk                             the file update.file (relative to the data file);
 *                                                404 when it doesn't exist
 *
 * From the data file, read again on each request:
 *   "update": {"versionCode": 2, "versionName": "2.0", "updateContent": "...", "md5": "<md5 of the file>",
 *              "file": "app.apk", "strategy": {"updateType": "2", ...}, any other UpdateInfo2 field}
 */
package com.dalrira.stub.configserver;

import static com.dalrira.stub.configserver.ConfigServer.section;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import unnamed.Codec;

public class UpdateHandlers {
    private static final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    private final File dataFile;

    private UpdateHandlers(File dataFile) {
        this.dataFile = dataFile;
    }

    static void register(HttpServer server, File dataFile) {
        server.createContext("/update/", new UpdateHandlers(dataFile)::handle);
    }

    /** The reports that the app sent (aurp), oldest first, of every server in this process. */
    public static List<JsonObject> reports() {
        return reports;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject update = readUpdate();
        if ("apk".equals(name) && "GET".equals(exchange.getRequestMethod())) {
            File apk = update.has("file") ? new File(dataFile.getAbsoluteFile().getParentFile(), update.get("file").getAsString()) : null;
            if (apk == null || !apk.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(apk.toPath(), out);
            }
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = readBody(exchange);
        String r3;
        if ("acu".equals(name)) {
            r3 = check(update, query(exchange), exchange.getRequestHeaders().getFirst("Host")).toString();
        } else if ("gas".equals(name)) {
            r3 = update.has("strategy") ? update.get("strategy").toString() : "{}";
        } else if ("aurp".equals(name)) {
            JsonObject report;
            try {
                report = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            reports.add(report);
            System.out.println("update server: report " + report);
            r3 = "";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("r1", "ok");
        reply.addProperty("r3", r3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(Codec.encode(reply.toString()).getBytes(StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private static JsonObject check(JsonObject update, Map<String, String> query, String host) {
        JsonObject info = new JsonObject();
        int installed;
        try {
            installed = Integer.parseInt(query.getOrDefault("v1", "0"));
        } catch (NumberFormatException e) {
            installed = 0;
        }
        if (!update.has("versionCode") || update.get("versionCode").getAsInt() <= installed) {
            info.addProperty("hasUpdate", false);
            return info;
        }
        for (Map.Entry<String, JsonElement> field : update.entrySet()) {
            if (!"file".equals(field.getKey()) && !"strategy".equals(field.getKey())) {
                info.add(field.getKey(), field.getValue());
            }
        }
        info.addProperty("hasUpdate", true);
        info.addProperty("url", "http://" + host + "/update/apk");
        return info;
    }

    /** The query's values, URL-decoded and then out of their Codec form. */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), Codec.decode(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8)));
                }
            }
        }
        return query;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        byte[] raw = exchange.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                raw = in.readAllBytes();
            }
        }
        return Codec.decode(new String(raw, StandardCharsets.UTF_8));
    }

    private JsonObject readUpdate() throws IOException {
        JsonObject update = section(dataFile, "update");
        return update == null ? new JsonObject() : update;
    }
}
