/*
 * Stand-in for the ad server of the news feed's dftoutiao_ad source (ToutiaoAdApi; its real host is
 * the factory option BASE_URL, so a channel's factory config points it at <base>toutiaoad/).
 * ConfigServer registers these handlers on its loopback server; they answer from the "toutiaoad"
 * object of the same data file, read again on each request:
 *
 *   GET  /toutiaoad/list?...          -> toutiaoad.list: {"fillidx":[{"adidx","adtype":"dsp"|"union"}],
 *                                        "data":[DSP ads: {"adv_id","topic","url","bigpic","lbimg",
 *                                        "miniimg","isdownload","isdsp":1,"packagename","downloadurl",
 *                                        "showrep":[],"clickrep":[],"downloadrep":[]}]}
 *   POST /toutiaoad/<any other path>  -> toutiaoad.cache: {"status":"1","cachesize":"1","data":[union
 *                                        ads: the same fields and "cachetime","reporturl",
 *                                        "isclientreport","source","startdownloadrep", ...]}
 *   GET/POST /toutiaoad/report/..., GET /toutiaoad/overtime
 *                                     -> {"status":1}
 *
 * Every request is kept in requests() (this JVM's, oldest first).
 *
 * In the answers every string that starts with "/" becomes a URL on this server, so the data file
 * names report URLs as paths (e.g. "/toutiaoad/report/show/a1"). Without the object, 404.
 */
package com.dalrira.stub.configserver;

import static com.dalrira.stub.configserver.ConfigServer.reply;
import static com.dalrira.stub.configserver.ConfigServer.section;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToutiaoAdHandlers {
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private final File dataFile;

    private ToutiaoAdHandlers(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void register(HttpServer server, File dataFile) {
        server.createContext("/toutiaoad/", new ToutiaoAdHandlers(dataFile)::handle);
    }

    /** The requests received, as "METHOD path?query" and, for a form, " " and the decoded form. */
    public static List<String> requests() {
        return REQUESTS;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        REQUESTS.add(method + " " + path + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8"))
                + (body.isEmpty() ? "" : " " + URLDecoder.decode(body, "UTF-8")));
        if (path.startsWith("/toutiaoad/report/") || path.equals("/toutiaoad/overtime")) {
            reply(exchange, 200, "application/json", "{\"status\":1}");
            return;
        }
        String name = path.equals("/toutiaoad/list") && "GET".equals(method) ? "list"
                : "POST".equals(method) ? "cache" : null;
        JsonObject ads = readAds();
        if (name == null || !ads.has(name)) {
            reply(exchange, 404, "application/json", "{}");
            return;
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        reply(exchange, 200, "application/json", onThisServer(ads.get(name).deepCopy(), host).toString());
    }

    private static JsonElement onThisServer(JsonElement element, String host) {
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, onThisServer(array.get(i), host));
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(onThisServer(entry.getValue(), host));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(host + element.getAsString());
        }
        return element;
    }

    private JsonObject readAds() throws IOException {
        JsonObject ads = section(dataFile, "toutiaoad");
        return ads == null ? new JsonObject() : ads;
    }
}
