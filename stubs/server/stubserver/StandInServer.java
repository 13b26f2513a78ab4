// Stand-in written for this project: one small server that replaces, for tests and manual runs,
// the outside hosts the app talks to (JSON API, HTML site, review host, image hosts). It serves
// http on port 80 and https on port 443 and dispatches by the Host header.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads three JSON data files once per JVM and serves GET and HEAD on the loopback address. It
 * serves over http, and over https only when a PKCS12 keystore is readable, choosing the answering
 * site from the Host header with its port stripped. Sites and the default review value live in
 * static fields set by start(). The review override and the down switch are JVM system properties,
 * so copies of the class in other class loaders see the same settings. Other methods get 405, a
 * RuntimeException while routing becomes 500, and setDown(true) turns every request into a 503.
 */
public final class StandInServer {
    public static final String API_HOST = "api.comick.fun";
    public static final String HTML_HOST = "mangakakalot.com";
    public static final String REVIEW_HOST = "api.reviewhost.example";
    public static final List<String> IMAGE_HOSTS = List.of("meo.comick.pictures", "uploads.mangadex.org",
            "images.weserv.nl", "cdn.mangakakalot.example");
    /** JVM-wide (shared by every class loader) override of the review value. */
    static final String REVIEW_PROP = "stubs.review.value";
    static final String DOWN_PROP = "stubs.down";

    private static boolean running;
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static ApiSite api;
    private static HtmlSite html;
    private static int reviewDefault;

