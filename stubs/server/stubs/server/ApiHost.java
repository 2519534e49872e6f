/*
 * Stand-in for the app's own web API (api.example), which cannot be had here: v5 /v5/index.php
 * (controller and action) and v3 /v3/api.php (method), as core/Api calls them. Every request but the
 * unsigned ad-blocker status must carry the key that Api signs; a wrong key gets 403. It does the work
 * over the stand-in server's data (users, movies, categories, ...) and keeps what requests change in
 * it, until StubServer.reset(). A user is the user_id parameter that Api adds.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

class ApiHost {

    static final String SECRET = "API_SECRET_PLACEHOLDER";
    /** MoviesListFragment asks for the next page when it shows the last 20 movies it has. */
    static final int PAGE_SIZE = 20;
    /** Row length of the home feed. */
    private static final int HOME_ROW = 10;

    private static final List<String> MOVIE_TEXTS = Arrays.asList("movie_type", "activity", "activity_rate",
            "activity_date", "id", "group_serie", "category_name", "name", "name_en", "extra_name", "thumbnail",
            "picture", "picture_top", "description", "duration", "year", "director", "staff");
    private static final List<String> LINK_TEXTS = Arrays.asList("url", "lang", "title", "quality", "platform");
    /** What a user record keeps that its owner's app is not sent. */
    private static final List<String> PRIVATE = Arrays.asList("password", "favorites", "follows", "viewed",
            "activity", "gcm", "social", "avatar");

    private final StubServer server;

    private ApiHost(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        ApiHost api = new ApiHost(server);
        server.route("api.example", "/v5/index.php", exchange -> api.serve(exchange, true));
        server.route("api.example", "/v3/api.php", exchange -> api.serve(exchange, false));
    }

    private void serve(HttpExchange exchange, boolean v5) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        Map<String, String> p = params(raw);
        String action = v5 ? p.get("controller") + "/" + p.get("action") : p.get("method");
        if (!"content/adblocker".equals(action) && !signed(raw)) {
            StubServer.send(exchange, 403, "text/plain", "wrong key");
            return;
        }
        Object answer;
        synchronized (server) {
            answer = v5 ? v5(action, p, exchange) : v3(action, p);
        }
        if (answer == null) {
            StubServer.send(exchange, 404, "text/plain", "unknown action " + action);
        } else if (answer instanceof JsonElement) {
            StubServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } else {
            StubServer.send(exchange, 200, "text/plain; charset=utf-8", answer.toString());
        }
    }

    /** key = md5(query + "&t=" + t + "&secret=" + SECRET), the query being all that comes before "&t=". */
    static boolean signed(String raw) {
        int t = raw == null ? -1 : raw.lastIndexOf("&t=");
        int key = t < 0 ? -1 : raw.indexOf("&key=", t);
        return key > 0 && md5(raw.substring(0, key) + "&secret=" + SECRET).equals(raw.substring(key + 5));
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(eq < 0 ? pair : pair.substring(0, eq),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    params.put(pair.substring(0, Math.max(eq, 0)), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    private Object v5(String action, Map<String, String> p, HttpExchange exchange) {
        JsonObject data = server.data();
        switch (action) {
            case "content/categories":
                return categories(p.get("lang"));
            case "content/adblocker":
                return data.get("adblocker").getAsString();
            case "content/exit_interstitial":
                return data.get("exit_interstitial");
            case "content/message":
                return data.get("message");
            case "content/updates":
                return data.get("version");
            case "content/crossapp":
                return object("apps", data.get("apps"));
            case "content/server_usage_stats": {
                JsonObject totals = object(data, "server_stats");
                for (JsonElement stat : JsonParser.parseString(p.get("stats")).getAsJsonObject().getAsJsonArray("server_stats")) {
                    String name = text(stat.getAsJsonObject(), "name");
                    long count = stat.getAsJsonObject().get("count").getAsLong();
                    totals.addProperty(name, (totals.has(name) ? totals.get(name).getAsLong() : 0) + count);
                }
                return "ok";
            }
            case "content/movies_links_requests": {
                if (movie(p.get("movie_id")) == null) {
                    return error("no such movie");
                }
                JsonObject requests = object(data, "link_requests");
                String id = p.get("movie_id");
                requests.addProperty(id, (requests.has(id) ? requests.get(id).getAsInt() : 0) + 1);
                return "ok";
            }
            case "content/get_home":
                return home(p.get("lang"));
            case "content/movies":
                return "related_movie".equals(p.get("category_id"))
                        ? movies(related(p.get("movie_id"), p.get("related_category")), 1)
                        : movies(category(p.get("category_id")), page(p));
            case "content/search": {
                String keyword = plain(p.getOrDefault("keyword", "")).trim();
                if (!keyword.isEmpty()) {
                    JsonArray searches = array(data, "searches");
                    searches.remove(new JsonPrimitive(keyword));
                    searches.add(keyword);
                }
                return movies(select(m -> !keyword.isEmpty() && Arrays.asList("name", "name_en", "staff", "director")
                        .stream().anyMatch(field -> plain(text(m, field)).contains(keyword))), 0);
            }
            case "content/get_movie_by_id": {
                JsonObject movie = movie(p.get("movie_id"));
                return movies(movie == null ? new ArrayList<>() : Arrays.asList(movie), 0);
            }
            case "users/login":
                return login(p);
            case "users/social_connect":
                return socialConnect(p);
            case "users/get_user_by_id": {
                JsonObject user = user(p.get("id"));
                return user == null ? error("no such user") : userAnswer(user);
            }
            case "users/get_backgrounds":
                return object("covers", data.get("covers"));
            default:
                return userAction(action, p, user(p.get("user_id")), exchange);
        }
    }

    /** The actions on the requesting user's own data. */
    private Object userAction(String action, Map<String, String> p, JsonObject user, HttpExchange exchange) {
        if (!action.startsWith("users/")) {
            return null;
        }
        if (user == null) {
            return error("no such user");
        }
        switch (action) {
            case "users/favorites":
                return movies(listed(user, "favorites"), 0);
            case "users/follows":
                return movies(listed(user, "follows"), 0);
            case "users/favorite_movie":
                return mark(user, "favorites", p.get("movie_id"), "1".equals(p.get("favorite_status")), "addfav", "removefav");
            case "users/follow_movie":
                return mark(user, "follows", p.get("movie_id"), "1".equals(p.get("follow_status")), "follow_s", "unfollow_s");
            case "users/activity": {
                List<JsonObject> done = new ArrayList<>();
                for (JsonElement e : array(user, "activity")) {
                    JsonObject entry = e.getAsJsonObject();
                    JsonObject movie = movie(text(entry, "movie_id"));
                    if (movie != null) {
                        JsonObject item = movie.deepCopy();
                        item.addProperty("activity", text(entry, "activity"));
                        item.addProperty("activity_date", text(entry, "date"));
                        done.add(0, item);
                    }
                }
                return movies(done, page(p));
            }
            case "users/change_viewed_series_status": {
                JsonObject episode = new JsonObject();
                episode.addProperty("movie_id", p.get("movie_id"));
                episode.addProperty("episode", p.get("episode"));
                JsonArray viewed = array(user, "viewed");
                viewed.remove(episode);
                if ("1".equals(p.get("status"))) {
                    viewed.add(episode);
                    activity(user, p.get("movie_id"), "viewed");
                }
                return "ok";
            }
            case "users/get_user_viewed_series":
                return object("series", array(user, "viewed"));
            case "users/set_user_session": {
                JsonArray sessions = array(server.data(), "sessions");
                sessions.remove(session(user, p.get("session")));
                JsonObject session = new JsonObject();
                session.addProperty("id", String.valueOf(nextId(sessions)));
                session.addProperty("uid", text(user, "id"));
                session.addProperty("session", p.get("session"));
                session.addProperty("device", "Android");
                session.addProperty("device_type", "Android");
                session.addProperty("device_nav", (p.getOrDefault("app_name", "") + " " + p.getOrDefault("version_name", "")).trim());
                session.addProperty("device_info", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
                // Youpass accounts see no ads: "1" asks the app to show them
                session.addProperty("ad", "1".equals(text(user, "typeaccount")) ? "0" : "1");
                session.addProperty("logindate", now());
                session.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                sessions.add(session);
                return text(session, "ad");
            }
            case "users/unset_user_session":
                array(server.data(), "sessions").remove(session(user, p.get("session")));
                return "ok";
            case "users/get_user_sessions": {
                JsonArray mine = new JsonArray();
                for (JsonElement session : array(server.data(), "sessions")) {
                    if (text(session.getAsJsonObject(), "uid").equals(text(user, "id"))) {
                        mine.add(session);
                    }
                }
                return object("sessions", mine);
            }
            case "users/change_password":
                user.addProperty("password", p.get("password"));
                return "ok";
            case "users/change_name":
                user.addProperty("first_name", p.get("first_name"));
                user.addProperty("last_name", p.get("last_name"));
                user.addProperty("username", (p.get("first_name") + " " + p.get("last_name")).trim());
                return "ok";
            case "users/change_cover": {
                JsonArray covers = server.data().getAsJsonArray("covers");
                int cover = Integer.parseInt(p.getOrDefault("cover", "0"));
                if (cover < 1 || cover > covers.size()) {
                    return error("no such cover");
                }
                user.add("cover_photo", covers.get(cover - 1));
                return "ok";
            }
            case "users/gcm":
                user.addProperty("gcm", p.get("gcm"));
                return "ok";
            default:
                return null;
        }
    }

    private Object v3(String method, Map<String, String> p) {
        JsonObject data = server.data();
        switch (String.valueOf(method)) {
            case "get_searches": {
                JsonArray latest = new JsonArray();
                JsonArray searches = array(data, "searches");
                for (int i = searches.size() - 1; i >= 0; i--) {
                    latest.add(searches.get(i));
                }
                return object("searches", latest);
            }
            case "register_actor_picture": {
                JsonArray actors = array(data, "actors");
                JsonObject actor = find(actors, "name", p.get("actor"));
                if (actor == null) {
                    actor = new JsonObject();
                    actor.addProperty("id", nextId(actors));
                    actor.addProperty("name", p.get("actor"));
                    actors.add(actor);
                }
                actor.addProperty("url", p.get("url"));
                return "ok";
            }
            case "sum_views": {
                JsonObject movie = movie(p.get("id"));
                if (movie == null) {
                    return error("no such movie");
                }
                movie.addProperty("views", (movie.has("views") ? movie.get("views").getAsLong() : 0) + 1);
                JsonObject user = user(p.get("user_id"));
                if (user != null) {
                    activity(user, p.get("id"), "viewed");
                }
                return "ok";
            }
            default:
                return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        JsonArray users = array(server.data(), "users");
        JsonObject user = null;
        for (JsonElement e : users) {
            if (text(e.getAsJsonObject(), "email").equalsIgnoreCase(email)) {
                user = e.getAsJsonObject();
            }
        }
        if ("register".equals(p.get("mode"))) {
            if (user != null) {
                return error("Ya existe una cuenta con ese email");
            }
            if (!email.contains("@") || password.isEmpty()) {
                return error("Email o contraseña no válidos");
            }
            user = newUser(users, email, email.substring(0, email.indexOf('@')), "", "", "", "");
            user.addProperty("password", password);
        } else if (user == null || !text(user, "password").equals(password)) {
            return error("Email o contraseña incorrectos");
        }
        return userAnswer(user);
    }

    /** Finds the user by provider id, else by email (linking the provider to it), else creates one. */
    private JsonObject socialConnect(Map<String, String> p) {
        String provider = p.getOrDefault("provider", "");
        String uid = p.getOrDefault("provider_uid", "");
        String email = p.getOrDefault("email", "").trim();
        JsonArray users = array(server.data(), "users");
        JsonObject user = null;
        for (JsonElement e : users) {
            JsonObject candidate = e.getAsJsonObject();
            if (!uid.isEmpty() && uid.equals(text(candidate.getAsJsonObject("social"), provider))
                    || user == null && !email.isEmpty() && text(candidate, "email").equalsIgnoreCase(email)) {
                user = candidate;
            }
        }
        if (user == null) {
            user = newUser(users, email, p.getOrDefault("first_name", ""), p.getOrDefault("last_name", ""),
                    p.getOrDefault("gender", ""), p.getOrDefault("photo", ""), p.getOrDefault("cover_photo", ""));
            user.addProperty("username", p.getOrDefault("display_name", ""));
        }
        if (!uid.isEmpty()) {
            object(user, "social").addProperty(provider, uid);
        }
        return userAnswer(user);
    }

    private JsonObject newUser(JsonArray users, String email, String first, String last, String gender, String photo, String cover) {
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(nextId(users)));
        user.addProperty("email", email);
        user.addProperty("first_name", first);
        user.addProperty("last_name", last);
        user.addProperty("username", "");
        user.addProperty("photo", photo);
        JsonArray covers = server.data().getAsJsonArray("covers");
        user.addProperty("cover_photo", cover.isEmpty() && covers.size() > 0 ? covers.get(0).getAsString() : cover);
        user.addProperty("created_at", now());
        user.addProperty("gender", gender);
        user.addProperty("status", 1);
        user.addProperty("typeaccount", "0");
        user.addProperty("trial", 0);
        user.addProperty("trial_end", "");
        users.add(user);
        return user;
    }

    /** The user as the app reads it (WebUser): no password or lists, with their counts. */
    private JsonObject userAnswer(JsonObject user) {
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> field : user.entrySet()) {
            if (!PRIVATE.contains(field.getKey())) {
                answer.add(field.getKey(), field.getValue());
            }
        }
        answer.addProperty("activity_number", String.valueOf(array(user, "activity").size()));
        answer.addProperty("favorites_number", String.valueOf(array(user, "favorites").size()));
        answer.addProperty("following_number", String.valueOf(array(user, "follows").size()));
        return answer;
    }

    private String mark(JsonObject user, String list, String movieId, boolean on, String added, String removed) {
        if (movie(movieId) == null) {
            return "error";
        }
        JsonArray ids = array(user, list);
        ids.remove(new JsonPrimitive(movieId));
        if (on) {
            ids.add(movieId);
        }
        activity(user, movieId, on ? added : removed);
        return "ok";
    }

    private void activity(JsonObject user, String movieId, String what) {
        JsonObject entry = new JsonObject();
        entry.addProperty("movie_id", movieId);
        entry.addProperty("activity", what);
        entry.addProperty("date", now());
        array(user, "activity").add(entry);
    }

    /** Newest first: the last ids the user added. */
    private List<JsonObject> listed(JsonObject user, String list) {
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement id : array(user, list)) {
            JsonObject movie = movie(id.getAsString());
            if (movie != null) {
                movies.add(0, movie);
            }
        }
        return movies;
    }

    /** The categories in the language asked; one category has the same id in each language. */
    private JsonArray categories(String lang) {
        JsonArray categories = new JsonArray();
        for (JsonElement category : server.data().getAsJsonArray("categories")) {
            if (text(category.getAsJsonObject(), "lang").equals(lang)) {
                categories.add(category);
            }
        }
        return categories;
    }

    /** The first row feeds the slider: the newest movies; then the most viewed and one row a category of the language. */
    private JsonObject home(String lang) {
        JsonArray rows = new JsonArray();
        rows.add(row("Novedades", select(m -> true)));
        JsonArray mostViewed = server.data().getAsJsonArray("most_viewed");
        if (mostViewed != null && mostViewed.size() > 0) {
            rows.add(row(mostViewed.get(0).getAsString(), category(mostViewed.get(0).getAsString())));
        }
        for (JsonElement category : categories(lang)) {
            String name = text(category.getAsJsonObject(), "name");
            rows.add(row(name, category(name)));
        }
        return object("home", rows);
    }

    private JsonObject row(String title, List<JsonObject> movies) {
        JsonObject row = movies(movies.subList(0, Math.min(HOME_ROW, movies.size())), 0);
        row.addProperty("title", title);
        return row;
    }

    /**
     * A category's movies by its name in any language (movies name it in Spanish), newest first; a
     * most-viewed title names them all, most viewed first.
     */
    private List<JsonObject> category(String name) {
        for (JsonElement title : array(server.data(), "most_viewed")) {
            if (title.getAsString().equals(name)) {
                List<JsonObject> all = select(m -> true);
                all.sort(Comparator.comparingLong((JsonObject m) -> m.has("views") ? m.get("views").getAsLong() : 0).reversed());
                return all;
            }
        }
        List<String> names = new ArrayList<>(Arrays.asList(name));
        for (JsonElement named : server.data().getAsJsonArray("categories")) {
            for (JsonElement same : server.data().getAsJsonArray("categories")) {
                if (text(named.getAsJsonObject(), "name").equals(name) && text(named.getAsJsonObject(), "id").equals(text(same.getAsJsonObject(), "id"))) {
                    names.add(text(same.getAsJsonObject(), "name"));
                }
            }
        }
        return select(m -> names.contains(text(m, "category_name")));
    }

    /** Others of the category, and not seasons of the same series. */
    private List<JsonObject> related(String movieId, String category) {
        JsonObject movie = movie(movieId);
        String group = movie == null ? "" : text(movie, "group_serie");
        List<JsonObject> related = select(m -> text(m, "category_name").equals(category) && !text(m, "id").equals(movieId)
                && (group.isEmpty() || !group.equals(text(m, "group_serie"))));
        return related.subList(0, Math.min(PAGE_SIZE, related.size()));
    }

    /** Movies that match, newest (highest id) first. */
    private List<JsonObject> select(Predicate<JsonObject> filter) {
        List<JsonObject> movies = new ArrayList<>();
        for (JsonElement e : array(server.data(), "movies")) {
            if (filter.test(e.getAsJsonObject())) {
                movies.add(e.getAsJsonObject());
            }
        }
        movies.sort(Comparator.comparingLong((JsonObject m) -> Long.parseLong(text(m, "id"))).reversed());
        return movies;
    }

    /** {"movies": [...]}, one page of them when page > 0. */
    private JsonObject movies(List<JsonObject> movies, int page) {
        int from = page > 0 ? Math.min((page - 1) * PAGE_SIZE, movies.size()) : 0;
        int to = page > 0 ? Math.min(from + PAGE_SIZE, movies.size()) : movies.size();
        JsonArray answer = new JsonArray();
        for (JsonObject movie : movies.subList(from, to)) {
            answer.add(movieAnswer(movie));
        }
        return object("movies", answer);
    }

    /**
     * The movie as the app reads it (model/Movie): every text present, its links with their movie id,
     * the known actors of its staff, and the seasons of its series (movies of the same group_serie).
     */
    private JsonObject movieAnswer(JsonObject movie) {
        JsonObject answer = new JsonObject();
        for (String field : MOVIE_TEXTS) {
            answer.addProperty(field, text(movie, field));
        }
        answer.addProperty("has_chapters", movie.has("has_chapters") ? movie.get("has_chapters").getAsInt() : 0);
        answer.addProperty("rating", movie.has("rating") ? movie.get("rating").getAsInt() : 0);
        JsonArray links = new JsonArray();
        for (JsonElement e : array(movie, "links")) {
            JsonObject link = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("id", link.get("id"));
            out.addProperty("movie_id", text(movie, "id"));
            for (String field : LINK_TEXTS) {
                out.addProperty(field, text(link, field));
            }
            out.addProperty("reported", link.has("reported") ? link.get("reported").getAsInt() : 0);
            out.addProperty("cap", link.has("cap") ? link.get("cap").getAsInt() : 0);
            links.add(out);
        }
        answer.add("links", links);
        JsonArray actors = new JsonArray();
        for (String name : text(movie, "staff").split(",")) {
            JsonObject actor = find(array(server.data(), "actors"), "name", name.trim());
            if (actor != null) {
                actors.add(actor);
            }
        }
        answer.add("actors", actors);
        JsonArray chapters = new JsonArray();
        String group = text(movie, "group_serie");
        if (!group.isEmpty()) {
            List<JsonObject> seasons = select(m -> group.equals(text(m, "group_serie")));
            for (int i = seasons.size() - 1; i >= 0; i--) {
                JsonObject chapter = new JsonObject();
                chapter.addProperty("id", text(seasons.get(i), "id"));
                chapter.addProperty("name", text(seasons.get(i), "name") + " [" + text(seasons.get(i), "extra_name") + "]");
                chapter.addProperty("thumbnail", text(seasons.get(i), "thumbnail"));
                chapters.add(chapter);
            }
        }
        answer.add("related_chapters", chapters);
        return answer;
    }

    private JsonObject movie(String id) {
        return find(array(server.data(), "movies"), "id", id);
    }

    private JsonObject user(String id) {
        return id == null || id.isEmpty() ? null : find(array(server.data(), "users"), "id", id);
    }

    private JsonObject session(JsonObject user, String session) {
        for (JsonElement e : array(server.data(), "sessions")) {
            JsonObject candidate = e.getAsJsonObject();
            if (text(candidate, "uid").equals(text(user, "id")) && text(candidate, "session").equals(session)) {
                return candidate;
            }
        }
        return null;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (text(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int page(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static long nextId(JsonArray array) {
        long max = 0;
        for (JsonElement e : array) {
            max = Math.max(max, Long.parseLong(text(e.getAsJsonObject(), "id")));
        }
        return max + 1;
    }

    /** Lower case, without accents, so that "accion" finds "Acción". */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The array under key, added empty when missing. */
    static JsonArray array(JsonObject object, String key) {
        if (!object.has(key)) {
            object.add(key, new JsonArray());
        }
        return object.getAsJsonArray(key);
    }

    /** The object under key, added empty when missing. */
    static JsonObject object(JsonObject object, String key) {
        if (!object.has(key)) {
            object.add(key, new JsonObject());
        }
        return object.getAsJsonObject(key);
    }

    static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
