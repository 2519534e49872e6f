/*
 * Stand-in for the servers the app calls (its own web API, its media host, the video hosts, and the
 * two HTTPS services: www.amazon.com's share pages and ajax.googleapis.com's image search), which
 * cannot be had here. One small HTTP server on this machine: the JVM's proxy properties
 * (http.proxyHost/http.proxyPort) point the app at it, so the app's URLs stay as written. It answers
 * proxy-form requests by host and path prefix; unknown hosts get 404. The HTTPS proxy properties
 * (https.proxyHost/https.proxyPort) point at its tunnel: a CONNECT to one of HTTPS_HOSTS reaches a TLS
 * endpoint of its own that answers through the same routes, with a certificate made at start for those
 * hosts, which the JVM trusts; a CONNECT to any other host is refused, so nothing leaves the machine.
 * Its data comes from stubs/server/data.json, or from the file that the system property
 * "stubserver.data" names.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    private static StubServer instance;

    /** The hosts whose HTTPS it stands in for. */
    static final List<String> HTTPS_HOSTS = Arrays.asList("www.amazon.com", "ajax.googleapis.com");
    private static final char[] STORE_PASSWORD = "stub-server".toCharArray();

    /** "host/pathPrefix" -> handler; the longest matching prefix wins. */
    private final Map<String, HttpHandler> routes = new TreeMap<>();
    private final HttpServer server;
    private final ServerSocket tunnel;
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
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(instance.tunnel.getLocalPort()));
        return instance;
    }

    private StubServer() throws IOException {
        reset();
        ApiHost.register(this);
        MediaHost.register(this);
        ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(threads);
        server.start();

        SSLContext tls = tls();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::dispatch);
        https.setExecutor(threads);
        https.start();
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        threads.execute(() -> {
            while (true) {
                try {
                    Socket client = tunnel.accept();
                    threads.execute(() -> connect(client, https.getAddress().getPort()));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** A TLS context whose key and only trusted certificate are made here, by keytool, for HTTPS_HOSTS. */
    private static SSLContext tls() throws IOException {
        Path store = Files.createTempDirectory("stub-server").resolve("tls.p12");
        try {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=" + HTTPS_HOSTS.get(0),
                    "-ext", "SAN=dns:" + String.join(",dns:", HTTPS_HOSTS), "-storetype", "PKCS12", "-keystore", store.toString(),
                    "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).redirectOutput(store.resolveSibling("keytool.log").toFile()).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, STORE_PASSWORD);
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, STORE_PASSWORD);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers a proxy's CONNECT: to one of HTTPS_HOSTS, a tunnel to the TLS endpoint; to any other, a refusal. */
    private static void connect(Socket client, int httpsPort) {
        try (Socket socket = client) {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            for (int b; !head.toString("ISO-8859-1").endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
                head.write(b);
            }
            String[] request = head.toString("ISO-8859-1").split("[ \r\n]+");
            OutputStream out = socket.getOutputStream();
            if (request.length < 2 || !"CONNECT".equals(request[0]) || !HTTPS_HOSTS.contains(request[1].replaceFirst(":443$", ""))) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket endpoint = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Thread back = new Thread(() -> copy(endpoint, socket), "stub-server-tunnel");
                back.setDaemon(true);
                back.start();
                copy(socket, endpoint);
                back.join();
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        }
    }

    /** Copies what one side sends to the other until it ends, then ends the other side's input. */
    private static void copy(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
            // either side closed
        }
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
                send(exchange, 405, "text/plain", "CONNECT goes to the HTTPS proxy port");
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
