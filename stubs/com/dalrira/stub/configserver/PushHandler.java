/*
 * Stand-in for the push backend that ProtocolClient posts new Firebase tokens to (its real host is
 * never called). ConfigServer registers it on its loopback server; point the app at it with the
 * setting debug.cardmanager.push_url=<ConfigServer.baseUrl()>.
 *
 *   POST /cardmanager/firebase/update   form field token=T
 *        -> {"code":0,"msg":"ok","data":{"token":T}}, and T is kept (tokens()) and printed
 *   a request without a token           -> 400, {"code":1,"msg":"no token"}
 */
package com.dalrira.stub.configserver;

import static com.dalrira.stub.configserver.ConfigServer.parseQuery;
import static com.dalrira.stub.configserver.ConfigServer.reply;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushHandler {
    private final List<String> tokens = new CopyOnWriteArrayList<>();

    static PushHandler register(HttpServer server) {
        PushHandler handler = new PushHandler();
        server.createContext("/cardmanager/firebase/update", handler::update);
        return handler;
    }

    List<String> tokens() {
        return tokens;
    }

    private void update(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String token = parseQuery(body).get("token");
        JsonObject reply = new JsonObject();
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod()) || token == null || token.isEmpty()) {
            status = 400;
            reply.addProperty("code", 1);
            reply.addProperty("msg", "no token");
        } else {
            tokens.add(token);
            System.out.println("push backend: token " + token);
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            reply.add("data", data);
        }
        reply(exchange, status, reply);
    }
}
