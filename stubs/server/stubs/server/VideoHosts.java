/*
 * Stand-in for the video hosts whose pages the parsers in videoproviders/providers read (vk.com,
 * youtube's get_video_info, nowvideo, playreplay, allmyvideos, streamable, streamin.to, vidspot,
 * videomega, up2stream, turbovideos, powvideo, gamovideo, vodlocker, idowatch, spruto, and Amazon Cloud
 * Drive's share pages on www.amazon.com, served over HTTPS), and for the
 * stream files on the media host (media.example/streams/) that their pages point at. Each page is
 * built from the video id in the request, in the shape its parser reads; the keys a host hands out
 * are made from the id and checked when they come back. data.json's "video_hosts" names the ids
 * still processing and the qualities that the hosts with several offer.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class VideoHosts {

    /** Stream files: STREAMS + host + "/" + video id (+ "-" + quality) + extension. */
    static final String STREAMS = "http://media.example/streams/";
    private static final int STREAM_SIZE = 2 * 1024 * 1024;
    private static final int STREAM_PIECE = 128 * 1024;
    /** Streamable's r parameter, 1 to 4. */
    private static final String[] STREAMABLE_QUALITIES = {"", "240p", "360p", "480p", "720p"};

    private final StubServer server;

    private VideoHosts(StubServer server) {
        this.server = server;
    }

    public static void register(StubServer server) {
        VideoHosts hosts = new VideoHosts(server);
        server.route("media.example", "/streams/", hosts::file);
        server.route("vk.com", "/", hosts::vk);
        server.route("www.youtube.com", "/get_video_info", hosts::youtube);
        server.route("www.nowvideo.sx", "/", hosts::nowvideo);
        server.route("playreplay.net", "/data", hosts::playReplay);
        server.route("video.streamable.ch", "/s", hosts::streamable);
        server.route("allmyvideos.net", "/", hosts.xfs(id -> hosts.jwConfig("allmyvideos.net", id)));
        server.route("vidspot.net", "/", hosts.xfs(id -> hosts.jwConfig("vidspot.net", id)));
        server.route("streamin.to", "/", hosts.xfs(id -> "<script>jwplayer(\"container\").setup({file: \"" + id
                + ".mp4?h=streams/streamin.to/" + id + "\",\nstreamer: \"rtmp://media.example:1935/vod?h=streams/streamin.to/" + id + "\",\n});</script>"));
        server.route("turbovideos.net", "/", hosts.xfs(id -> player("turbovideos.net", id)));
        server.route("powvideo.net", "/", e -> {
            String path = e.getRequestURI().getPath();
            if (path.endsWith(".m3u8")) {
                StubServer.send(e, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nhttp://media.example"
                        + path.replace(".m3u8", ".ts") + "\n#EXT-X-ENDLIST\n");
            } else {
                hosts.xfs(id -> player("powvideo.net", id)).handle(e);
            }
        });
        server.route("vodlocker.com", "/", hosts.xfs(id -> "<script>jwplayer(\"vplayer\").setup({file: \"" + STREAMS + "vodlocker.com/" + id + ".mp4\",\nimage: \"\"});</script>"));
        server.route("gamovideo.com", "/", e -> html(e, hosts.processing(id(e)) ? hosts.notice(id(e)) : player("gamovideo.com", id(e))));
        server.route("idowatch.net", "/", e -> html(e, hosts.notice(id(e)) + "<script>jwplayer(\"vplayer\").setup({file: \"" + id(e)
                + ".mp4\", sources: [{file: \"" + STREAMS + "idowatch.net/" + id(e) + ".mp4\"}]});</script>"));
        server.route("spruto.tv", "/", e -> html(e, "<meta property=\"og:video\" content=\"http://spruto.tv/player.swf?file=" + STREAMS
                + "spruto.tv/" + query(e).get("video_id") + ".mp4\"/>"));
        server.route("www.amazon.com", "/clouddrive/share/", e -> html(e, "<meta property='og:image' content=\"" + STREAMS
                + "www.amazon.com/" + id(e) + ".mp4/alt/thumb?viewBox=320\"/>"));
        server.route("videomega.tv", "/view.php", hosts.packedPage("videomega.tv"));
        server.route("up2stream.com", "/view.php", hosts.packedPage("up2stream.com"));
    }

    /** vk.com/video_ext.php?oid=&id=&hash=: the player's vars with a URL for each quality offered. */
    private void vk(HttpExchange e) throws IOException {
        Map<String, String> query = query(e);
        StringBuilder vars = new StringBuilder("{\"uid\":\"" + query.get("oid") + "\"");
        for (String quality : qualities("vk.com")) {
            vars.append(",\"url").append(quality.replace("p", "")).append("\":\"")
                    .append(STREAMS).append("vk.com/").append(query.get("oid")).append('_').append(query.get("id"))
                    .append('-').append(quality).append(".mp4\"");
        }
        html(e, "<script>var vars = " + vars + "}\nvar fixed_player_size = false;</script>");
    }

    /** get_video_info?video_id=: the url-encoded stream map with one MP4 (itag 18). */
    private void youtube(HttpExchange e) throws IOException {
        String id = query(e).get("video_id");
        String format = "itag=18&url=" + encode(STREAMS + "www.youtube.com/" + id + ".mp4?start=0") + "&type=" + encode("video/mp4") + "&quality=medium";
        StubServer.send(e, 200, "application/x-www-form-urlencoded", "status=ok&video_id=" + encode(id) + "&url_encoded_fmt_stream_map=" + encode(format));
    }

    /** /video/<id> hands out a step key; its POST gives the file key that player.api.php takes. */
    private void nowvideo(HttpExchange e) throws IOException {
        if (e.getRequestURI().getPath().equals("/api/player.api.php")) {
            Map<String, String> query = query(e);
            String id = query.get("file");
            if (!token("file" + id).equals(query.get("key"))) {
                StubServer.send(e, 403, "text/plain", "error_msg=wrong key");
            } else if (processing(id)) {
                StubServer.send(e, 200, "text/plain", "error_msg=The video is being converted.&title=" + id);
            } else {
                StubServer.send(e, 200, "text/plain", "url=" + STREAMS + "www.nowvideo.sx/" + id + ".flv&title=" + id + "&site_url=http://www.nowvideo.sx/video/" + id);
            }
        } else if ("POST".equals(e.getRequestMethod()) && token(id(e)).equals(form(e).get("stepkey"))) {
            html(e, "<script>var fkzd=\"" + token("file" + id(e)) + "\";</script>");
        } else {
            html(e, "<form method=\"POST\">" + hidden("stepkey", token(id(e))) + "<input type=\"submit\" name=\"submit\" value=\"submit\"></form>");
        }
    }

    /** POST /data with r=[["file/flv_link2",{"uid":id}]]. */
    private void playReplay(HttpExchange e) throws IOException {
        String id = JsonParser.parseString(form(e).get("r")).getAsJsonArray().get(0).getAsJsonArray().get(1).getAsJsonObject().get("uid").getAsString();
        StubServer.send(e, 200, "application/json", "{\"data\":[{\"link\":[\"" + STREAMS + "playreplay.net/" + id + ".mp4\"]}]}");
    }

    /** video.streamable.ch/s?v=&r=: the stream itself, when the host offers quality r. */
    private void streamable(HttpExchange e) throws IOException {
        Map<String, String> query = query(e);
        String quality = STREAMABLE_QUALITIES[Integer.parseInt(query.get("r"))];
        if (qualities("video.streamable.ch").contains(quality)) {
            stream(e, "video.streamable.ch/" + query.get("v") + "-" + quality + ".mp4");
        } else {
            StubServer.send(e, 404, "text/plain", "not found");
        }
    }

    /**
     * The XFileSharing hosts: GET /<id> gives the download form; its POST, once it carries the id
     * and the hash handed out, gives the player page (only the notice while the video is processing).
     */
    private HttpHandler xfs(Function<String, String> player) {
        return e -> {
            String id = id(e);
            Map<String, String> form = "POST".equals(e.getRequestMethod()) ? form(e) : new HashMap<>();
            boolean valid = id.equals(form.get("id")) && token(id).equals(form.getOrDefault("hash", token(id)));
            html(e, notice(id) + (valid ? (processing(id) ? "" : player.apply(id)) : "<form method=\"POST\">" + hidden("op", "download1") + hidden("id", id)
                    + hidden("fname", id + ".mp4") + hidden("hash", token(id)) + "</form>"));
        };
    }

    /** jwplayer's config with one source per quality offered, as allmyvideos and vidspot write it. */
    private String jwConfig(String host, String id) {
        StringBuilder sources = new StringBuilder();
        for (String quality : qualities(host)) {
            sources.append(sources.length() == 0 ? "" : ",").append("{\"file\":\"").append(STREAMS).append(host).append('/').append(id)
                    .append('-').append(quality).append(".mp4?start=0\",\"label\":\"").append(quality).append("\"}");
        }
        return "<script>jwplayer(\"vplayer\").setup(jwConfig({\"playlist\":[{\"sources\":[" + sources + "]}]}));</script>";
    }

    /**
     * The packed player of turbovideos, powvideo and gamovideo: the server's address in the preview
     * image, and the stream key (the first word over 30 characters) in the word list; so that the
     * key is that long, these hosts' ids have 10 characters or more (XFileSharing ids have 12).
     */
    private static String player(String host, String id) {
        return "<span id='vplayer'><img src=\"" + STREAMS + host + "/" + id + ".jpg\" style=\"width:100%\"></span><script>eval(function(p,a,c,k,e,d)"
                + "{while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);return p}('2(\"3\").4({6:\"7\",8:\"9\",5:0});',13,13,"
                + "'||jwplayer|vplayer|setup|duration|file|streams/" + host + "/" + id + "|image|rtmp|" + id + "|v|mp4'.split('|')))</script>";
    }

    /** videomega and up2stream: view.php?ref=<id> gives a packed script that spells out the stream URL. */
    private HttpHandler packedPage(String host) {
        return e -> {
            String id = query(e).get("ref");
            StringBuilder template = new StringBuilder();
            List<String> words = new ArrayList<>();
            for (String part : (STREAMS + host + "/" + id + ".mp4").split("(?<=[:/.])|(?=[:/.])")) {
                if (":/.".contains(part)) {
                    template.append(part);
                } else {
                    template.append(Character.forDigit(words.size(), 36));
                    words.add(part);
                }
            }
            html(e, (processing(id) ? "<p>Video is being converted</p>" : "") + "<script>eval(function(p,a,c,k,e,d){while(c--)if(k[c])"
                    + "p=p.replace(new RegExp('\\\\b'+c.toString(a)+'\\\\b','g'),k[c]);return p}('$(\"#player\").setup({image:\"\",file:\""
                    + template + "\"});',36," + words.size() + ",'" + String.join("|", words) + "'.split('|'),0,{}))</script>");
        };
    }

    /**
     * A stream file named with a quality (<id>-<quality>.<ext>, or <path>.<height>.mp4 as the older
     * player probes it) exists only when its host offers that quality.
     */
    private void file(HttpExchange e) throws IOException {
        String name = e.getRequestURI().getPath().substring("/streams/".length());
        Matcher named = Pattern.compile("([^/]+)/.+?(?:-(\\d+p)|\\.(\\d+))\\.\\w+").matcher(name);
        if (named.matches() && !qualities(named.group(1)).contains(named.group(2) != null ? named.group(2) : named.group(3) + "p")) {
            StubServer.send(e, 404, "text/plain", "no such quality");
        } else {
            stream(e, name);
        }
    }

    /** A stream file: STREAM_SIZE bytes made from its name, whole or the range asked for. */
    static void stream(HttpExchange e, String name) throws IOException {
        byte[] bytes = new byte[STREAM_SIZE];
        new Random(name.hashCode()).nextBytes(bytes);
        int from = 0;
        int to = bytes.length - 1;
        int status = 200;
        String range = e.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            if (ends[0].isEmpty()) {
                from = Math.max(0, bytes.length - Integer.parseInt(ends[1]));
            } else {
                from = Integer.parseInt(ends[0]);
                to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
            }
            if (from > to) {
                e.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                StubServer.send(e, 416, "text/plain", "");
                return;
            }
            status = 206;
            e.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        e.getResponseHeaders().set("Accept-Ranges", "bytes");
        e.getResponseHeaders().set("Content-Type", "video/mp4");
        if ("HEAD".equals(e.getRequestMethod())) {
            e.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            e.sendResponseHeaders(status, -1);
            return;
        }
        e.sendResponseHeaders(status, to - from + 1);
        // Sent at about 512 KB/s, as a host paces a download, so that one can be paused midway
        try (OutputStream os = e.getResponseBody()) {
            for (int at = from; at <= to; at += STREAM_PIECE) {
                os.write(bytes, at, Math.min(STREAM_PIECE, to + 1 - at));
                os.flush();
                Thread.sleep(250);
            }
        } catch (InterruptedException stop) {
            Thread.currentThread().interrupt();
        }
    }

    private JsonObject data() {
        return server.data().getAsJsonObject("video_hosts");
    }

    private boolean processing(String id) {
        return data().getAsJsonArray("processing").contains(new JsonPrimitive(id));
    }

    /** The notice that the hosts put on the pages of a video still processing. */
    private String notice(String id) {
        return processing(id) ? "<p>Video is processing now</p>" : "";
    }

    private List<String> qualities(String host) {
        List<String> qualities = new ArrayList<>();
        JsonArray offered = data().getAsJsonObject("qualities").getAsJsonArray(host);
        for (JsonElement quality : offered == null ? new JsonArray() : offered) {
            qualities.add(quality.getAsString());
        }
        return qualities;
    }

    /** A key that the host hands out for a video and checks when it comes back. */
    private static String token(String id) {
        return Integer.toHexString(("key" + id).hashCode());
    }

    /** The video id: the last segment of the path, without ".html". */
    private static String id(HttpExchange e) {
        String path = e.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
    }

    private static Map<String, String> query(HttpExchange e) throws IOException {
        return params(e.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange e) throws IOException {
        return params(new BufferedReader(new InputStreamReader(e.getRequestBody(), StandardCharsets.UTF_8)).lines().collect(Collectors.joining("&")));
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
    }

    private static void html(HttpExchange e, String body) throws IOException {
        StubServer.send(e, 200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }
}
