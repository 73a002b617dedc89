/*
 * Stand-in for the news content server of the `os` source (AllInOneApi; its real host,
 * InfoFlowConfig.baseUrl, is never called; the setting debug.cardmanager.news_url points the app
 * here). ConfigServer registers these handlers on its loopback server; they answer from the "news"
 * object of the same data file, read again on each request:
 *
 *   GET /mediaApi/v1.0/category?p&r   -> {"categories": news.categories, "totalItems": n}
 *   GET /mediaApi/v1.0/content?p&r    -> {"content": [items offset .. offset+limit-1 of news.content.<category>]}
 *
 *   "news": {"categories": [{"categoryId":1,"categoryName":"top","translatedName":"Top","imageUrl":""}, ...],
 *            "content": {"top": [{"url","title","summary","locale","newSource",
 *                                 "images":{"mainImageThumbnail":{"url","width","height","credits"}},
 *                                 "cats":[],"tags":[]}, ...]}}
 *
 * The app's EncryptParamsInterceptor sends every query to this host as p (AES/CFB, Base64, of the
 * query's JSON, keyed by r) and r, so the handlers read category, limit and offset from p the way
 * the protocol writes them. Without a "news" object (or the category) they answer 404.
 */
package com.dalrira.stub.configserver;

import static com.dalrira.stub.configserver.ConfigServer.parseQuery;
import static com.dalrira.stub.configserver.ConfigServer.reply;
import static com.dalrira.stub.configserver.ConfigServer.section;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NewsHandlers {
    private final File dataFile;

    private NewsHandlers(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void register(HttpServer server, File dataFile) {
        NewsHandlers news = new NewsHandlers(dataFile);
        server.createContext("/mediaApi/v1.0/category", news::categories);
        server.createContext("/mediaApi/v1.0/content", news::content);
    }

    private void categories(HttpExchange exchange) throws IOException {
        JsonObject news = readNews();
        if (news == null || !news.has("categories")) {
            reply(exchange, 404, new JsonObject());
            return;
        }
        JsonObject body = new JsonObject();
        body.add("categories", news.get("categories"));
        body.addProperty("totalItems", news.getAsJsonArray("categories").size());
        reply(exchange, 200, body);
    }

    private void content(HttpExchange exchange) throws IOException {
        JsonObject news = readNews();
        JsonObject params = params(exchange);
        String category = params.has("category") ? params.get("category").getAsString() : "";
        if (news == null || !news.has("content") || !news.getAsJsonObject("content").has(category)) {
            reply(exchange, 404, new JsonObject());
            return;
        }
        JsonArray all = news.getAsJsonObject("content").getAsJsonArray(category);
        int offset = params.has("offset") ? params.get("offset").getAsInt() : 0;
        int limit = params.has("limit") ? params.get("limit").getAsInt() : all.size();
        JsonArray page = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            page.add(all.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("content", page);
        reply(exchange, 200, body);
    }

    /** The request's parameters: p decrypted with the key that r gives, else the plain query. */
    static JsonObject params(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!query.containsKey("p") || !query.containsKey("r")) {
            JsonObject plain = new JsonObject();
            query.forEach(plain::addProperty);
            return plain;
        }
        try {
            // The app URL-encodes p before adding it to the query, so it is decoded twice.
            byte[] sealed = Base64.getMimeDecoder().decode(URLDecoder.decode(query.get("p"), StandardCharsets.UTF_8));
            String r = query.get("r");
            while (r.length() < 8) {
                r = "0" + r;
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest((r + "PARAM_KEY_SUFFIX_PLACEHOLDER").getBytes(StandardCharsets.UTF_8));
            String key = String.format("%032x", new BigInteger(1, digest)).substring(0, 16);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("0102030405060708".getBytes(StandardCharsets.UTF_8)));
            return JsonParser.parseString(new String(cipher.doFinal(sealed), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IOException("unreadable p", e);
        }
    }

    private JsonObject readNews() throws IOException {
        return section(dataFile, "news");
    }
}
