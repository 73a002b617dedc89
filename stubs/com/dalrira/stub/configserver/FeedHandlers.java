/*
 * Stand-in for the feed servers that the cloud-fed card providers call besides the config center
 * (their real hosts are never called). ConfigServer registers these handlers on its loopback server;
 * they answer from the "feeds" object of the same data file, read again on each request:
 *
 *   GET  /?num=N&...                      hot-words API (Domestic/Google updaters, through ApiClient2
 *                                         and the setting debug.cardmanager.config_url)
 *                                         -> {"data":{"hotwords":[first N of feeds.hotwords]}}
 *   GET  /v1/trends/<partner>?user_id&c   Mobitech trends API (setting debug.cardmanager.mobitech_url)
 *                                         -> feeds.trends, a list of {"keyword","clickUrl","score"}
 *   POST /reg?partner_id&android_id&...   offers API registration (setting debug.cardmanager.appspress_url)
 *                                         -> {"success":true,"data":{"uid":feeds.uid}}
 *   GET  /offers?filter=F&limit=N&uid=U   -> {"offers":[{"type":F,"data":[first N of feeds.offers.F]}]}
 *
 *   "feeds": {"hotwords": ["w1", ...], "trends": [...], "uid": "u1",
 *             "offers": {"GoogleApp": [{"app_name","icon_url","redirect_link"}, ...]}}
 *
 * A feed that the data file doesn't hold answers 404 ({"success":false}); registration and offers
 * without a uid answer 403 the same way.
 */
package com.dalrira.stub.configserver;

import static com.dalrira.stub.configserver.ConfigServer.parseQuery;
import static com.dalrira.stub.configserver.ConfigServer.reply;
import static com.dalrira.stub.configserver.ConfigServer.section;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class FeedHandlers {
    private final File dataFile;

    private FeedHandlers(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void register(HttpServer server, File dataFile) {
        FeedHandlers feeds = new FeedHandlers(dataFile);
        server.createContext("/", feeds::hotWords);
        server.createContext("/v1/trends/", feeds::trends);
        server.createContext("/reg", feeds::registration);
        server.createContext("/offers", feeds::offers);
    }

    private void hotWords(HttpExchange exchange) throws IOException {
        JsonObject feeds = readFeeds();
        if (!exchange.getRequestURI().getPath().matches("/*") || !feeds.has("hotwords")) {
            reply(exchange, 404, failure());
            return;
        }
        JsonObject data = new JsonObject();
        data.add("hotwords", first(feeds.getAsJsonArray("hotwords"), parseQuery(exchange.getRequestURI().getRawQuery()).get("num")));
        JsonObject body = new JsonObject();
        body.add("data", data);
        reply(exchange, 200, body);
    }

    private void trends(HttpExchange exchange) throws IOException {
        JsonObject feeds = readFeeds();
        reply(exchange, feeds.has("trends") ? 200 : 404, feeds.has("trends") ? feeds.get("trends") : failure());
    }

    private void registration(HttpExchange exchange) throws IOException {
        JsonObject feeds = readFeeds();
        if (!"POST".equals(exchange.getRequestMethod()) || !feeds.has("uid")) {
            reply(exchange, 403, failure());
            return;
        }
        JsonObject data = new JsonObject();
        data.add("uid", feeds.get("uid"));
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("data", data);
        reply(exchange, 200, body);
    }

    private void offers(HttpExchange exchange) throws IOException {
        JsonObject feeds = readFeeds();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String filter = query.get("filter");
        if (!feeds.has("uid") || !feeds.get("uid").getAsString().equals(query.get("uid"))) {
            reply(exchange, 403, failure());
            return;
        }
        if (!feeds.has("offers") || filter == null || !feeds.getAsJsonObject("offers").has(filter)) {
            reply(exchange, 404, failure());
            return;
        }
        JsonObject group = new JsonObject();
        group.addProperty("type", filter);
        group.add("data", first(feeds.getAsJsonObject("offers").getAsJsonArray(filter), query.get("limit")));
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject body = new JsonObject();
        body.add("offers", groups);
        reply(exchange, 200, body);
    }

    private static JsonArray first(JsonArray all, String limit) {
        int n = limit == null ? all.size() : Math.min(all.size(), Integer.parseInt(limit));
        JsonArray some = new JsonArray();
        for (int i = 0; i < n; i++) {
            some.add(all.get(i));
        }
        return some;
    }

    private JsonObject readFeeds() throws IOException {
        JsonObject feeds = section(dataFile, "feeds");
        return feeds == null ? new JsonObject() : feeds;
    }

    private static JsonObject failure() {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        return body;
    }
}
