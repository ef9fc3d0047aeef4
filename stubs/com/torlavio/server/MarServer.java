// Stand-in for the MAR server: an HTTP server on 127.0.0.1, on a free port, taking the two posts
// that the plug-ins make. It keeps each post's form fields and token and answers 200 with them as
// JSON; any other request answers 404.
package com.torlavio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MarServer {
    private static final List<String> PATHS = Arrays.asList("/mobile/maruserpush/updateUserPushToken",
            "/mobile/userascribetrack/reportUserGravityEngine");

    /**
     * Each post received, as its path, a space, then its fields and token as JSON.
     */
    public final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public MarServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String post = null;
        byte[] answer = new byte[0];
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod()) && PATHS.contains(path)) {
            Map<String, String> fields = new LinkedHashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] field = pair.split("=", 2);
                if (field.length == 2) {
                    fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
                }
            }
            fields.put("token", exchange.getRequestHeaders().getFirst("token"));
            String json = new JSONObject(fields).toString();
            post = path + " " + json;
            answer = json.getBytes(StandardCharsets.UTF_8);
            status = 200;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
        if (post != null) {
            posts.add(post);
        }
    }
}
