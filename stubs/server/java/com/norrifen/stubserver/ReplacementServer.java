/*
 * Replaces the app's own backend (which can't be had): a small HTTP server on 127.0.0.1 that
 * answers the app's endpoints from the data files it ships (resources/stubserver/) and from what
 * clients send, kept in memory.
 */
package com.norrifen.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Routes "/index.php?...&c=C&a=A" to the handler registered as "C/A", and any other path to the
 * handler registered under that path. Parameters come from the query string and from a form or
 * multipart body alike.
 */
public class ReplacementServer {

    /** What answers one endpoint. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A group of endpoints; each area of the app has one. */
    public interface Endpoints {
        void register(ReplacementServer server);
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private HttpServer httpServer;
    private String baseUrl;

    public ReplacementServer() {
        for (Endpoints endpoints : modules()) {
            endpoints.register(this);
        }
    }

    /** Every group of endpoints the server answers. */
    static List<Endpoints> modules() {
        return new ArrayList<>(Arrays.<Endpoints>asList(
                new ShellEndpoints(),
                new StoreEndpoints(),
                new DownloadEndpoints(),
                new TabsEndpoints(),
                new CatalogEndpoints(),
                new DetailEndpoints(),
                new CommunityEndpoints(),
                new OldMainEndpoints(),
                new ToolsEndpoints(),
                new WelfareEndpoints()
        ));
    }

    /** Registers the handler of a route; a route has one handler. */
    public void on(String route, Handler handler) {
        if (handlers.putIfAbsent(route, handler) != null) {
            throw new IllegalStateException("route registered twice: " + route);
        }
    }

    /** Starts on the given port of 127.0.0.1 (0 picks a free one); returns the base URL. */
    public String start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpServer.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread thread = new Thread(r, "replacement-server");
            thread.setDaemon(true);
            return thread;
        }));
        httpServer.createContext("/", this::serve);
        httpServer.start();
        baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        httpServer.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Starts one server for this JVM on the port of the property vqs.port (else a free one) and
     * points the app's server address setting (property vqs.server) at it; later calls return
     * the running server's address. Tests set both properties before the JVM starts, so the app
     * reads the right address whenever it first loads its settings.
     */
    public static synchronized String startOnce() throws IOException {
        String running = System.getProperty("vqs.server.running");
        if (running != null) {
            return running;
        }
        String url = new ReplacementServer().start(Integer.getInteger("vqs.port", 0));
        System.setProperty("vqs.server", url);
        System.setProperty("vqs.server.running", url);
        return url;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = Req.parse(exchange, baseUrl);
            Handler handler = handlers.get(req.route);
            for (Map.Entry<String, Handler> under : handlers.entrySet()) {
                // a path route ending in "/" also answers the paths under it
                if (handler == null && under.getKey().endsWith("/") && req.route.startsWith(under.getKey())) {
                    handler = under.getValue();
                }
            }
            if (handler == null) {
                reply = Reply.status(404, Reply.json(error(404, "no such endpoint: " + req.route)));
            } else {
                reply = Reply.of(handler.handle(req));
            }
        } catch (Exception e) {
            reply = Reply.status(500, Reply.json(error(500, String.valueOf(e))));
        }
        reply.send(exchange);
    }

    /** {"error":code,"msg":msg} */
    public static JSONObject error(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("error", code);
        o.put("msg", msg);
        return o;
    }

    /** A page past a list's end refused: error 1 and an empty data list, as the list answers carry one. */
    public static JSONObject noMore(String msg) {
        return error(1, msg).fluentPut("data", new JSONArray());
    }

    /**
     * An empty page after the first: past a list's end, which the lists that page on by themselves
     * read only from a refusal.
     */
    public static boolean pastTheEnd(Req req, List<?> page) {
        return page.isEmpty() && req.intParam("page", 1) > 1;
    }

    /** {"error":0} with the given key/value pairs. */
    public static JSONObject ok(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        o.put("error", 0);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return o;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone: port from the first argument or vqs.port, else 8765. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("vqs.port", 8765);
        System.out.println("replacement server at " + new ReplacementServer().start(port));
        Thread.currentThread().join();
    }

    static String toJson(Object o) {
        return JSON.toJSONString(o);
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void write(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
