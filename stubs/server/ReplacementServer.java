// Replacement for the app's back ends, which cannot be had: one small HTTP program on loopback
// (the JDK's HTTP server). It keeps what it is sent in memory and computes every answer from it.
// Parts: FhrApi (fetal-heart server, its file storage and record files), TrainerApi (pelvic-floor
// trainer server), KfqApi (rehab-ball server) and LiveSocket (the trainer's live WebSocket, on port + 1).
// Start alone: java -cp target/classes:<gson and Java-WebSocket jars> server.ReplacementServer [port]
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ReplacementServer {
    static final Gson GSON = new Gson();

    /** Stored files by path ("/prod/taltavel/audio/1/2.mp3"). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer mHttp;
    final FhrApi fhr = new FhrApi(this);
    final TrainerApi trainer = new TrainerApi(this);
    final KfqApi kfq = new KfqApi();
    final LiveSocket live;

    public ReplacementServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.createContext("/", this::handle);
        live = new LiveSocket(port == 0 ? 0 : port + 1);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 18090).start();
        System.out.println("replacement server on " + server.baseUrl());
    }

    public ReplacementServer start() {
        mHttp.start();
        live.start();
        try {
            live.started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return this;
    }

    public void stop() {
        mHttp.stop(0);
        try {
            live.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** "ws://127.0.0.1:port/" of the live WebSocket, once started. */
    public String socketUrl() {
        return "ws://127.0.0.1:" + live.getPort() + "/";
    }

    /** "http://127.0.0.1:port/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Object reply;
        try {
            reply = route(request);
        } catch (KfqApi.Refused e) {
            byte[] text = e.getMessage().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, text.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(text);
            }
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(500, String.valueOf(e.getMessage()));
        }
        byte[] body;
        String type;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            type = "application/octet-stream";
        } else if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else {
            body = (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(Request request) {
        String path = request.path;
        if (path.startsWith("/fhr/") || path.startsWith("/oss/") || path.startsWith("/admin/fhr/")) {
            return fhr.handle(request);
        }
        if (path.startsWith("/mmk/") || path.startsWith("/admin/mmk/")) {
            return trainer.handle(request);
        }
        if (path.startsWith("/kfq/") || path.startsWith("/admin/kfq/")) {
            return kfq.handle(request);
        }
        if (path.equals("/admin/mmk-live")) {
            return live.live.get(request.param("phone"));
        }
        if (path.equals("/admin/file")) {
            files.put(request.param("path"), request.body);
            return ok(request.param("path"));
        }
        return files.get(path);
    }

    static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("msg", "成功");
        reply.add("data", GSON.toJsonTree(data));
        return reply;
    }

    static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** One call: path, query and form/JSON fields, headers, raw body and multipart parts. */
    static class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> parts = new LinkedHashMap<>();
        final HttpExchange exchange;
        final byte[] body;
        JsonObject json;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            // the request target as sent (a "//" at its start is no host here), percent escapes decoded
            // and repeated slashes merged, as web servers do
            String target = exchange.getRequestURI().toString().split("\\?")[0];
            path = java.net.URLDecoder.decode(target.replace("+", "%2B"), "UTF-8").replaceAll("/{2,}", "/");
            parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/json") && body.length > 0) {
                json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            }
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.length() - 2);
                int nameAt = head.indexOf("name=\"");
                String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
                int fileAt = head.indexOf("filename=\"");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (fileAt >= 0) {
                    params.put(name + ".filename", head.substring(fileAt + 10, head.indexOf('"', fileAt + 10)));
                    parts.put(name, bytes);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
