/*
 * Stand-in for the op server of the qiku_op / qiku_op_ads feed sources (QikuOpApi; its host is not
 * in the tree, the setting debug.cardmanager.op_url points the app here). ConfigServer registers
 * these handlers on its loopback server; they answer from the "op" object of the same data file,
 * read again on each request:
 *
 *   GET /op/ads?mid=&size=&<signed params>          -> {"code":0,"data":[the first size items of op.ads.<mid>]}
 *   GET /op/content?category=&size=&<signed params> -> {"code":0,"data":[the first size items of op.content.<category>]}
 *   GET /op/ping?type=show|click&id=                 -> appends "type id" to <data file>.op_pings
 *
 *   "op": {"signKey": "", "ads": {"1160": [{"id":"a1","topic","subTopic","url","dplink","source","date",
 *                                           "mmtype","displayType","limgs":[{"src","imgwidth","imgheight"}],"mimgs":[]}]},
 *          "content": {"<category>": [...]}}
 *
 * The request's sign must be the MD5 of appid, lang, m1 and t (sorted, "k=v" joined) followed by
 * op.signKey, else the answer is {"code":403}. Each item's srpUrl and crpUrl point at /op/ping on
 * this server with its id. No "op" object, or no list for the mid or category: {"code":404}.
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
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class OpHandlers {
    private final File dataFile;

    private OpHandlers(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void register(HttpServer server, File dataFile) {
        OpHandlers op = new OpHandlers(dataFile);
        server.createContext("/op/ads", exchange -> op.list(exchange, "ads", "mid"));
        server.createContext("/op/content", exchange -> op.list(exchange, "content", "category"));
        server.createContext("/op/ping", op::ping);
    }

    private void list(HttpExchange exchange, String kind, String keyName) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject op = readOp();
        JsonObject reply = new JsonObject();
        String key = query.get(keyName);
        if (op == null || !op.has(kind) || key == null || !op.getAsJsonObject(kind).has(key)) {
            reply.addProperty("code", 404);
        } else if (!sign(query, op.has("signKey") ? op.get("signKey").getAsString() : "").equals(query.get("sign"))) {
            reply.addProperty("code", 403);
        } else {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/op/ping?id=";
            JsonArray all = op.getAsJsonObject(kind).getAsJsonArray(key);
            int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : all.size();
            JsonArray data = new JsonArray();
            for (int i = 0; i < all.size() && i < size; i++) {
                JsonObject item = all.get(i).getAsJsonObject().deepCopy();
                String id = item.has("id") ? item.get("id").getAsString() : String.valueOf(i);
                item.addProperty("srpUrl", base + id + "&type=show");
                item.addProperty("crpUrl", base + id + "&type=click");
                data.add(item);
            }
            reply.addProperty("code", 0);
            reply.add("data", data);
        }
        reply(exchange, 200, reply);
    }

    private void ping(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String line = query.get("type") + " " + query.get("id") + "\n";
        Files.writeString(new File(dataFile.getPath() + ".op_pings").toPath(), line, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        reply(exchange, 200, new JsonObject());
    }

    private static String sign(Map<String, String> query, String signKey) {
        Map<String, String> signed = new TreeMap<>();
        for (String name : new String[]{"appid", "m1", "lang", "t"}) {
            signed.put(name, query.get(name));
        }
        StringBuilder text = new StringBuilder();
        signed.forEach((k, v) -> text.append(k).append('=').append(v));
        text.append(signKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject readOp() throws IOException {
        return section(dataFile, "op");
    }
}
