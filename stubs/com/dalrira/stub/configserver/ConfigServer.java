/*
 * Stand-in for the cloud config center server that ApiClient2/SecureHttpClient call (its real hosts
 * are in ApiHosts and are never called). It serves the two APIs the client uses, on loopback only:
 *
 *   GET  api/list/?app=A&api=N&<filters>  ->  {"result":true,"error":0,"list":{"time","attribute","data"}}
 *   POST api/combo/ with the JSON body {"A/<version>/N": {<filters>}, ...}
 *        ->  {"result":true,"error":0,"apis":{"A/<version>/N":{"time","attribute","data"}, ...}}
 *
 * A table that the data file doesn't hold gives {"result":false,"error":1004} (combo: when none is
 * found). The tables come from a JSON data file, read again on each request, so a run can change it:
 *
 *   {
 *     "<app>": {
 *       "<api>": {
 *         "time": 1700000000,                         // optional; default: the file's modification time (s)
 *         "attribute": ["feature", "value", "channel"],
 *         "data": [["config", "{\"2\":{\"enable\":0}}", ""], ...]
 *       }
 *     }
 *   }
 *
 * Filters: a request parameter named like a column keeps the rows whose cell equals its value or is
 * empty (an empty cell matches every value). Other parameters don't filter.
 *
 * Start: java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar \
 *          com.dalrira.stub.configserver.ConfigServer <data.json> [port]
 * or from code: ConfigServer.start(file, 0). Point the app at it with the system property
 * debug.cardmanager.config_url=<baseUrl()>.
 */
package com.dalrira.stub.configserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ConfigServer {
    private final HttpServer server;
    private final File dataFile;
    private final PushHandler push;

    private ConfigServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/list/", exchange -> handle(exchange, false));
        server.createContext("/api/combo/", exchange -> handle(exchange, true));
        FeedHandlers.register(server, dataFile);
        SearchHandlers.register(server, dataFile);
        NewsHandlers.register(server, dataFile);
        NewsSourceHandlers.register(server, dataFile);
        OpHandlers.register(server, dataFile);
        AccountHandlers.register(server, dataFile);
        push = PushHandler.register(server);
        StatHandler.register(server, dataFile);
        UpdateHandlers.register(server, dataFile);
        ToutiaoAdHandlers.register(server, dataFile);
        server.start();
    }

    public static ConfigServer start(File dataFile, int port) throws IOException {
        return new ConfigServer(dataFile, port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The push tokens that the push backend (PushHandler) was sent, oldest first. */
    public java.util.List<String> pushTokens() {
        return push.tokens();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ConfigServer <data.json> [port]");
            System.exit(2);
        }
        ConfigServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("ConfigServer serving " + args[0] + " at " + server.baseUrl());
    }

    private void handle(HttpExchange exchange, boolean combo) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            JsonObject tables = readTables();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (combo && "POST".equals(exchange.getRequestMethod())) {
                JsonObject body;
                try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    body = JsonParser.parseReader(in).getAsJsonObject();
                }
                reply = combo(tables, body);
            } else if (!combo && "GET".equals(exchange.getRequestMethod())) {
                JsonObject list = select(tables, query.get("app"), query.get("api"), query);
                reply = list == null ? failure() : success("list", list);
            } else {
                status = 405;
                reply = failure();
            }
        } catch (Exception e) {
            status = 500;
            reply = failure();
        }
        reply(exchange, status, reply);
    }

    private JsonObject combo(JsonObject tables, JsonObject body) {
        JsonObject apis = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            String[] path = entry.getKey().split("/");
            Map<String, String> filters = new HashMap<>();
            if (entry.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : entry.getValue().getAsJsonObject().entrySet()) {
                    filters.put(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString());
                }
            }
            JsonObject list = select(tables, path[0], path[path.length - 1], filters);
            if (list != null) {
                apis.add(entry.getKey(), list);
            }
        }
        return apis.size() == 0 ? failure() : success("apis", apis);
    }

    /** The table's rows that pass the filters, or null when the data file has no such table. */
    private JsonObject select(JsonObject tables, String app, String api, Map<String, String> filters) {
        if (app == null || api == null || !tables.has(app) || !tables.getAsJsonObject(app).has(api)) {
            return null;
        }
        JsonObject table = tables.getAsJsonObject(app).getAsJsonObject(api);
        JsonArray attribute = table.getAsJsonArray("attribute");
        JsonArray rows = new JsonArray();
        for (JsonElement row : table.getAsJsonArray("data")) {
            if (matches(attribute, row.getAsJsonArray(), filters)) {
                rows.add(row);
            }
        }
        JsonObject list = new JsonObject();
        list.addProperty("time", table.has("time") ? table.get("time").getAsLong() : dataFile.lastModified() / 1000);
        list.add("attribute", attribute);
        list.add("data", rows);
        return list;
    }

    private static boolean matches(JsonArray attribute, JsonArray row, Map<String, String> filters) {
        for (int i = 0; i < attribute.size() && i < row.size(); i++) {
            String wanted = filters.get(attribute.get(i).getAsString());
            JsonElement cell = row.get(i);
            String value = cell.isJsonNull() ? "" : cell.isJsonPrimitive() ? cell.getAsString() : cell.toString();
            if (wanted != null && !value.isEmpty() && !value.equals(wanted)) {
                return false;
            }
        }
        return true;
    }

    private JsonObject readTables() throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The data file's section of that name (an object), or null where the file has none. Each handler class reads its own. */
    static JsonObject section(File dataFile, String name) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(in);
            return root.isJsonObject() && root.getAsJsonObject().has(name) ? root.getAsJsonObject().getAsJsonObject(name) : null;
        }
    }

    /** A query string or form body, URL-decoded; a name with no value gets "". */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        reply(exchange, status, "application/json", body.toString());
    }

    static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject success(String key, JsonObject value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", true);
        reply.addProperty("error", 0);
        reply.add(key, value);
        return reply;
    }

    private static JsonObject failure() {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", false);
        reply.addProperty("error", 1004);
        return reply;
    }
}
