package cms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The site the stand-in serves, read from its data file (site.json): config document, categories,
 * posts, pages, comments and users. Every query reads the live JSON, so a test may change the data
 * while the server runs. Strings may hold {root} (site root URL) and {api} ({root}/ml-api/v2), which
 * are filled in per request from the Host the client used.
 */
final class Site {

    /**
     * The page size is fixed at 10 posts here. WordPress takes it from the site's reading
     * settings.
     */
    static final int PAGE_SIZE = 10;

    final JsonObject data;

    Site(JsonObject data) {
        this.data = data;
    }

    static Site load(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Site(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    static String expand(String text, String root) {
        return text.replace("{api}", root + CmsServer.API).replace("{root}", root);
    }

    JsonObject config(String root) {
        return JsonParser.parseString(expand(data.getAsJsonObject("config").toString(), root)).getAsJsonObject();
    }

    String name() {
        return str(data, "name", "Site");
    }

    String version() {
        return str(data, "version", "1.0");
    }

    // ---- lookups

    private List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray array = data.getAsJsonArray(key);
        if (array != null) {
            for (JsonElement e : array) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Posts, newest first (by date, then by id). */
    List<JsonObject> posts() {
        List<JsonObject> posts = list("posts");
        posts.sort(Comparator.comparing((JsonObject p) -> str(p, "date", ""))
                .thenComparingInt(p -> num(p, "post_id")).reversed());
        return posts;
    }

    JsonObject post(int id) {
        return find("posts", "post_id", id);
    }

    JsonObject page(int id) {
        return find("pages", "id", id);
    }

    JsonObject category(int id) {
        return find("categories", "cat_id", id);
    }

    List<JsonObject> pages() {
        return list("pages");
    }

    List<JsonObject> categories() {
        return list("categories");
    }

    private JsonObject find(String key, String idKey, int id) {
        for (JsonObject o : list(key)) {
            if (num(o, idKey) == id) {
                return o;
            }
        }
        return null;
    }

    boolean inCategory(JsonObject post, int catId) {
        JsonArray cats = post.getAsJsonArray("categories");
        if (cats != null) {
            for (JsonElement e : cats) {
                if (e.getAsInt() == catId) {
                    return true;
                }
            }
        }
        return false;
    }

    List<JsonObject> postsInCategory(int catId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts()) {
            if (inCategory(p, catId)) {
                out.add(p);
            }
        }
        return out;
    }

    List<JsonObject> comments(int postId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("comments")) {
            if (num(c, "post_id") == postId) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparing(c -> str(c, "date", "")));
        return out;
    }

    static boolean membersOnly(JsonObject o) {
        return o.has("members_only") && o.get("members_only").getAsBoolean();
    }

    // ---- filters of /posts and /list

    /**
     * The posts a list request names, newest first, before paging: post_id, then post_ids
     * ("1,2," or "-1" for none), then taxonomy=category with term_id, then search (title or
     * content, case-insensitive). Without a filter: every post.
     */
    List<JsonObject> filter(Map<String, String> q) {
        List<JsonObject> out = new ArrayList<>();
        if (q.containsKey("post_id")) {
            JsonObject p = post(toInt(q.get("post_id")));
            if (p != null) {
                out.add(p);
            }
            return out;
        }
        List<JsonObject> all = posts();
        if (q.containsKey("post_ids")) {
            List<Integer> ids = new ArrayList<>();
            for (String s : q.get("post_ids").split(",")) {
                if (!s.trim().isEmpty()) {
                    ids.add(toInt(s.trim()));
                }
            }
            for (JsonObject p : all) {
                if (ids.contains(num(p, "post_id"))) {
                    out.add(p);
                }
            }
            return out;
        }
        String search = q.get("search");
        if (search == null) {
            search = q.get("s");
        }
        String needle = search == null ? null : search.trim().toLowerCase(Locale.ROOT);
        boolean byCategory = "category".equals(q.get("taxonomy")) || q.containsKey("term_id");
        int term = toInt(q.get("term_id"));
        for (JsonObject p : all) {
            if (byCategory && !inCategory(p, term)) {
                continue;
            }
            if (needle != null && !(str(p, "title", "").toLowerCase(Locale.ROOT).contains(needle)
                    || stripTags(str(p, "content", "")).toLowerCase(Locale.ROOT).contains(needle))) {
                continue;
            }
            out.add(p);
        }
        return out;
    }

    static <T> List<T> slice(List<T> items, int offset) {
        int from = Math.max(0, Math.min(offset, items.size()));
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    // ---- links on the site

    static String postPath(JsonObject post) {
        String date = str(post, "date", "2020-01-01");
        return "/" + date.substring(0, 4) + "/" + date.substring(5, 7) + "/" + str(post, "slug", "p" + num(post, "post_id")) + "/";
    }

    String pagePath(JsonObject page) {
        String path = "/" + str(page, "slug", "page-" + num(page, "id")) + "/";
        JsonObject parent = page(num(page, "parent"));
        return parent != null && parent != page ? pagePath(parent) + path.substring(1) : path;
    }

    static String categoryPath(JsonObject cat) {
        return "/category/" + str(cat, "slug", "c" + num(cat, "cat_id")) + "/";
    }

    /** Resolves a site path (e.g. from a permalink) to a post, page or category object. */
    JsonObject resolvePath(String path) {
        String p = path.endsWith("/") ? path : path + "/";
        for (JsonObject post : list("posts")) {
            if (postPath(post).equals(p)) {
                return post;
            }
        }
        for (JsonObject page : pages()) {
            if (pagePath(page).equals(p)) {
                return page;
            }
        }
        for (JsonObject cat : categories()) {
            if (categoryPath(cat).equals(p)) {
                return cat;
            }
        }
        return null;
    }

    // ---- API objects

    /** A post in the shape of the /posts reply; with teaser set, the content is held back. */
    JsonObject postJson(JsonObject post, String root, boolean teaser) {
        int id = num(post, "post_id");
        JsonObject o = new JsonObject();
        o.addProperty("post_id", id);
        o.addProperty("post_type", "post");
        o.addProperty("title", str(post, "title", ""));
        o.addProperty("content", teaser ? teaserHtml(post) : expand(str(post, "content", ""), root));
        o.addProperty("excerpt", str(post, "excerpt", ""));
        o.addProperty("custom1", str(post, "custom1", ""));
        o.addProperty("date", str(post, "date", ""));
        o.addProperty("permalink", root + postPath(post));
        o.addProperty("comments-count", comments(id).size());
        o.addProperty("sticky", post.has("sticky") && post.get("sticky").getAsBoolean());
        JsonArray cats = new JsonArray();
        JsonArray ids = post.getAsJsonArray("categories");
        if (ids != null) {
            for (JsonElement e : ids) {
                JsonObject cat = category(e.getAsInt());
                if (cat != null) {
                    JsonObject c = new JsonObject();
                    c.addProperty("name", str(cat, "name", ""));
                    c.addProperty("slug", str(cat, "slug", ""));
                    c.addProperty("cat_id", num(cat, "cat_id"));
                    cats.add(c);
                }
            }
        }
        o.add("categories", cats);
        JsonArray images = new JsonArray();
        String image = str(post, "image", "");
        if (!image.isEmpty()) {
            images.add(imageJson(root, image));
        }
        o.add("images", images);
        return o;
    }

    /** A page in the post shape, as a permalink lookup returns it. */
    JsonObject pageJson(JsonObject page, String root, boolean teaser) {
        JsonObject o = new JsonObject();
        o.addProperty("post_id", num(page, "id"));
        o.addProperty("post_type", "page");
        o.addProperty("title", str(page, "title", ""));
        o.addProperty("content", teaser ? teaserHtml(page) : expand(str(page, "content", ""), root));
        o.addProperty("excerpt", "");
        o.addProperty("custom1", "");
        o.addProperty("date", str(page, "date", ""));
        o.addProperty("permalink", root + pagePath(page));
        o.addProperty("comments-count", 0);
        o.addProperty("sticky", false);
        o.add("categories", new JsonArray());
        o.add("images", new JsonArray());
        return o;
    }

    static String teaserHtml(JsonObject o) {
        return "<p>" + Html.esc(str(o, "excerpt", "")) + "</p><p class=\"ml-members\">This story is for members only. Log in to read it.</p>";
    }

    static final int[][] SIZES = {{640, 360}, {480, 270}, {300, 169}};

    /**
     * Each image reports the same three fixed sizes whatever its file. A WordPress site reports
     * each resized copy's own dimensions. For "/img/a.png" the URLs are "/img/a.png",
     * "/img/a-480x270.png" and "/img/a-300x169.png", so the path must end in a four-character
     * extension.
     */
    static JsonObject imageJson(String root, String path) {
        String base = path.substring(0, path.length() - ".png".length());
        JsonObject o = new JsonObject();
        o.add("big-thumb", size(root + path, SIZES[0]));
        o.add("medium_large", size(root + base + "-" + SIZES[1][0] + "x" + SIZES[1][1] + ".png", SIZES[1]));
        o.add("medium", size(root + base + "-" + SIZES[2][0] + "x" + SIZES[2][1] + ".png", SIZES[2]));
        return o;
    }

    private static JsonObject size(String url, int[] wh) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("width", wh[0]);
        o.addProperty("height", wh[1]);
        return o;
    }

    // ---- users

    /** The token a user gets at login; stable across restarts, so a stored token stays valid. */
    static String token(JsonObject user) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    ("cms:" + str(user, "username", "") + ":" + str(user, "password", "")).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("ml-");
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", hash[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Passwords are compared as plain text with those in the data file. WordPress checks them
     * against stored password hashes.
     */
    JsonObject login(String username, String password) {
        for (JsonObject u : list("users")) {
            if (str(u, "username", "").equals(username) && str(u, "password", "").equals(password) && !username.isEmpty()) {
                return u;
            }
        }
        return null;
    }

    boolean validToken(String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        for (JsonObject u : list("users")) {
            if (token(u).equals(token)) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers

    static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static int toInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    static String stripTags(String html) {
        return html.replaceAll("<[^>]*>", " ");
    }
}
