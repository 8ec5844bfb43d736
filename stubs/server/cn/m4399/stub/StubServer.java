/*
 * Stand-in for the SDK platform's servers (config, sign-in, pay orders, coupons, heartbeat, update,
 * captcha, reports). The real servers can't be had here, so this small server answers the https and
 * http URLs the SDK calls on hosts under ".example"; stubs/hosts is the setting that points those
 * hosts at this machine. It runs in its own process:
 *   java -cp <classes> cn.m4399.stub.StubServer <ip> <keystore.jks> <request-log>
 * Each area's endpoints stand in its own *Routes class; every request is appended to the request log.
 */
package cn.m4399.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** One endpoint: answers a request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static PrintWriter requestLog;

    /** Routes "host/path" (host without port); a host of "*" answers that path on every host. */
    public static void route(String host, String path, Handler handler) {
        ROUTES.put(host + path, handler);
    }

    /** Appends a line to the request log: what a person would see outside the SDK (a sent SMS, a drawn code). */
    public static synchronized void note(String line) {
        requestLog.println("NOTE " + line);
    }

    public static void main(String[] args) throws Exception {
        String ip = args[0];
        requestLog = new PrintWriter(new FileWriter(args[2], true), true);
        CoreRoutes.register();
        AccountRoutes.register();
        CaptchaRoutes.register();
        OneKeyRoutes.register();
        UserCenterRoutes.register();
        PayRoutes.register();
        AntiRoutes.register();
        UpdateRoutes.register();
        CollectRoutes.register();
        BallRoutes.register();
        BindRoutes.register();

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        http.createContext("/", StubServer::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.start();
        System.out.println("stub server listening on " + ip + ":443 and :80");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Request request = Request.from(exchange);
        Handler handler = ROUTES.get(request.host + request.path);
        if (handler == null) handler = ROUTES.get("*" + request.path);
        Reply reply;
        try {
            reply = handler != null ? handler.handle(request) : Reply.status(404, "no route " + request.host + request.path);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        synchronized (StubServer.class) {
            requestLog.println(request.method + " " + request.host + request.path + " " + request.params + " -> " + reply.status);
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(request.method);
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    /** A request: method, host, path, and the query and form parameters together. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public byte[] body;

        static Request from(HttpExchange exchange) throws IOException {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = exchange.getRequestURI().getRawPath();
            for (String name : exchange.getRequestHeaders().keySet()) {
                r.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            parse(exchange.getRequestURI().getRawQuery(), r.params);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            r.body = buf.toByteArray();
            String type = r.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        private static void parse(String query, Map<String, String> into) throws IOException {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** An answer: status, content type, body and extra headers. */
    public static class Reply {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body = new byte[0];
        public final Map<String, String> headers = new LinkedHashMap<>();

        public static Reply json(Object json) {
            Reply r = new Reply();
            r.body = Json.write(json).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply html(String html) {
            Reply r = new Reply();
            r.contentType = "text/html; charset=utf-8";
            r.body = html.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Reply bytes(String contentType, byte[] body) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        public static Reply status(int status, String text) {
            Reply r = html(text);
            r.status = status;
            return r;
        }

        public static Reply redirect(String location) {
            Reply r = status(302, "");
            r.headers.put("Location", location);
            return r;
        }
    }
}
