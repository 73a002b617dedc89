/*
 * Stand-in for the servers of the news sources beside `os` (celltick, 360, msn, mobitech, wuli,
 * pangolin, haokan, dftoutiao2; their real hosts, the *Config.baseUrl fields, are never called).
 * ConfigServer registers one path prefix per source; a run points the source at it through the
 * factory's options (BASE_URL = <base><prefix>/, for dftoutiao2 also GET_CODE_URL =
 * <base>toutiao/code). The answers come from the "sources" object of the same data file, read
 * again on each request:
 *
 *   "sources": {
 *     "celltick": {"content": [os-shaped items]},
 *     "360":      {"token": "t1", "expires": 3600, "invalidErrno": 50012, "list": {"<c>": [items]}},
 *     "msn":      {"cards": [subCards]},
 *     "mobitech": {"documents": [documents]},
 *     "wuli":     {"content": {"<cat>": [items]}},
 *     "pangolin": {"token": "p1", "expires": 7200, "list": {"<category>": [items]}},
 *     "haokan":   {"secretKey": "k", "list": {"<typeId>": [items]}},
 *     "toutiao":  {"code": "c1", "salt": "s", "list": {"<type>": [items]}}
 *   }
 *
 *   GET  /celltick/<content path>?limit&offset   -> {"content": items offset .. offset+limit-1}
 *   GET  /360/token                              -> {"errno":0,"data":{"access_token","expires"}}
 *   GET  /360/list?access_token&c&n              -> {"errno":0,"sid","data":{"list": first n of list.c}};
 *                                                   another token -> {"errno": invalidErrno}; no such c -> 1218
 *   GET  /msn/msn/feed?$top&$skip                -> {"value":[{"subCards": cards skip .. skip+top-1}]}
 *   GET  /mobitech/<version>/documents?count     -> {"documents": first count}
 *   GET  /wuli/content/list?cat&size             -> {"code":"10000","data": first size of content.cat}
 *   GET  /pangolin/token                         -> {"ret":0,"data":{"access_token","expires_in"}}
 *   GET  /pangolin/list?access_token&category    -> {"ret":0,"req_id","data": list.category};
 *                                                   another token -> {"ret":1,"msg"}
 *   POST /haokan/news/list {header:{messageID,timeStamp,sign},body:{typeId,pageIndex,pageSize}}
 *                                                -> {"header":{"messageID" (echoed),"resCode":0},
 *                                                    "body":{"list": page pageIndex of list.typeId}};
 *                                                   sign (MD5 of messageID, timeStamp, secretKey and
 *                                                   the body's JSON) wrong -> resCode 1
 *   GET  /toutiao/code                           -> {"code": code}
 *   GET  /toutiao/newspool?key&type&pgnum&num    -> {"stat":1,"data": page |pgnum| (pages back from
 *                                                   a refresh count down from -1),"endkey","newkey"};
 *                                                   key not MD5(code + salt) -> {"stat":0,"data":[]}
 *
 * GET parameters may come sealed the way the app's EncryptParamsInterceptor sends them (p and r);
 * NewsHandlers.params opens them. A source that the data file doesn't hold answers 404.
 */
package com.dalrira.stub.configserver;

