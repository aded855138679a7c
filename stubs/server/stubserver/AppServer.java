// Stands for the app's own server (activation, login, VIP, plans, AI image tools): a local HTTP server for tests and the start example.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AppServer {
    public static final String PROPERTY = "mojian.server";
    private static final Gson GSON = new Gson();

    public final Set<String> members = Collections.synchronizedSet(new HashSet<String>());
    public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Handler> prefixes = Collections.synchronizedMap(new LinkedHashMap<String, Handler>());
    private final Map<String, Reply> stored = new ConcurrentHashMap<>();
    private final AtomicInteger storedCount = new AtomicInteger();

    public interface Handler {
        Reply handle(Request r) throws Exception;
    }

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "app-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    public static AppServer start() throws IOException {
        AppServer server = new AppServer();
        server.routePrefix("/stored/", r -> {
            Reply reply = server.stored.get(r.path.substring("/stored/".length()));
            return reply != null ? reply : new Reply(404, "text/plain", "not stored".getBytes(StandardCharsets.UTF_8));
        });
        AppApi.register(server);
        ImageTools.register(server);
        VideoSites.register(server);
        WeChatApi.register(server);
        server.http.start();
        System.setProperty(PROPERTY, server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        System.clearProperty(PROPERTY);
    }

    public void route(String lastSegment, Handler handler) {
        routes.put(lastSegment, handler);
    }

    public void routePrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    public String store(byte[] bytes, String contentType) {
        String extension = contentType.contains("png") ? ".png" : contentType.contains("jpeg") ? ".jpg" : "";
        String name = storedCount.incrementAndGet() + extension;
        stored.put(name, Reply.bytes(contentType, bytes));
        return url() + "/stored/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            received.add(request);
            Handler handler = null;
            synchronized (prefixes) {
                for (Map.Entry<String, Handler> entry : prefixes.entrySet()) {
                    if (request.path.startsWith(entry.getKey())) {
                        handler = entry.getValue();
                        break;
                    }
                }
            }
            if (handler == null) {
                String path = request.path.endsWith("/") ? request.path.substring(0, request.path.length() - 1) : request.path;
                handler = routes.get(path.substring(path.lastIndexOf('/') + 1));
            }
            reply = handler != null ? handler.handle(request)
                    : new Reply(404, "text/plain", ("no route " + request.path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final byte[] body;
        private final Map<String, String> headers = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseEncoded(exchange.getRequestURI().getRawQuery(), query);
            for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
                headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
            String type = header("Content-Type");
            if (type == null) {
                return;
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseEncoded(new String(body, StandardCharsets.UTF_8), form);
            } else if (type.startsWith("multipart/")) {
                parseMultipart(type);
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        private static void parseEncoded(String text, Map<String, String> into) throws UnsupportedEncodingException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        private void parseMultipart(String type) {
            String boundary = null;
            for (String parameter : type.split(";")) {
                parameter = parameter.trim();
                if (parameter.startsWith("boundary=")) {
                    boundary = parameter.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length;
                if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                    break;
                }
                partStart += 2;
                int next = indexOf(body, delimiter, partStart);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String partHeaders = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                String name = headerParameter(partHeaders, "name");
                if (name != null) {
                    if (headerParameter(partHeaders, "filename") != null) {
                        files.put(name, content);
                    } else {
                        form.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                start = next;
            }
        }

        private static String headerParameter(String partHeaders, String name) {
            for (String piece : partHeaders.split("[;\r\n]")) {
                piece = piece.trim();
                if (piece.startsWith(name + "=")) {
                    return piece.substring(name.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    public static class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;
        public String location;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply ok(Object data) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("status", "1001");
            envelope.put("message", "success");
            if (data != null) {
                envelope.put("data", data);
            }
            return json(GSON.toJson(envelope));
        }

        public static Reply status(String status, String message) {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("status", status);
            envelope.put("message", message);
            return json(GSON.toJson(envelope));
        }

        public static Reply json(String raw) {
            return new Reply(200, "application/json; charset=utf-8", raw.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] b) {
            return new Reply(200, contentType, b);
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply redirect(String location) {
            Reply reply = new Reply(302, "text/plain", new byte[0]);
            reply.location = location;
            return reply;
        }
    }
}