    /** An answer: status, content type, body and extra headers. */
    record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        static Reply of(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8), Map.of());
        }
        static Reply json(Object value) { return of(200, "application/json; charset=utf-8", Json.write(value)); }
        static Reply notFound() { return of(404, "text/plain; charset=utf-8", "Not Found\n"); }
    }

    private StandInServer() {}

    /**
     * Starts the server once per JVM. If a port is already bound (for instance by a copy of this
     * class in another class loader of the same JVM) the server is treated as running.
     */
    public static synchronized void start() {
        if (running) return;
        Path data = Path.of(System.getProperty("stubs.data", "stubs/data"));
        try {
            api = new ApiSite(Json.map(Json.parse(Files.readString(data.resolve("comick.json")))));
            html = new HtmlSite(Json.map(Json.parse(Files.readString(data.resolve("kakalot.json")))));
            reviewDefault = (int) Json.num(Json.map(Json.parse(Files.readString(data.resolve("review.json")))), "value");
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data not readable in " + data.toAbsolutePath(), e);
        }
        InetAddress loop = InetAddress.getLoopbackAddress();
        try {
            http = HttpServer.create(new InetSocketAddress(loop, Integer.getInteger("stubs.http.port", 80)), 64);
            Path ks = Path.of(System.getProperty("stubs.keystore", "target/stubs/stubs.p12"));
            if (Files.isReadable(ks)) {
                https = HttpsServer.create(new InetSocketAddress(loop, Integer.getInteger("stubs.https.port", 443)), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ks)));
            } else {
                System.err.println("[stand-in] keystore " + ks.toAbsolutePath() + " missing: https not served");
            }
        } catch (BindException e) {
            System.err.println("[stand-in] port already bound, treating the server as running: " + e.getMessage());
            if (http != null) http.stop(0);
            http = null;
            https = null;
            running = true;
            return;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        http.createContext("/", StandInServer::serve);
        http.setExecutor(pool);
        if (https != null) { https.createContext("/", StandInServer::serve); https.setExecutor(pool); }
        // The dispatcher threads inherit daemon status from the thread that starts the servers.
        Thread starter = new Thread(() -> { http.start(); if (https != null) https.start(); });
        starter.setDaemon(true);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        running = true;
    }

    /** Sets the value the review host answers, for every class loader of this JVM. */
    public static void setReviewValue(int value) { System.setProperty(REVIEW_PROP, Integer.toString(value)); }

    /** Restores the data-set review value and brings the hosts back up. */
    public static void reset() { System.clearProperty(REVIEW_PROP); System.clearProperty(DOWN_PROP); }

    /** While down, every host answers 503, as an unreachable source would fail the app's requests. */
    public static void setDown(boolean down) { System.setProperty(DOWN_PROP, Boolean.toString(down)); }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[stand-in] running; hosts: " + API_HOST + " " + HTML_HOST + " " + REVIEW_HOST + " " + IMAGE_HOSTS);
        new CountDownLatch(1).await();
    }

    private static SSLContext sslContext(Path ks) throws Exception {
        char[] pass = System.getProperty("stubs.storepass", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { store.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(HttpExchange ex) {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            Reply r;
            try {
                r = Boolean.getBoolean(DOWN_PROP) ? Reply.of(503, "text/plain; charset=utf-8", "Unavailable\n")
                        : method.equals("GET") || method.equals("HEAD")
                        ? route(host, uri.getPath(), uri.getRawQuery())
                        : Reply.of(405, "text/plain; charset=utf-8", "Method Not Allowed\n");
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = Reply.of(500, "text/plain; charset=utf-8", "Internal Server Error\n");
            }
            ex.getResponseHeaders().set("Content-Type", r.type());
            r.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            boolean noBody = method.equals("HEAD") || r.body().length == 0;
            ex.sendResponseHeaders(r.status(), noBody ? -1 : r.body().length);
            if (!noBody) ex.getResponseBody().write(r.body());
        } catch (IOException e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static Reply route(String host, String path, String rawQuery) {
        Map<String, List<String>> q = query(rawQuery);
        if (host.equals(API_HOST)) return api.handle(path, q);
        if (host.equals(HTML_HOST)) return html.handle(path, q);
        if (host.equals(REVIEW_HOST)) {
            // The review host answers only paths that start with /api/get and end with ReviewMode,
            // with an object holding one value. That value comes from the system property when it
            // parses as an integer, else from the data file.
            return path.startsWith("/api/get") && path.endsWith("ReviewMode")
                    ? Reply.json(Json.obj("value", Integer.getInteger(REVIEW_PROP, reviewDefault)))
                    : Reply.notFound();
        }
        if (IMAGE_HOSTS.contains(host)) {
            String key = host + path + (rawQuery == null ? "" : "?" + rawQuery);
            // Every image host answers any path with a generated 60 by 90 solid-colour PNG, where
            // the real image hosts serve stored pictures. The colour comes from a hash of host,
            // path and query, so the same address always gets the same picture.
            return new Reply(200, "image/png", png(60, 90, colour(key)), Map.of("Cache-Control", "max-age=3600"));
        }
        return Reply.notFound();
    }

    /** Splits a raw query into repeated parameters, skipping empty fragments such as "&&". */
    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    static String first(Map<String, List<String>> q, String k, String def) {
        List<String> v = q.get(k);
        return v == null || v.isEmpty() ? def : v.get(0);
    }

    static int intParam(Map<String, List<String>> q, String k, int def) {
        try { return Integer.parseInt(first(q, k, "").trim()); } catch (NumberFormatException e) { return def; }
    }

    /** Lower-case genre name with spaces as '-', e.g. "School Life" -> "school-life". */
    static String slug(String name) { return name.trim().toLowerCase(Locale.ROOT).replace(' ', '-'); }

    /** Orders two data values: numbers numerically, everything else as text. */
    static int cmp(Object a, Object b) {
        if (a instanceof Number x && b instanceof Number y) return Double.compare(x.doubleValue(), y.doubleValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** Returns the items of one page (1-based) of the given size. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (int) Math.min(all.size(), (long) (Math.max(page, 1) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** A solid colour derived from a hash of the image address. */
    static int colour(String key) {
        int h = key.hashCode();
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        return h & 0xFFFFFF;
    }

    /** Encodes a solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int y = 0, i = 0; y < h; y++) {
                raw[i++] = 0; // filter: none
                for (int x = 0; x < w; x++) {
                    raw[i++] = (byte) (rgb >> 16);
                    raw[i++] = (byte) (rgb >> 8);
                    raw[i++] = (byte) rgb;
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw); }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit, RGB, deflate, no filter, no interlace
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
