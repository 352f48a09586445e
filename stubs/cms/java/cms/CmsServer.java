package cms;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the site's Zalverel plugin API ({root}/ml-api/v2) and the site root around it:
 * HTTPS on 127.0.0.1, serving the site of a data file (stubs/cms/site.json by default).
 * The certificate comes from the keystore that stubs/cms/make-cert.sh writes
 * (target/cms-keystore.p12, password changeit; -Dcms.keystore / -Dcms.keystore.password override).
 *
 * <p>Command line: {@code java cms.CmsServer [port (8443)] [data file]}, serves until killed.
 * Tests: {@link #start(int, String)} (port 0 = a free one), {@link #getPort()}, {@link #stop()}.
 */
public final class CmsServer {

    public static final String API = "/ml-api/v2";
    public static final int DEFAULT_PORT = 8443;
    public static final String DEFAULT_DATA = "stubs/cms/site.json";
    public static final String DEFAULT_KEYSTORE = "target/cms-keystore.p12";

    private static final String MEMBERS_MESSAGE = "This content is for members only. Please log in.";
    private static final Pattern VISITS = Pattern.compile("(?:^|;)\\s*cms_visits=(\\d+)");
    private static final Pattern SIZED_PNG = Pattern.compile("(.*)-(\\d+)x(\\d+)\\.png");

    private static CmsServer current;
    private static boolean verbose;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Site site;

    private CmsServer(int port, Site site) throws IOException {
        this.site = site;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cms-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- static API for tests and the start command

    /** Starts the stand-in (stopping one started before) and returns its port. */
    public static synchronized int start(int port, String dataPath) throws IOException {
        stop();
        current = create(port, dataPath);
        return current.port();
    }

    public static synchronized int getPort() {
        return current == null ? -1 : current.port();
    }

    /** The site root the app is pointed at (launch extra plugin_url), e.g. https://127.0.0.1:8443. */
    public static synchronized String getRootUrl() {
        return current == null ? null : current.rootUrl();
    }

    /** The live site data; a test may change it (e.g. the config document) while the server runs. */
    public static synchronized JsonObject getData() {
        return current == null ? null : current.data();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.close();
            current = null;
        }
    }

    /** A further, independent server (e.g. a second site); null data path = the default data. */
    public static CmsServer create(int port, String dataPath) throws IOException {
        String path = dataPath != null ? dataPath : System.getProperty("cms.data", DEFAULT_DATA);
        return new CmsServer(port, Site.load(path));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String rootUrl() {
        return "https://127.0.0.1:" + port();
    }

    public JsonObject data() {
        return site.data;
    }

    public void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        verbose = true;
        start(port, args.length > 1 ? args[1] : null);
        System.out.println("cms: serving " + getRootUrl() + API + " (Ctrl-C to stop)");
    }

    private static SSLContext sslContext() throws IOException {
        Path keystore = Paths.get(System.getProperty("cms.keystore", DEFAULT_KEYSTORE));
        char[] password = System.getProperty("cms.keystore.password", "changeit").toCharArray();
        if (!Files.exists(keystore)) {
            throw new IOException("no keystore at " + keystore.toAbsolutePath() + ": run stubs/cms/make-cert.sh");
        }
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            // The JDK's own TLS provider, whatever provider a test host (e.g. Robolectric) puts first.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load keystore " + keystore, e);
        }
    }

    // ---- requests

    /** The 404 for a missing item, or the 401 for a members-only one the request may not see; else null. */
    private Reply refusal(JsonObject item, String what, HttpExchange ex) {
        if (item == null) {
            return message(404, what + " not found.");
        }
        if (Site.membersOnly(item) && !entitled(ex)) {
            return message(401, MEMBERS_MESSAGE);
        }
        return null;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int status, JsonObject o) {
        return new Reply(status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply message(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(status, o);
    }

    private static Reply html(int status, String html) {
        return new Reply(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            // Doubled slashes (ZalverelAPI adds them) and a trailing slash do not matter. The raw
            // target is used, since URI would read a leading "//x" as a host.
            String target = ex.getRequestURI().toString();
            int query = target.indexOf('?');
            String rawPath = query < 0 ? target : target.substring(0, query);
            if (!rawPath.startsWith("/")) {
                rawPath = URI.create(rawPath).getRawPath();
            }
            String path = URI.create(rawPath.replaceAll("/{2,}", "/")).getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> q = parseQuery(query < 0 ? null : target.substring(query + 1));
            String host = ex.getRequestHeaders().getFirst("Host");
            String root = "https://" + (host != null && !host.isEmpty() ? host : "127.0.0.1:" + port());
            if (path.equals(API) || path.startsWith(API + "/")) {
                reply = api(ex, path.substring(API.length()), q, root);
            } else {
                reply = siteRoot(ex, path, q, root);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = message(500, "Server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
            if (verbose) {
                System.out.println("cms: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
            }
        } finally {
            ex.close();
        }
    }

    /** Members-only content needs a valid login token or a subscriber's request. */
    private boolean entitled(HttpExchange ex) {
        return "true".equalsIgnoreCase(ex.getRequestHeaders().getFirst("x-ml-is-user-subscribed"))
                || site.validToken(ex.getRequestHeaders().getFirst("x-ml-validation"));
    }

    private Reply api(HttpExchange ex, String sub, Map<String, String> q, String root) throws IOException {
        switch (sub) {
            case "/config":
                return json(200, site.config(root));
            case "/version": {
                JsonObject version = new JsonObject();
                version.addProperty("version", site.version());
                Reply r = json(200, version);
                // A visit counter cookie: the count a request sends back comes back one higher.
                Matcher sent = VISITS.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
                r.headers.put("Set-Cookie", "cms_visits=" + (sent.find() ? Integer.parseInt(sent.group(1)) + 1 : 1) + "; Path=/");
                return r;
            }
            case "/posts":
                return posts(ex, q, root);
            case "/list":
                return html(200, Html.list(site, site.name(), Site.slice(site.filter(q), Site.toInt(q.get("offset"))), root));
            case "/post": {
                JsonObject post = site.post(Site.toInt(q.get("post_id")));
                Reply refused = refusal(post, "Post", ex);
                if (refused != null) {
                    return refused;
                }
                return html(200, Html.article(site, post, root));
            }
            case "/page": {
                String id = q.containsKey("page_ID") ? q.get("page_ID") : q.get("page_id");
                JsonObject page = site.page(Site.toInt(id));
                Reply refused = refusal(page, "Page", ex);
                if (refused != null) {
                    return refused;
                }
                return html(200, Html.page(site, page, root));
            }
            case "/comments":
            case "/comments/disqus": {
                JsonObject post = site.post(Site.toInt(q.get("post_id")));
                Reply refused = refusal(post, "Post", ex);
                if (refused != null) {
                    return refused;
                }
                String shortname = sub.equals("/comments/disqus") ? q.getOrDefault("shortname", "") : null;
                return html(200, Html.comments(site, post, shortname));
            }
            case "/auth":
                return auth(ex, q);
            default:
                return message(404, "No route " + API + sub);
        }
    }

    private Reply posts(HttpExchange ex, Map<String, String> q, String root) {
        boolean entitled = entitled(ex);
        int offset = Site.toInt(q.get("offset"));
        JsonArray out = new JsonArray();
        if (q.containsKey("permalink")) {
            // A post or page gives that one; a category gives its posts.
            for (JsonObject o : resolve(q.get("permalink"), offset)) {
                boolean teaser = Site.membersOnly(o) && !entitled;
                out.add(o.has("post_id") ? site.postJson(o, root, teaser) : site.pageJson(o, root, teaser));
            }
        } else {
            List<JsonObject> matched = site.filter(q);
            if (q.containsKey("post_id") && !entitled && !matched.isEmpty() && Site.membersOnly(matched.get(0))) {
                return message(401, MEMBERS_MESSAGE);
            }
            for (JsonObject post : Site.slice(matched, offset)) {
                out.add(site.postJson(post, root, Site.membersOnly(post) && !entitled));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("posts", out);
        return json(200, reply);
    }

    /** The posts or page a site URL stands for: permalink path, or ?p=, ?page_id=, ?cat=. */
    private List<JsonObject> resolve(String url, int offset) {
        List<JsonObject> out = new ArrayList<>();
        String path;
        Map<String, String> q;
        try {
            URI uri = URI.create(url.trim().replace(" ", "%20"));
            path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath().replaceAll("/{2,}", "/");
            q = parseQuery(uri.getRawQuery());
        } catch (IllegalArgumentException e) {
            return out;
        }
        JsonObject found = null;
        if (q.containsKey("p")) {
            found = site.post(Site.toInt(q.get("p")));
        } else if (q.containsKey("page_id")) {
            found = site.page(Site.toInt(q.get("page_id")));
        } else if (q.containsKey("cat")) {
            found = site.category(Site.toInt(q.get("cat")));
        } else if (!path.equals("/")) {
            found = site.resolvePath(path);
        }
        if (found == null) {
            return out;
        }
        if (found.has("cat_id")) {
            return Site.slice(site.postsInCategory(Site.num(found, "cat_id")), offset);
        }
        out.add(found);
        return out;
    }

    private Reply auth(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            return message(405, "Use POST.");
        }
        JsonObject reply = new JsonObject();
        if (!"login".equals(q.get("action"))) {
            reply.addProperty("status", "error");
            reply.addProperty("message", "Unknown action.");
            return json(400, reply);
        }
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = parseQuery(body);
        JsonObject user = site.login(form.getOrDefault("username", ""), form.getOrDefault("password", ""));
        if (user == null) {
            reply.addProperty("status", "error");
            reply.addProperty("message", "Invalid username or password.");
            return json(401, reply);
        }
        reply.addProperty("status", "ok");
        reply.addProperty("message", "Logged in as " + Site.str(user, "display_name", Site.str(user, "username", "")) + ".");
        Reply r = json(200, reply);
        r.headers.put("x-ml-validation", Site.token(user));
        return r;
    }

    private Reply siteRoot(HttpExchange ex, String path, Map<String, String> q, String root) {
        if (path.startsWith("/wp-content/uploads/") && path.endsWith(".png")) {
            return image(path);
        }
        JsonObject found = null;
        if (path.equals("/")) {
            if (q.containsKey("p")) {
                found = site.post(Site.toInt(q.get("p")));
            } else if (q.containsKey("page_id")) {
                found = site.page(Site.toInt(q.get("page_id")));
            } else if (q.containsKey("cat")) {
                found = site.category(Site.toInt(q.get("cat")));
            } else {
                // Home: newest posts, or a search with ?s=.
                return html(200, Html.list(site, site.name(), Site.slice(site.filter(q), Site.toInt(q.get("offset"))), root));
            }
        } else {
            found = site.resolvePath(path);
        }
        if (found == null) {
            return html(404, Html.notFound());
        }
        if (found.has("cat_id")) {
            List<JsonObject> posts = site.postsInCategory(Site.num(found, "cat_id"));
            return html(200, Html.list(site, Site.str(found, "name", ""), Site.slice(posts, Site.toInt(q.get("offset"))), root));
        }
        if (Site.membersOnly(found) && !entitled(ex)) {
            return message(401, MEMBERS_MESSAGE);
        }
        return html(200, found.has("post_id") ? Html.article(site, found, root) : Html.page(site, found, root));
    }

    /** Any name.png or name-WxH.png under /wp-content/uploads/ (icons/ are square). */
    private static Reply image(String path) {
        int width = Site.SIZES[0][0];
        int height = Site.SIZES[0][1];
        String name = path.substring(0, path.length() - ".png".length());
        Matcher m = SIZED_PNG.matcher(path);
        if (m.matches()) {
            name = m.group(1);
            width = Math.min(2048, Math.max(1, Integer.parseInt(m.group(2))));
            height = Math.min(2048, Math.max(1, Integer.parseInt(m.group(3))));
        } else if (path.contains("/icons/")) {
            width = 96;
            height = 96;
        }
        // Every .png path under /wp-content/uploads/ gets 200 and a generated solid image sized
        // from its name, unlike a WordPress site, which serves only uploaded files and answers 404
        // for others.
        return new Reply(200, "image/png", Png.solid(width, height, Png.colourFor(name)));
    }

    /** key=value pairs split on & (also a form body); values are URL-decoded. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