import static com.dalrira.stub.configserver.ConfigServer.reply;
import static com.dalrira.stub.configserver.ConfigServer.section;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class NewsSourceHandlers {
    private final File dataFile;

    private NewsSourceHandlers(File dataFile) {
        this.dataFile = dataFile;
    }

    public static void register(HttpServer server, File dataFile) {
        NewsSourceHandlers sources = new NewsSourceHandlers(dataFile);
        for (String prefix : new String[]{"celltick", "360", "msn", "mobitech", "wuli", "pangolin", "haokan", "toutiao"}) {
            server.createContext("/" + prefix + "/", exchange -> sources.handle(exchange, prefix));
        }
    }

    private void handle(HttpExchange exchange, String prefix) throws IOException {
        JsonObject source = readSource(prefix);
        if (source == null) {
            reply(exchange, 404, new JsonObject());
            return;
        }
        String path = exchange.getRequestURI().getPath().substring(prefix.length() + 2);
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject params = post ? null : NewsHandlers.params(exchange);
        JsonObject body = new JsonObject();
        switch (prefix + ":" + path) {
            case "360:token":
            case "pangolin:token":
                JsonObject token = new JsonObject();
                token.add("access_token", source.get("token"));
                token.add(prefix.equals("360") ? "expires" : "expires_in", source.get("expires"));
                body.addProperty(prefix.equals("360") ? "errno" : "ret", 0);
                body.add("data", token);
                break;
            case "360:list":
                if (!source.get("token").getAsString().equals(text(params, "access_token"))) {
                    body.add("errno", source.get("invalidErrno"));
                } else if (!source.getAsJsonObject("list").has(text(params, "c"))) {
                    body.addProperty("errno", 1218);
                } else {
                    JsonObject data = new JsonObject();
                    data.add("list", slice(source.getAsJsonObject("list").getAsJsonArray(text(params, "c")), 0, number(params, "n", -1)));
                    body.addProperty("errno", 0);
                    body.addProperty("sid", "sid-" + text(params, "usid"));
                    body.add("data", data);
                }
                break;
            case "msn:msn/feed":
                JsonObject entity = new JsonObject();
                entity.add("subCards", slice(source.getAsJsonArray("cards"), number(params, "$skip", 0), number(params, "$top", -1)));
                JsonArray value = new JsonArray();
                value.add(entity);
                body.add("value", value);
                break;
            case "wuli:content/list":
                if (!source.getAsJsonObject("content").has(text(params, "cat"))) {
                    reply(exchange, 404, body);
                    return;
                }
                body.addProperty("code", "10000");
                body.add("data", slice(source.getAsJsonObject("content").getAsJsonArray(text(params, "cat")), 0, number(params, "size", -1)));
                break;
            case "pangolin:list":
                if (!source.get("token").getAsString().equals(text(params, "access_token"))) {
                    body.addProperty("ret", 1);
                    body.addProperty("msg", "access_token is invalid");
                    break;
                }
                JsonArray items = source.getAsJsonObject("list").getAsJsonArray(text(params, "category"));
                body.addProperty("ret", 0);
                body.addProperty("req_id", "req-" + text(params, "nonce"));
                body.add("data", items == null ? new JsonArray() : items);
                break;
            case "haokan:news/list":
                body = haoKan(source, exchange);
                break;
            case "toutiao:code":
                body.add("code", source.get("code"));
                break;
            case "toutiao:newspool":
                String key = md5(source.get("code").getAsString() + source.get("salt").getAsString());
                JsonArray type = source.getAsJsonObject("list").getAsJsonArray(text(params, "type"));
                int page = number(params, "pgnum", 1);
                int num = number(params, "num", 10);
                if (!key.equals(text(params, "key")) || type == null) {
                    body.addProperty("stat", 0);
                    body.add("data", new JsonArray());
                    break;
                }
                body.addProperty("stat", 1);
                body.add("data", slice(type, (Math.abs(page) - 1) * num, num));
                body.addProperty("endkey", "end" + page);
                body.addProperty("newkey", "new" + page);
                break;
            default:
                if (prefix.equals("celltick") && path.endsWith("content")) {
                    body.add("content", slice(source.getAsJsonArray("content"), number(params, "offset", 0), number(params, "limit", -1)));
                } else if (prefix.equals("mobitech") && path.endsWith("/documents")) {
                    body.add("documents", slice(source.getAsJsonArray("documents"), 0, number(params, "count", -1)));
                } else {
                    reply(exchange, 404, body);
                    return;
                }
        }
        reply(exchange, 200, body);
    }

    /** A HaoKan page: the request must be signed with the data's secret key. */
    private static JsonObject haoKan(JsonObject source, HttpExchange exchange) throws IOException {
        JsonObject request;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonObject header = request.getAsJsonObject("header");
        JsonObject page = request.getAsJsonObject("body");
        String messageId = header.get("messageID").getAsString();
        String sign = md5(messageId + header.get("timeStamp").getAsString() + source.get("secretKey").getAsString() + page);
        JsonObject answerHeader = new JsonObject();
        answerHeader.addProperty("messageID", messageId);
        JsonObject answer = new JsonObject();
        answer.add("header", answerHeader);
        JsonArray all = source.getAsJsonObject("list").getAsJsonArray(page.get("typeId").getAsString());
        if (!sign.equals(header.get("sign").getAsString()) || all == null) {
            answerHeader.addProperty("resCode", 1);
            answerHeader.addProperty("resMsg", all == null ? "unknown typeId" : "sign mismatch");
            return answer;
        }
        int size = page.get("pageSize").getAsInt();
        JsonObject body = new JsonObject();
        body.add("list", slice(all, (page.get("pageIndex").getAsInt() - 1) * size, size));
        answerHeader.addProperty("resCode", 0);
        answer.add("body", body);
        return answer;
    }

    private static JsonArray slice(JsonArray all, int offset, int limit) {
        JsonArray some = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && (limit < 0 || i < offset + limit); i++) {
            some.add(all.get(i));
        }
        return some;
    }

    private static String text(JsonObject params, String name) {
        return params.has(name) ? params.get(name).getAsString() : "";
    }

    private static int number(JsonObject params, String name, int absent) {
        return params.has(name) && !params.get(name).getAsString().isEmpty() ? params.get(name).getAsInt() : absent;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject readSource(String prefix) throws IOException {
        JsonObject sources = section(dataFile, "sources");
        return sources != null && sources.has(prefix) ? sources.getAsJsonObject(prefix) : null;
    }
}
