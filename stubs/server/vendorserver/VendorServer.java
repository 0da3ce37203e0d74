/* Stand-in for the vendor's HTTP API (the hosts in com.q1.sdk.abroad.http.Router and com.q1.sdk.apm.network.Router).
 * One small JDK HTTP server on 127.0.0.1 and a free port. With meta-data Q1Debug=true the SDK calls the plain-http
 * debug hosts; start() sets the JVM's proxy properties so those requests come here, and requests are routed by the
 * end of their path. Each area of the SDK registers its endpoints in a *Routes class beside this one. */
package vendorserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VendorServer {

    /** Answers one request; returns the JSON body of a 200 answer, or throws Refusal for another status. */
    public interface Route {
        String handle(Request request) throws Exception;
    }

    /** Ends a request with the given HTTP status and body. */
    public static class Refusal extends Exception {
        final int status;

        public Refusal(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    /** A received request: method, path, headers, and its parameters from the query, a form or a JSON object body. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, Object> params = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(headers.get("content-type"));
            if (type.contains("json") && body.trim().startsWith("{")) {
                Map<String, Object> json = new Gson().fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
                params.putAll(json);
            } else if (type.contains("x-www-form-urlencoded")) {
                parseForm(body);
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            Object value = params.get(name);
            return value == null ? null : String.valueOf(value);
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    /** Every request received, in order, for tests to read. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private VendorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
    }

    /** Starts a server with every area's routes and points the JVM's HTTP proxy at it. */
    public static VendorServer start() throws IOException {
        VendorServer vendorServer = new VendorServer();
        ApmRoutes.register(vendorServer);
        CoreRoutes.register(vendorServer);
        vendorServer.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(vendorServer.port()));
        return vendorServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Routes requests whose path ends with the given text, e.g. "AppLog/AddAppStartLog". */
    public void route(String pathEnd, Route route) {
        routes.put(pathEnd, route);
    }

    /** The requests received so far whose path ends with the given text. */
    public List<Request> received(String pathEnd) {
        List<Request> found = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.endsWith(pathEnd)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            Request request = new Request(exchange);
            received.add(request);
            Route route = null;
            int matched = -1;
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                if (request.path.endsWith(entry.getKey()) && entry.getKey().length() > matched) {
                    route = entry.getValue();
                    matched = entry.getKey().length();
                }
            }
            if (route == null) {
                throw new Refusal(404, "{\"code\":404,\"message\":\"no endpoint " + request.path + "\"}");
            }
            answer = route.handle(request);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = refusal.getMessage();
        } catch (Exception e) {
            status = 500;
            answer = "{\"code\":500,\"message\":\"" + e + "\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
