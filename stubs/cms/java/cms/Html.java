package cms;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/**
 * The pages the plugin renders as HTML: the web list, the article, a page, the comment threads.
 * List rows call the app's JS bridge, nativeFunctions.handlePost(id).
 */
final class Html {

    private static final String STYLE = "body{font-family:sans-serif;margin:0;padding:8px;color:#212121}"
            + ".ml-post{display:block;padding:8px 0;border-bottom:1px solid #e0e0e0}"
            + ".ml-post img{width:100%;height:auto}.ml-meta{color:#757575;font-size:13px}"
            + ".ml-comment{padding:6px 0;border-bottom:1px solid #eeeeee}img{max-width:100%;height:auto}";

    private Html() {
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Dates always come out in the fixed English form "MMMM d, yyyy" (for example "2021-03-05
     * 14:00:00" becomes "March 5, 2021"). WordPress instead formats dates with the site's
     * configured date format and language. Input that does not parse is returned unchanged.
     */
    static String date(String wordpressDate) {
        try {
            LocalDateTime d = LocalDateTime.parse(wordpressDate, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return d.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH));
        } catch (RuntimeException e) {
            return wordpressDate;
        }
    }

    private static String count(int comments) {
        return comments == 1 ? "1 comment" : comments + " comments";
    }

    static String document(String title, String bodyClass, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>" + STYLE + "</style></head>\n"
                + "<body class=\"" + bodyClass + "\">\n" + body + "</body></html>\n";
    }

    /** The web list: one row per post (already filtered and paged). */
    static String list(Site site, String title, List<JsonObject> posts, String root) {
        StringBuilder sb = new StringBuilder();
        if (posts.isEmpty()) {
            sb.append("<p class=\"ml-empty\">No posts found.</p>\n");
        }
        for (JsonObject post : posts) {
            JsonObject p = site.postJson(post, root, true);
            int id = p.get("post_id").getAsInt();
            sb.append("<div class=\"ml-post\" id=\"post-").append(id)
                    .append("\" onclick=\"nativeFunctions.handlePost('").append(id).append("')\">\n");
            if (p.getAsJsonArray("images").size() > 0) {
                JsonObject img = p.getAsJsonArray("images").get(0).getAsJsonObject().getAsJsonObject("medium_large");
                sb.append("<img class=\"ml-thumb\" src=\"").append(esc(img.get("url").getAsString()))
                        .append("\" width=\"").append(img.get("width").getAsInt())
                        .append("\" height=\"").append(img.get("height").getAsInt()).append("\" alt=\"\">\n");
            }
            sb.append("<h2 class=\"ml-title\">").append(esc(p.get("title").getAsString())).append("</h2>\n")
                    .append("<div class=\"ml-meta\">").append(date(p.get("date").getAsString()))
                    .append(" &middot; ").append(count(p.get("comments-count").getAsInt())).append("</div>\n")
                    .append("<p class=\"ml-excerpt\">").append(esc(p.get("excerpt").getAsString())).append("</p>\n")
                    .append("</div>\n");
        }
        return document(title, "ml-list", sb.toString());
    }

    /** The article page of one post (fullcontent). */
    static String article(Site site, JsonObject post, String root) {
        JsonObject p = site.postJson(post, root, false);
        StringBuilder sb = new StringBuilder("<article class=\"ml-article\" id=\"post-")
                .append(p.get("post_id").getAsInt()).append("\">\n")
                .append("<h1 class=\"ml-title\">").append(esc(p.get("title").getAsString())).append("</h1>\n")
                .append("<div class=\"ml-meta\">").append(date(p.get("date").getAsString()));
        for (int i = 0; i < p.getAsJsonArray("categories").size(); i++) {
            JsonObject c = p.getAsJsonArray("categories").get(i).getAsJsonObject();
            JsonObject cat = site.category(c.get("cat_id").getAsInt());
            sb.append(" &middot; <a href=\"").append(esc(root + Site.categoryPath(cat))).append("\">")
                    .append(esc(c.get("name").getAsString())).append("</a>");
        }
        sb.append("</div>\n");
        if (p.getAsJsonArray("images").size() > 0) {
            JsonObject img = p.getAsJsonArray("images").get(0).getAsJsonObject().getAsJsonObject("big-thumb");
            sb.append("<img class=\"ml-featured\" src=\"").append(esc(img.get("url").getAsString())).append("\" width=\"")
                    .append(img.get("width").getAsInt()).append("\" height=\"").append(img.get("height").getAsInt())
                    .append("\" alt=\"\">\n");
        }
        sb.append("<div class=\"ml-content\">\n").append(p.get("content").getAsString()).append("\n</div>\n</article>\n");
        return document(p.get("title").getAsString(), "ml-single", sb.toString());
    }

    /** A page, with links to its child pages. */
    static String page(Site site, JsonObject page, String root) {
        int id = Site.num(page, "id");
        StringBuilder sb = new StringBuilder("<article class=\"ml-page\" id=\"page-").append(id).append("\">\n")
                .append("<h1 class=\"ml-title\">").append(esc(Site.str(page, "title", ""))).append("</h1>\n")
                .append("<div class=\"ml-content\">\n").append(Site.expand(Site.str(page, "content", ""), root))
                .append("\n</div>\n");
        StringBuilder children = new StringBuilder();
        for (JsonObject child : site.pages()) {
            if (Site.num(child, "parent") == id && child != page) {
                children.append("<li><a href=\"").append(esc(root + CmsServer.API + "/page/?page_ID=" + Site.num(child, "id")))
                        .append("\">").append(esc(Site.str(child, "title", ""))).append("</a></li>\n");
            }
        }
        if (children.length() > 0) {
            sb.append("<ul class=\"ml-children\">\n").append(children).append("</ul>\n");
        }
        sb.append("</article>\n");
        return document(Site.str(page, "title", ""), "ml-page", sb.toString());
    }

    /** The comment thread of a post; disqus names the Disqus forum it stands in for. */
    static String comments(Site site, JsonObject post, String disqusShortname) {
        List<JsonObject> comments = site.comments(Site.num(post, "post_id"));
        StringBuilder sb = new StringBuilder("<h1 class=\"ml-title\">Comments: ").append(esc(Site.str(post, "title", "")))
                .append("</h1>\n");
        // With a Disqus shortname, the stored comments are written inline inside a disqus_thread
        // div that only carries the shortname. No Disqus embed script is loaded, so nothing from
        // Disqus fills the thread as it would on a real site.
        if (disqusShortname != null) {
            sb.append("<div id=\"disqus_thread\" data-shortname=\"").append(esc(disqusShortname)).append("\">\n");
        }
        if (comments.isEmpty()) {
            sb.append("<p class=\"ml-empty\">No comments yet.</p>\n");
        }
        for (JsonObject c : comments) {
            sb.append("<div class=\"ml-comment\" id=\"comment-").append(Site.num(c, "comment_id")).append("\">")
                    .append("<b>").append(esc(Site.str(c, "author", ""))).append("</b> ")
                    .append("<span class=\"ml-meta\">").append(date(Site.str(c, "date", ""))).append("</span>")
                    .append("<p>").append(esc(Site.str(c, "content", ""))).append("</p></div>\n");
        }
        if (disqusShortname != null) {
            sb.append("</div>\n");
        }
        return document("Comments", disqusShortname != null ? "ml-comments ml-disqus" : "ml-comments", sb.toString());
    }

    static String notFound() {
        return document("Not found", "ml-error", "<h1>Not found</h1>\n");
    }
}
