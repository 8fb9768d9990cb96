/*
 * Serves an in-memory imitation of the app's backend on the JDK HttpServer. start() loads the seed
 * and builds a Backend once, keeping it across stop and start; it renders a PNG for each seed
 * image name and runs on a four-thread daemon pool. handle() routes each request by path to api(),
 * the image map, the update package, Backend.files or page(). api() merges query, JSON, form or
 * multipart fields into one JsonObject, passes it to Backend.call, and answers HTTP 200 with a
 * code/msg/data envelope, where a null result means an unknown route. reset() swaps in a fresh
 * Backend from the seed while the server keeps running.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend: the JDK's HTTP server with Gson, state in memory.
 *
 * <p>Routes: {@code POST /api/v1|v2|v3/<name>} (also under {@code /phpcopychange/public/index.php/api/...}),
 * answered with {@code {"code": "200", "msg": "...", "data": ...}}; failures carry another code and a
 * readable message. {@code /admin/<action>} for what a merchant or admin does; {@code GET /images/<name>.png}
 * placeholder pictures; {@code GET /files/...} uploaded avatars and the update package;
 * {@code GET /pages/<name>.html} small web pages.
 *
 * <p>Settings (system properties): {@code standin.port} (main only, default 8089), {@code standin.host}
 * (bind address, default 127.0.0.1), {@code standin.data} (seed folder, default stubs/server/data),
 * {@code standin.newVersion} / {@code standin.versionMust} / {@code standin.versionDesc} (getVersion),
 * {@code standin.quiet} (no request log).
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile Backend backend;
    private static int port;
    private static final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StandInServer() {
    }

    public static void main(String[] args) {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
        start(p);
        log("press Ctrl-C to stop");
    }

    /**
     * Starts the server on 127.0.0.1 (or standin.host); no-op if running. The state comes from the seed at the
     * first start and is kept across a stop and a start, as a server's data outlives a restart ({@link #reset()}
     * reloads the seed).
     */
    public static synchronized void start(int p) {
        if (server != null) {
            if (p == port) return;
            stop();
        }
        try {
            Seed seed = Seed.load();
            Backend b = backend != null ? backend : new Backend(seed);
            synchronized (images) {
                images.clear();
                int i = 0;
                for (String name : seed.imageNames) images.put(name, placeholder(name, i++));
            }
            HttpServer s = HttpServer.create(new InetSocketAddress(System.getProperty("standin.host", "127.0.0.1"), p), 50);
            ExecutorService ex = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-http");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(ex);
            s.createContext("/", StandInServer::handle);
            s.start();
            server = s;
            executor = ex;
            backend = b;
            port = p;
            log("listening on http://" + System.getProperty("standin.host", "127.0.0.1") + ":" + p + "/ with "
                    + seed.shops.size() + " shops, " + seed.goodById.size() + " goods, " + seed.users.size() + " seed user(s)");
        } catch (java.net.BindException e) {
            if (!alreadyServing(p)) throw new IllegalStateException("stand-in: port " + p + " is taken", e);
            log("a stand-in already answers on port " + p + " (another class loader); using it");
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot listen on port " + p, e);
        }
    }

    /** True when a stand-in (for example one loaded by another class loader) answers on the port. */
    private static boolean alreadyServing(int p) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://127.0.0.1:" + p + "/").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8).startsWith("stand-in backend");
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized void start() {
        start(DEFAULT_PORT);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            log("stopped");
        }
    }

    /** Forgets all state and reloads the seed, keeping the server running. */
    public static void reset() {
        backend = new Backend(Seed.load());
        log("state reset from the seed");
    }

    public static boolean isRunning() {
        return server != null;
    }

    /** The newest SMS code sent to this mobile number for msg_type 1 register, 2 password, 3 bind (or null). */
    public static String lastSmsCode(String mobile, int msgType) {
        Backend b = backend;
        return b == null ? null : b.smsCode(mobile, msgType);
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host) + "/";
            if (path.startsWith("/phpcopychange/public/index.php/")) path = path.substring("/phpcopychange/public/index.php".length());
            if (path.startsWith("/api/") || path.startsWith("/admin/")) {
                api(ex, path, base);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                byte[] png;
                synchronized (images) {
                    png = images.get(path.substring(8, path.length() - 4));
                }
                send(ex, png == null ? 404 : 200, png == null ? "text/plain" : "image/png", png == null ? bytes("no such image") : png);
            } else if (path.startsWith("/files/app-") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(11, path.length() - 4)));
            } else if (path.startsWith("/files/")) {
                Backend.Blob f;
                synchronized (backend) {
                    f = backend.files.get(path.substring(1));
                }
                if (f == null) send(ex, 404, "text/plain", bytes("no such file"));
                else send(ex, 200, f.contentType, f.data);
            } else if (path.startsWith("/pages/")) {
                page(ex, path, base);
            } else {
                send(ex, path.equals("/") ? 200 : 404, "text/plain; charset=utf-8",
                        bytes("stand-in backend: POST /api/v1|v2|v3/<name>, /admin/<action>, GET /images/<name>.png\n"));
            }
        } catch (Throwable t) {
            log("internal error: " + t);
            t.printStackTrace();
            try {
                send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(envelope("500", "Server error: " + t, null))));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String path, String base) throws IOException {
        String route = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
        if (route.endsWith("/") && route.length() > 4) route = route.substring(0, route.length() - 1);
        if (route.equals("v1")) route = "v1/";
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject body = new JsonObject();
        Map<String, Backend.Upload> files = new LinkedHashMap<String, Backend.Upload>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, body);
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        Map<String, Object> env;
        try {
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                multipart(raw, type, body, files);
            } else if (text.startsWith("{")) {
                JsonElement e = new JsonParser().parse(text);
                for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) body.add(kv.getKey(), kv.getValue());
            } else if (!text.isEmpty()) {
                form(text, body);
            }
            Backend.Req r = new Backend.Req(body, files, base);
            if (route.equals("admin/reset")) reset();
            Backend b = backend;
            Object data = route.equals("admin/reset") ? b.call("admin/users", r) : b.call(route, r);
            if (data == null) {
                env = envelope(Backend.NOT_FOUND, "Unknown route " + path, null);
            } else {
                env = envelope(Backend.OK, r.t("success", "成功"), data);
            }
        } catch (Backend.ApiError e) {
            env = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            env = envelope(Backend.FAIL, "Bad request: " + e.getMessage(), null);
        }
        if (!Boolean.getBoolean("standin.quiet")) {
            log(ex.getRequestMethod() + " " + path + " -> " + env.get("code")
                    + (Backend.OK.equals(env.get("code")) ? "" : " " + env.get("msg")));
        }
        send(ex, 200, "application/json; charset=utf-8", bytes(GSON.toJson(env)));
    }

    private static Map<String, Object> envelope(String code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static void form(String text, JsonObject into) {
        try {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.addProperty(k, v);
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** multipart/form-data: text parts go into the body, file parts (with a filename) into files. */
    private static void multipart(byte[] raw, String type, JsonObject body, Map<String, Backend.Upload> files) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) throw new IllegalArgumentException("multipart without boundary");
        String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(raw, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int split = part.indexOf("\r\n\r\n");
            String headers = split < 0 ? part : part.substring(0, split);
            String content = split < 0 ? "" : part.substring(split + 4);
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (name != null) {
                if (filename != null) {
                    Backend.Upload u = new Backend.Upload();
                    u.filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    u.data = content.getBytes(StandardCharsets.ISO_8859_1);
                    String ct = null;
                    for (String h : headers.split("\r\n")) {
                        if (h.toLowerCase().startsWith("content-type:")) ct = h.substring(13).trim();
                    }
                    u.contentType = ct == null ? "application/octet-stream" : ct;
                    files.put(name, u);
                } else {
                    body.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        for (String h : headers.split("\r\n")) {
            if (!h.toLowerCase().startsWith("content-disposition:")) continue;
            for (String piece : h.split(";")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static void page(HttpExchange ex, String path, String base) throws IOException {
        String html;
        // The Pay button posts straight to admin/pay for the order and then calls
        // jsInterface.onSuccess, so no payment takes place. The order id is cut down to digits
        // before it goes into the script, and it falls back to 0 when the query does not start
        // with order_id=.
        if (path.startsWith("/pages/pipay")) {
            String q = ex.getRequestURI().getQuery();
            String id = q != null && q.startsWith("order_id=") ? q.substring(9).replaceAll("[^0-9]", "") : "0";
            html = "<html><body><h3>Stand-in payment page</h3><p>Order " + id + "</p>"
                    + "<button onclick=\"var x=new XMLHttpRequest();x.open('POST','" + base + "admin/pay?order_id=" + id
                    + "',false);x.send();window.jsInterface.onSuccess('" + id + "')\">Pay</button> "
                    + "<button onclick=\"window.jsInterface.onCancel('" + id + "')\">Cancel</button></body></html>";
        } else {
            html = "<html><body><h3>Free delivery week</h3><p>All orders in Phnom Penh are delivered free this week.</p>"
                    + "<p>(A page of the stand-in backend.)</p></body></html>";
        }
        send(ex, 200, "text/html; charset=utf-8", bytes(html));
    }

    /**
     * The update package is a zip that holds only a README, so it cannot be installed. Only its
     * download path and content type look like a real package.
     */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(bytes("Update package " + version + " served by the stand-in backend (not an installable APK).\n"));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    // ------------------------------------------------------------------ placeholder PNGs

    private static final int[] PALETTE = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00897B, 0x1E88E5, 0x5E35B1, 0xD81B60};

    /** A solid shape (circle, square, triangle or diamond) on a pale background; banners are wide. */
    static byte[] placeholder(String name, int index) {
        boolean wide = name.startsWith("banner") || name.contains("_env_");
        int w = wide ? 360 : 160, h = wide ? 160 : 160;
        int color = PALETTE[(name.hashCode() & 0x7fffffff) % PALETTE.length];
        return png(w, h, index % 4, color);
    }

    static byte[] png(int w, int h, int shape, int rgb) {
        int bg = mix(rgb, 0xFFFFFF, 0.82);
        double cx = w / 2.0, cy = h / 2.0, r = Math.min(w, h) * 0.36;
        byte[] rawImg = new byte[h * (1 + 3 * w)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            rawImg[k++] = 0;
            for (int x = 0; x < w; x++) {
                double dx = x + 0.5 - cx, dy = y + 0.5 - cy;
                boolean in;
                switch (shape) {
                    case 0: in = dx * dx + dy * dy <= r * r; break;
                    case 1: in = Math.abs(dx) <= r && Math.abs(dy) <= r; break;
                    case 2: in = dy >= -r && dy <= r && Math.abs(dx) <= (dy + r) * 0.577; break;
                    default: in = Math.abs(dx) + Math.abs(dy) <= r; break;
                }
                int c = in ? rgb : bg;
                rawImg[k++] = (byte) (c >> 16);
                rawImg[k++] = (byte) (c >> 8);
                rawImg[k++] = (byte) c;
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(rawImg);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        put32(ihdr, 0, w);
        put32(ihdr, 4, h);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static int mix(int a, int b, double t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static void put32(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        put32(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        put32(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }
}
