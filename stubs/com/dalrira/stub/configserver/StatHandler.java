/*
 * Stand-in for the statistics upload host of the stat agent (statagent.network.NetworkSender); the
 * app names no host, the setting debug.cardmanager.stat_url=<ConfigServer.baseUrl()> points it here.
 * ConfigServer registers it on its loopback server:
 *
 *   POST /stat/upload   a JSON request {"header":{...},"type":..,["sessionId"],["item"|"exception"]}
 *        -> {"code":0}; the request is appended as one line to the file <data file>.uploads and printed
 *   a body that is not a JSON object with a "header" object -> 400, {"code":1}
 */
package com.dalrira.stub.configserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class StatHandler {
    private final File uploads;

    private StatHandler(File dataFile) {
        uploads = new File(dataFile.getPath() + ".uploads");
    }

    public static void register(HttpServer server, File dataFile) {
        server.createContext("/stat/upload", new StatHandler(dataFile)::upload);
    }

    private synchronized void upload(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 400;
        try {
            JsonElement request = JsonParser.parseString(body);
            if ("POST".equals(exchange.getRequestMethod()) && request.isJsonObject()
                    && request.getAsJsonObject().has("header") && request.getAsJsonObject().get("header").isJsonObject()) {
                Files.write(uploads.toPath(), (request + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                System.out.println("stat upload: " + request);
                status = 200;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", status == 200 ? 0 : 1);
        ConfigServer.reply(exchange, status, reply);
    }
}
