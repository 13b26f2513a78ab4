// Stand-in written for this project: the HTML site host (mangakakalot.com) computed from
// stubs/data/kakalot.json. Manga pages are /manga/<slug>, chapters /chapter/<slug>/chapter_<n>.
package stubserver;

import static stubserver.Json.list;
import static stubserver.Json.map;
import static stubserver.Json.num;
import static stubserver.Json.str;
import static stubserver.StandInServer.first;
import static stubserver.StandInServer.intParam;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import stubserver.StandInServer.Reply;

final class HtmlSite {
    static final String BASE = "https://mangakakalot.com/";
    static final String IMAGES = "https://cdn.mangakakalot.example/";
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, Map<String, Object>> manga = new LinkedHashMap<>();
    private final int pageSize;

    HtmlSite(Map<String, Object> data) {
        pageSize = (int) Math.max(1, num(data, "pageSize"));
        for (Object o : list(data, "manga")) manga.put(str(map(o), "slug"), map(o));
    }

    Reply handle(String path, Map<String, List<String>> q) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        if (p.length == 1 && p[0].equals("manga_list")) return listPage(q);
        if (p.length == 3 && p[0].equals("search") && p[1].equals("story")) return search(p[2], q);
        if (p.length == 2 && p[0].equals("manga")) return mangaPage(p[1]);
        if (p.length == 3 && p[0].equals("chapter") && p[2].startsWith("chapter_")) return chapter(p[1], p[2].substring(8));
        return Reply.notFound();
    }

    /** manga_list?type=newest|latest|topview&category=slug...&state=all|ongoing|completed&page=N */
    private Reply listPage(Map<String, List<String>> q) {
        String type = first(q, "type", "latest");
        String key = switch (type) {
            case "newest" -> "added";
            case "latest" -> "updated";
            case "topview" -> "views";
            default -> null;
        };
        List<String> cats = q.getOrDefault("category", List.of()).stream()
                .map(StandInServer::slug).filter(c -> !c.isEmpty() && !c.equals("all")).toList();
        String state = first(q, "state", "all").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> hits = new ArrayList<>(manga.values());
        hits.removeIf(m -> !list(m, "genres").stream().map(g -> StandInServer.slug(g.toString())).toList().containsAll(cats)
                || !state.equals("all") && !str(m, "status").equalsIgnoreCase(state));
        if (key != null) hits.sort((a, b) -> StandInServer.cmp(b.get(key), a.get(key)));
        int page = Math.max(1, intParam(q, "page", 1));
        StringBuilder b = new StringBuilder("<div class=\"truyen-list\">\n");
        for (Map<String, Object> m : StandInServer.page(hits, page, pageSize)) {
            String url = esc(BASE + "manga/" + str(m, "slug")), t = esc(str(m, "title"));
            b.append("<div class=\"list-truyen-item-wrap\">\n<a class=\"list-story-item\" href=\"").append(url)
                    .append("\" title=\"").append(t).append("\"><img src=\"").append(esc(cover(m)))
                    .append("\" width=\"60\" height=\"90\" alt=\"").append(t).append("\"></a>\n<h3><a href=\"")
                    .append(url).append("\">").append(t).append("</a></h3>\n<a class=\"list-story-item-wrap-chapter\" href=\"")
                    .append(esc(chapterUrl(m, num(m, "chapters")))).append("\">Chapter ").append(num(m, "chapters"))
                    .append("</a>\n<div><span class=\"aye_icon\">").append(num(m, "views")).append("</span></div>\n<p>")
                    .append(esc(str(m, "description"))).append("</p>\n</div>\n");
        }
        String link = BASE + "manga_list?type=" + type + cats.stream().map(c -> "&category=" + c).collect(Collectors.joining())
                + "&state=" + state + "&page=";
        b.append("</div>\n").append(pager(link, lastPage(hits.size())));
        return page("Manga list " + type + " page " + page, b.toString());
    }

    /** search/story/<text>?page=N: titles containing the text ('_' read as space), ignoring case. */
    private Reply search(String text, Map<String, List<String>> q) {
        String needle = text.replace('_', ' ').trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> hits = manga.values().stream()
                .filter(m -> str(m, "title").toLowerCase(Locale.ROOT).contains(needle)).toList();
        StringBuilder b = new StringBuilder("<div class=\"panel_story_list\">\n");
        for (Map<String, Object> m : StandInServer.page(hits, intParam(q, "page", 1), pageSize)) {
            String url = esc(BASE + "manga/" + str(m, "slug")), t = esc(str(m, "title"));
            b.append("<div class=\"story_item\"><a href=\"").append(url).append("\"><img src=\"").append(esc(cover(m)))
                    .append("\" alt=\"").append(t).append("\"></a>\n<div class=\"story_item_right\"><h3 class=\"story_name\"><a href=\"")
                    .append(url).append("\">").append(t).append("</a></h3>\n<span>Author(s) : ")
                    .append(esc(String.join(", ", list(m, "authors").stream().map(Object::toString).toList())))
                    .append("</span>\n<span>Updated : ").append(esc(str(m, "updated"))).append("</span></div></div>\n");
        }
        b.append("</div>\n").append(pager(BASE + "search/story/" + text + "?page=", lastPage(hits.size())));
        return page("Search " + needle, b.toString());
    }

    private Reply mangaPage(String slug) {
        Map<String, Object> m = manga.get(slug);
        if (m == null) return Reply.notFound();
        String t = esc(str(m, "title"));
        String authors = list(m, "authors").stream().map(a -> "<a href=\"" + esc(BASE + "search/author/"
                + a.toString().toLowerCase(Locale.ROOT).replace(' ', '_')) + "\">" + esc(a.toString()) + "</a>").collect(Collectors.joining(", "));
        String genres = list(m, "genres").stream().map(g -> "<a href=\"" + esc(BASE + "manga_list?type=latest&category="
                + StandInServer.slug(g.toString()) + "&state=all&page=1") + "\">" + esc(g.toString()) + "</a>").collect(Collectors.joining(", "));
        StringBuilder b = new StringBuilder("<div class=\"manga-info-top\">\n<div class=\"manga-info-pic\"><img src=\"")
                .append(esc(cover(m))).append("\" alt=\"").append(t).append("\"></div>\n<ul class=\"manga-info-text\">\n<li><h1>")
                .append(t).append("</h1></li>\n<li>Author(s) : ").append(authors).append("</li>\n<li>Status : ")
                .append(esc(str(m, "status"))).append("</li>\n<li>Last updated : ").append(esc(str(m, "updated")))
                .append("</li>\n<li>View : ").append(num(m, "views")).append("</li>\n<li>Genres : ").append(genres)
                .append("</li>\n</ul>\n</div>\n<div id=\"noidungm\"><h2><p>").append(t).append(" summary:</p></h2>")
                .append(esc(str(m, "description"))).append("</div>\n<div class=\"chapter-list\">\n");
        for (long n = num(m, "chapters"); n >= 1; n--) {
            b.append("<div class=\"row\"><span><a href=\"").append(esc(chapterUrl(m, n))).append("\" title=\"").append(t)
                    .append(" Chapter ").append(n).append("\">Chapter ").append(n).append("</a></span></div>\n");
        }
        return page(str(m, "title"), b.append("</div>\n").toString());
    }

    /** chapter/<slug>/chapter_<n>: title, page images, prev/next links when they exist; sets ci_session. */
    private Reply chapter(String slug, String number) {
        Map<String, Object> m = manga.get(slug);
        long n;
        // Only whole numbers parse here, so a URL such as chapter_10.5, a form the real site uses
        // for extra chapters, gets a 404.
        try { n = Long.parseLong(number); } catch (NumberFormatException e) { return Reply.notFound(); }
        if (m == null || n < 1 || n > num(m, "chapters")) return Reply.notFound();
        String title = esc(str(m, "title") + " Chapter " + n);
        StringBuilder nav = new StringBuilder("<div class=\"btn-navigation-chap\">");
        if (n > 1) nav.append("<a class=\"back\" href=\"").append(esc(chapterUrl(m, n - 1))).append("\">PREV CHAPTER</a>");
        if (n < num(m, "chapters")) nav.append("<a class=\"next\" href=\"").append(esc(chapterUrl(m, n + 1))).append("\">NEXT CHAPTER</a>");
        nav.append("</div>\n");
        StringBuilder b = new StringBuilder("<div class=\"info-top-chapter\"><h2>").append(title).append("</h2></div>\n")
                .append(nav).append("<div class=\"container-chapter-reader\">\n");
        // Every chapter of a manga gets the same page count from its data, while chapters on the
        // real site vary in length.
        for (long p = 1; p <= num(m, "pages"); p++) {
            b.append("<img src=\"").append(esc(IMAGES + "pages/" + slug + "/chapter_" + n + "/" + p + ".png"))
                    .append("\" alt=\"").append(title).append(" page ").append(p).append("\">\n");
        }
        b.append("</div>\n").append(nav);
        Reply r = page(str(m, "title") + " Chapter " + n, b.toString());
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        return new Reply(200, r.type(), r.body(), Map.of("Set-Cookie", "ci_session=" + HexFormat.of().formatHex(id) + "; path=/; HttpOnly"));
    }

    private int lastPage(int count) { return Math.max(1, (count + pageSize - 1) / pageSize); }

    private static String pager(String link, int last) {
        return "<div class=\"panel_page_number\"><div class=\"group_page\"><a class=\"page_blue\" href=\"" + esc(link + 1)
                + "\">First(1)</a><a class=\"page_blue page_last\" href=\"" + esc(link + last) + "\">Last(" + last + ")</a></div></div>\n";
    }

    private static String cover(Map<String, Object> m) { return IMAGES + "covers/" + str(m, "slug") + ".png"; }

    private static String chapterUrl(Map<String, Object> m, long n) { return BASE + "chapter/" + str(m, "slug") + "/chapter_" + n; }

    private static Reply page(String title, String body) {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
