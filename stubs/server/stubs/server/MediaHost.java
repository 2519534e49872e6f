/*
 * Stand-in for the app's media host (media.example), which cannot be had here: the ad unit ids
 * (/v3/admob.txt, "banner||interstitial"), the images that the data's URLs name (pictures, covers,
 * avatars, app icons, the host's own under "images", and thumbnails through /v3/thumb.php of such a
 * src, also on images.example), answered with a small PNG made here, 404 for any other, the update
 * package that the data's version names (a small APK, a zip, made here; any other .apk is 404), and the
 * avatar upload (/v5/index.php?controller=users&action=upload_avatar, multipart fields user_id and
 * picture), whose picture it keeps on the user and serves under /avatars/. It also stands in for the
 * image search on ajax.googleapis.com (HTTPS), whose one result is a picture on this host named after
 * the words searched for, served once the data names it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class MediaHost {

    private final StubServer server;

    private MediaHost(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        MediaHost media = new MediaHost(server);
        server.route("media.example", "/", media::serve);
        server.route("images.example", "/v3/thumb.php", media::serve);
        server.route("ajax.googleapis.com", "/ajax/services/search/images", MediaHost::search);
    }

    /** {"responseData":{"results":[{"url":...}]}}: one picture for the words q, none for no words. */
    private static void search(HttpExchange exchange) throws IOException {
        String words = ApiHost.params(exchange.getRequestURI().getRawQuery()).getOrDefault("q", "").trim();
        JsonArray results = new JsonArray();
        if (!words.isEmpty()) {
            JsonObject result = new JsonObject();
            result.addProperty("url", "http://media.example/img/search/" + words.toLowerCase().replaceAll("[^a-z0-9]+", "-") + ".jpg");
            results.add(result);
        }
        StubServer.send(exchange, 200, "application/json", ApiHost.object("responseData", ApiHost.object("results", results)).toString());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject version;
        synchronized (server) {
            version = server.data().getAsJsonObject("version");
        }
        if (path.equals("/v3/admob.txt")) {
            StubServer.send(exchange, 200, "text/plain", ApiHost.text(server.data(), "admob"));
        } else if (path.equals("/v5/index.php") && "POST".equals(exchange.getRequestMethod())
                && "users/upload_avatar".equals(action(exchange))) {
            StubServer.send(exchange, 200, "text/plain", upload(exchange));
        } else if (path.startsWith("/avatars/")) {
            String avatar;
            synchronized (server) {
                avatar = ApiHost.text(user(path.substring(9).replaceFirst("\\.jpg$", "")), "avatar");
            }
            if (avatar.isEmpty()) {
                StubServer.send(exchange, 404, "text/plain", "no avatar");
            } else {
                StubServer.send(exchange, 200, "image/jpeg", Base64.getDecoder().decode(avatar));
            }
        } else if (("http://media.example" + path).equals(ApiHost.text(version, "apk"))) {
            StubServer.send(exchange, 200, "application/vnd.android.package-archive", apk(ApiHost.text(version, "version")));
        } else if (image(path.equals("/v3/thumb.php") ? ApiHost.params(exchange.getRequestURI().getRawQuery()).get("src")
                : "http://media.example" + path)) {
            StubServer.send(exchange, 200, "image/png", png());
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    /** Whether the URL is an image that the data names. */
    private boolean image(String url) {
        synchronized (server) {
            return url != null && url.matches(".*\\.(png|jpe?g)$") && named(server.data(), url);
        }
    }

    /** A package of the app at that version: a zip that holds its manifest. */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.quavivan.playview\" android:versionCode=\"" + version + "\"/>\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static boolean named(JsonElement data, String url) {
        if (data.isJsonPrimitive()) {
            return data.getAsString().equals(url);
        }
        for (JsonElement child : data.isJsonObject() ? data.getAsJsonObject().asMap().values()
                : data.isJsonArray() ? data.getAsJsonArray() : new JsonArray()) {
            if (named(child, url)) {
                return true;
            }
        }
        return false;
    }

    private static String action(HttpExchange exchange) {
        Map<String, String> p = ApiHost.params(exchange.getRequestURI().getRawQuery());
        return p.get("controller") + "/" + p.get("action");
    }

    /** Keeps the picture on the user, whose photo then points at it. */
    private String upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = multipart(read(exchange.getRequestBody()), type.replaceFirst(".*boundary=", ""));
        synchronized (server) {
            JsonObject user = user(fields.get("user_id"));
            String picture = fields.get("picture");
            if (user == null || picture == null || picture.isEmpty()) {
                return "error";
            }
            user.addProperty("avatar", Base64.getEncoder().encodeToString(picture.getBytes(StandardCharsets.ISO_8859_1)));
            user.addProperty("photo", "http://media.example/avatars/" + ApiHost.text(user, "id") + ".jpg");
            return "ok";
        }
    }

    /** Field name -> value, bytes kept one char each (ISO-8859-1). */
    private static Map<String, String> multipart(byte[] body, String boundary) {
        Map<String, String> fields = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head && part.endsWith("\r\n")) {
                fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(head + 4, part.length() - 2));
            }
        }
        return fields;
    }

    private JsonObject user(String id) {
        return ApiHost.find(ApiHost.array(server.data(), "users"), "id", id);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A one-pixel grey PNG. */
    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x9E9E9E);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
