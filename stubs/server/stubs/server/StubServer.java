/*
 * Stand-in for the servers the app calls (its own web API, its media host and the video hosts),
 * which cannot be had here. One small HTTP server on this machine: the JVM's proxy properties
 * (http.proxyHost/http.proxyPort) point the app at it, so the app's URLs stay as written. It answers
 * proxy-form requests by host and path prefix; unknown hosts get 404 and CONNECT (HTTPS) is refused,
 * so nothing leaves the machine. Its data comes from stubs/server/data.json, or from the file that
 * the system property "stubserver.data" names.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class StubServer {

    private static StubServer instance;

    /** "host/pathPrefix" -> handler; the longest matching prefix wins. */
    private final Map<String, HttpHandler> routes = new TreeMap<>();
    private final HttpServer server;
    private JsonObject data;

    /** Starts the server once per JVM (or class loader) and points the proxy properties at it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
                VideoHosts.register(instance);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        System.setProperty("http.nonProxyHosts", "");
        return instance;
    }

    private StubServer() throws IOException {
        reset();
        ApiHost.register(this);
        MediaHost.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The parsed data file; handlers keep their state in it. */
    public synchronized JsonObject data() {
        return data;
    }

    /** Reloads the data file, dropping every change that requests made. */
    public synchronized void reset() {
        String path = System.getProperty("stubserver.data", "stubs/server/data.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub server data " + path, e);
        }
    }

    /** Serves requests for the host whose path starts with pathPrefix ("/" for all of them). */
    public synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        routes.put(host + pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            if ("CONNECT".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "HTTPS is not served");
                return;
            }
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            HttpHandler handler = null;
            int best = -1;
            synchronized (this) {
                for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
                    String key = route.getKey();
                    if ((host + path).startsWith(key) && key.length() > best && key.startsWith(host + "/")) {
                        handler = route.getValue();
                        best = key.length();
                    }
                }
            }
            if (handler == null) {
                send(exchange, 404, "text/plain", "not found");
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Sends a whole answer; HEAD gets the headers only. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
