/*
 * Stand-in for the search screen's servers (hot news, web preview, recommended-apps partner API),
 * whose hosts are not in the app. ConfigServer registers these handlers on its loopback server;
 * they answer from the "search" object of the same data file, read again on each request. Point
 * the app at them with the settings debug.cardmanager.hotnews_url=<base>search/hotnews,
 * debug.cardmanager.preview_url=<base>search/preview and debug.cardmanager.recommend_url=<base>.
 *
 *   GET  /search/hotnews            -> {"data": search.hotnews}, a list of words
 *   GET  /search/preview?q=W        -> an HTML page with search.preview.W, whose script reports the
 *                                      page's height to the app (console "search360Res:" + setHeight)
 *   POST /aim/e/v1/q?aid&pid&sv     body {"query":W}, plain JSON (no RC4 key is in the app)
 *                                   -> {"apps":[the apps of search.recommend.apps whose name or
 *                                      packageName holds W], "moreUrl": search.recommend.moreUrl};
 *                                      each app's detail.extraInfo gets this search's sessionId,
 *                                      query, position and an exposure URL on this server
 *   GET  /search/exposure?pkg&session  -> 204; kept in exposures() (this JVM's pings, oldest first)
 *
 *   "search": {"hotnews": ["w1", ...], "preview": {"word": "text", ...},
 *              "recommend": {"moreUrl": "...", "apps": [{"packageName","name","iconUrl",
 *                "downloadTimes","size","rating","detail":{"appName","dataSource","category",
 *                "isAd","downloadUrl"}}, ...]}}
 *
 * What the data file doesn't hold answers 404.
 */
package com.dalrira.stub.configserver;

import static com.dalrira.stub.configserver.ConfigServer.reply;
import static com.dalrira.stub.configserver.ConfigServer.section;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchHandlers {
    private static final List<String> EXPOSURES = new CopyOnWriteArrayList<>();
    private final File dataFile;

    private SearchHandlers(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void register(HttpServer server, File dataFile) {
        SearchHandlers search = new SearchHandlers(dataFile);
        server.createContext("/search/hotnews", search::hotNews);
        server.createContext("/search/preview", search::preview);
        server.createContext("/aim/e/v1/q", search::recommend);
        server.createContext("/search/exposure", search::exposure);
    }

    /** The exposure pings received, as their query strings. */
    public static List<String> exposures() {
        return EXPOSURES;
    }

    private void hotNews(HttpExchange exchange) throws IOException {
        JsonObject search = readSearch();
        if (!search.has("hotnews")) {
            reply(exchange, 404, "application/json", "{}");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("data", search.get("hotnews"));
        reply(exchange, 200, "application/json", body.toString());
    }

    private void preview(HttpExchange exchange) throws IOException {
        JsonObject previews = readSearch().has("preview") ? readSearch().getAsJsonObject("preview") : new JsonObject();
        String raw = exchange.getRequestURI().getRawQuery();
        String word = raw != null && raw.startsWith("q=") ? URLDecoder.decode(raw.substring(2), "UTF-8") : "";
        if (!previews.has(word)) {
            reply(exchange, 404, "text/html", "<html><body>no preview</body></html>");
            return;
        }
        String page = "<html><body><h3>" + escape(word) + "</h3><p>" + escape(previews.get(word).getAsString())
                + "</p><script>console.log('search360Res:'+JSON.stringify({type:'setHeight',"
                + "data:document.body.scrollHeight}));</script></body></html>";
        reply(exchange, 200, "text/html", page);
    }

    private void recommend(HttpExchange exchange) throws IOException {
        JsonObject search = readSearch();
        if (!"POST".equals(exchange.getRequestMethod()) || !search.has("recommend")) {
            reply(exchange, 404, "application/json", "{}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = JsonParser.parseString(body).getAsJsonObject().get("query").getAsString();
        String word = query.toLowerCase(Locale.ROOT);
        String session = UUID.randomUUID().toString();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonObject recommend = search.getAsJsonObject("recommend");
        JsonArray apps = new JsonArray();
        for (JsonElement element : recommend.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject().deepCopy();
            String pkg = app.get("packageName").getAsString();
            if (!pkg.toLowerCase(Locale.ROOT).contains(word)
                    && !app.get("name").getAsString().toLowerCase(Locale.ROOT).contains(word)) {
                continue;
            }
            JsonObject extra = new JsonObject();
            extra.addProperty("sessionId", session);
            extra.addProperty("query", query);
            extra.addProperty("position", apps.size());
            JsonArray urls = new JsonArray();
            urls.add(host + "/search/exposure?pkg=" + URLEncoder.encode(pkg, "UTF-8") + "&session=" + session);
            extra.add("exposureUrls", urls);
            if (!app.has("detail")) {
                app.add("detail", new JsonObject());
            }
            app.getAsJsonObject("detail").add("extraInfo", extra);
            app.addProperty("exposureEnabled", true);
            apps.add(app);
        }
        JsonObject answer = new JsonObject();
        answer.add("apps", apps);
        if (recommend.has("moreUrl")) {
            answer.add("moreUrl", recommend.get("moreUrl"));
        }
        reply(exchange, 200, "application/octet-stream", answer.toString());
    }

    private void exposure(HttpExchange exchange) throws IOException {
        EXPOSURES.add(exchange.getRequestURI().getRawQuery());
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private JsonObject readSearch() throws IOException {
        JsonObject search = section(dataFile, "search");
        return search == null ? new JsonObject() : search;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
