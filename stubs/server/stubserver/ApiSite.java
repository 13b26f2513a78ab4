// Stand-in written for this project: the JSON API host (api.comick.fun) computed from
// stubs/data/comick.json. Chapter hids are "<manga hid>-<lang>-<number>".
package stubserver;

import static stubserver.Json.list;
import static stubserver.Json.map;
import static stubserver.Json.num;
import static stubserver.Json.obj;
import static stubserver.Json.str;
import static stubserver.StandInServer.first;
import static stubserver.StandInServer.intParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import stubserver.StandInServer.Reply;

final class ApiSite {
    static final String IMAGES = "https://meo.comick.pictures/";
    private final List<Map<String, Object>> comics = new ArrayList<>();
    private final Map<String, Map<String, Object>> byKey = new HashMap<>();

    ApiSite(Map<String, Object> data) {
        for (Object o : list(data, "comics")) {
            Map<String, Object> c = map(o);
            comics.add(c);
            byKey.put(str(c, "slug"), c);
            byKey.put(str(c, "hid"), c);
        }
    }

    Reply handle(String path, Map<String, List<String>> q) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        if (p.length == 1 && p[0].equals("search")) return search(q);
        if (p.length == 1 && p[0].equals("search_title")) return searchTitle(q);
        if (p.length == 2 && p[0].equals("comic")) return comic(p[1]);
        if (p.length == 3 && p[0].equals("comic") && p[2].equals("chapters")) return chapters(p[1], q);
        if (p.length == 2 && p[0].equals("chapter")) return chapter(p[1]);
        return notFound();
    }

    private static Reply notFound() {
        return Reply.of(404, "application/json; charset=utf-8", "{\"statusCode\":404,\"message\":\"Not Found\"}");
    }

    /** search?page&limit&sort=follow|view|rating|uploaded&genres=slug...: all given genres, sorted descending. */
    private Reply search(Map<String, List<String>> q) {
        List<String> wanted = q.getOrDefault("genres", List.of()).stream().map(StandInServer::slug).toList();
        List<Map<String, Object>> hits = new ArrayList<>(comics);
        hits.removeIf(c -> !genreSlugs(c).containsAll(wanted));
        String key = switch (first(q, "sort", "")) {
            case "follow" -> "follows";
            case "view" -> "views";
            case "rating" -> "rating";
            case "uploaded" -> "uploaded";
            default -> null;
        };
        if (key != null) hits.sort((a, b) -> StandInServer.cmp(b.get(key), a.get(key)));
        return Reply.json(paged(hits, q).stream().map(this::summary).toList());
    }

    /** search_title?q=text: titles containing the text ('_' read as space), ignoring case. */
    private Reply searchTitle(Map<String, List<String>> q) {
        String needle = first(q, "q", "").replace('_', ' ').trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> hits = comics.stream()
                .filter(c -> str(c, "title").toLowerCase(Locale.ROOT).contains(needle)).toList();
        return Reply.json(paged(hits, q).stream().map(this::summary).toList());
    }

    private Reply comic(String key) {
        Map<String, Object> c = byKey.get(key);
        if (c == null) return notFound();
        Map<String, Object> comic = summary(c);
        comic.put("desc", str(c, "desc"));
        comic.put("status", str(c, "status"));
        comic.put("authors", list(c, "authors").stream().map(a -> obj("name", a, "slug", StandInServer.slug(a.toString()))).toList());
        comic.put("genres", list(c, "genres").stream().map(g -> obj("name", g, "slug", StandInServer.slug(g.toString()))).toList());
        comic.put("langs", new ArrayList<>(map(c.get("chapters")).keySet()));
        return Reply.json(obj("comic", comic));
    }

    /** comic/{hid}/chapters?lang&page&limit: newest first, with "total" for the language. */
    private Reply chapters(String key, Map<String, List<String>> q) {
        Map<String, Object> c = byKey.get(key);
        if (c == null) return notFound();
        String lang = first(q, "lang", null);
        List<Object[]> all = new ArrayList<>();
        map(c.get("chapters")).forEach((l, n) -> {
            // Chapters here run without gaps from the stored count down to 1, one entry per
            // number, while the real API can list decimal numbers, gaps and several uploads of one
            // chapter.
            if (lang == null || lang.equals(l)) for (long k = ((Number) n).longValue(); k >= 1; k--) all.add(new Object[]{l, k});
        });
        all.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        List<Object> out = paged(all, q).stream().map(a -> (Object) chapterInfo(c, (String) a[0], (Long) a[1])).toList();
        return Reply.json(obj("chapters", out, "total", all.size()));
    }

    /** chapter/{hid}: images, seoTitle, and next/prev within the same manga and language. */
    private Reply chapter(String hid) {
        int a = hid.lastIndexOf('-'), b = a < 0 ? -1 : hid.lastIndexOf('-', a - 1);
        if (b <= 0) return notFound();
        Map<String, Object> c = byKey.get(hid.substring(0, b));
        String lang = hid.substring(b + 1, a);
        long n;
        try { n = Long.parseLong(hid.substring(a + 1)); } catch (NumberFormatException e) { return notFound(); }
        long count = c == null ? 0 : count(c, lang);
        if (n < 1 || n > count || !hid.equals(chapterHid(c, lang, n))) return notFound();
        Map<String, Object> ch = chapterInfo(c, lang, n);
        List<Object> images = new ArrayList<>();
        // Every page gets the same 60 by 90 size and a URL built from the hid and page number, and
        // every chapter of a manga has the same page count, while the real host reports each
        // image's own size.
        for (long p = 1; p <= num(c, "pages"); p++) images.add(obj("url", IMAGES + "pages/" + hid + "/" + p + ".png", "w", 60, "h", 90));
        ch.put("images", images);
        Map<String, Object> out = obj("chapter", ch, "seoTitle", str(c, "title") + " Chapter " + n);
        if (n < count) out.put("next", obj("hid", chapterHid(c, lang, n + 1), "chap", Long.toString(n + 1)));
        if (n > 1) out.put("prev", obj("hid", chapterHid(c, lang, n - 1), "chap", Long.toString(n - 1)));
        return Reply.json(out);
    }

    private static <T> List<T> paged(List<T> all, Map<String, List<String>> q) {
        return StandInServer.page(all, intParam(q, "page", 1), Math.max(1, Math.min(300, intParam(q, "limit", 100))));
    }

    private static List<String> genreSlugs(Map<String, Object> c) {
        return list(c, "genres").stream().map(g -> StandInServer.slug(g.toString())).toList();
    }

    private static long count(Map<String, Object> c, String lang) {
        Object n = map(c.get("chapters")).get(lang);
        return n == null ? 0 : ((Number) n).longValue();
    }

    private static String chapterHid(Map<String, Object> c, String lang, long n) { return str(c, "hid") + "-" + lang + "-" + n; }

    /** The fields a listing shows, with the cover as coverURL or as md_covers[0].b2key. */
    private Map<String, Object> summary(Map<String, Object> c) {
        Map<String, Object> m = obj("id", c.get("id"), "hid", str(c, "hid"), "slug", str(c, "slug"), "title", str(c, "title"));
        if (c.containsKey("coverURL")) m.put("coverURL", str(c, "coverURL"));
        else m.put("md_covers", List.of(obj("w", 60, "h", 90, "b2key", str(c, "b2key"))));
        m.put("follow_count", c.get("follows"));
        m.put("view_count", c.get("views"));
        m.put("rating", c.get("rating"));
        m.put("uploaded_at", c.get("uploaded"));
        m.put("genres", genreSlugs(c));
        return m;
    }

    /** One chapter entry; "title" cycles through chapterTitles (null if none), "vol" from volumeSize (null if 0). */
    private static Map<String, Object> chapterInfo(Map<String, Object> c, String lang, long n) {
        List<Object> titles = list(c, "chapterTitles");
        long vs = num(c, "volumeSize");
        return obj("hid", chapterHid(c, lang, n), "chap", Long.toString(n),
                "title", titles.isEmpty() ? null : titles.get((int) ((n - 1) % titles.size())),
                "vol", vs <= 0 ? null : Long.toString((n - 1) / vs + 1), "lang", lang);
    }
}
