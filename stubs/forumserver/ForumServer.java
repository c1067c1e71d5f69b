// Stands in for the forum backend's mobile API: a small working replacement server on loopback
// (JDK com.sun.net.httpserver only), keeping its state in memory.
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The forum backend on 127.0.0.1. All API calls go to /api/mobile/index.php?module=NAME[&action=..|&op=..]
 * (see app.net.ApiUrls); the dispatch table is in {@link AccountApi}, {@link ThreadApi} and {@link ShopApi}.
 *
 * Every JSON reply is ASCII-only (non-ASCII as \\u escapes, so GBK and UTF-8 readers agree) and has the
 * envelope {"Variables":{member_uid, member_username, groupid, formhash, cookiepre, saltkey, permission,
 * maxattachnum, todayattachs, ...data}, "Message":{messageval, messagestr}, "status":"ok"|code, "msg":text}.
 * "status" and "msg" at the root are what the app's JsonParser2 status/message getters read.
 */
public class ForumServer {
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    final Store store = new Store();
    final String guestFormhash = Store.token(8);
    private final Map<String, Handler> handlers = new HashMap<>();

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    public ForumServer(int port) {
        this.requestedPort = port;
        store.seed();
        AccountApi.register(this);
        ThreadApi.register(this);
        ShopApi.register(this);
    }

    void on(String key, Handler h) {
        handlers.put(key, h);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** For tests: marks an order paid (as the payment provider's notification would). */
    public boolean markOrderPaid(String orderid) {
        synchronized (store) {
            return ShopApi.markPaid(this, orderid);
        }
    }

    /** For tests: the last SMS code sent to a mobile number (no SMS leaves this machine), or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.smsCodes.get(mobile);
        }
    }

    /** For tests: a new account (as a registration makes it), so a test may change it freely; returns its uid. */
    public int addUser(String username, String password, String email, String mobile) {
        synchronized (store) {
            return store.addUser(username, password, email, mobile).uid;
        }
    }

    /** For tests: the reports received, oldest first, each as "type rid=.. tid=.. uid=.. by=username: message". */
    public List<String> reports() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Report r : store.reports) {
                Store.User by = store.users.get(r.uid);
                out.add(r.type + " rid=" + r.rid + " tid=" + r.tid + " uid=" + r.touid + " by=" + (by == null ? "" : by.username)
                        + ": " + r.message);
            }
            return out;
        }
    }

    /** For tests: the text of a captcha image. */
    public String captchaText(String randomStr) {
        synchronized (store) {
            return store.captchas.get(randomStr);
        }
    }

    /**
     * For tests: another user's app at work. The API request (the query after index.php?, then form
     * name/value pairs) is handled as if that user, signed in, had sent it; returns the JSON reply.
     */
    public String actAs(String username, String query, String... form) throws Exception {
        synchronized (store) {
            Req r = new Req();
            r.method = "POST";
            r.path = "/api/mobile/index.php";
            Req.parseForm(query, r.query);
            for (int i = 0; i + 1 < form.length; i += 2) {
                r.form.computeIfAbsent(form[i], x -> new ArrayList<>()).add(form[i + 1]);
            }
            r.user = store.userByName(username);
            for (Store.Session s : store.sessions.values()) if (s.uid == r.user.uid) r.session = s;
            if (r.session == null) r.session = store.newSession(r.user);
            return new String(dispatch(r).body, StandardCharsets.UTF_8);
        }
    }

    /** For tests: the site posts an announcement (as its admin panel would); returns its id. */
    public int announce(String subject, String message) {
        synchronized (store) {
            Store.Announcement a = new Store.Announcement();
            for (Store.Announcement o : store.announcements) a.id = Math.max(a.id, o.id);
            a.id++;
            a.subject = subject;
            a.message = message;
            a.dateline = Store.now();
            store.announcements.add(a);
            return a.id;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8780;
        ForumServer s = new ForumServer(port);
        s.start();
        System.out.println(s.baseUrl());
    }

    // ---- request handling

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = Req.parse(ex);
            synchronized (store) {
                r.session = findSession(r);
                r.user = r.session == null ? null : store.users.get(r.session.uid);
                resp = dispatch(r);
            }
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
        } catch (Exception e) {
            resp = Resp.json(Json.o("status", "-1", "msg", "server error: " + e,
                    "Message", Json.o("messageval", "server_error", "messagestr", String.valueOf(e))));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        byte[] body = resp.body;
        ex.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    private Resp dispatch(Req r) throws Exception {
        String path = r.path;
        Handler h = null;
        if (path.endsWith("/api/mobile/index.php")) {
            String module = r.q("module");
            h = handlers.get(module + ":" + r.q("action"));
            if (h == null) h = handlers.get(module + ":" + r.q("op"));
            if (h == null) h = handlers.get(module + ":" + r.q("type"));
            if (h == null) h = handlers.get(module);
        } else {
            h = handlers.get("path:" + path);
            if (h == null && path.startsWith("/data/")) h = handlers.get("path:" + path.substring(0, path.indexOf('/', 6) + 1));
        }
        if (h == null) {
            return new Resp(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
        Object out = h.handle(r);
        if (out instanceof Resp) return (Resp) out;
        if (out instanceof String) return Resp.text((String) out);
        return Resp.json(out);
    }

    private Store.Session findSession(Req r) {
        for (Map<String, String> cookies : List.of(r.cookies, r.formCookies())) {
            for (String name : new String[]{Store.COOKIE_PRE + "auth", Store.COOKIE_PRE + "saltkey", "auth", "saltkey"}) {
                Store.Session s = store.sessions.get(cookies.getOrDefault(name, ""));
                if (s != null && store.users.containsKey(s.uid)) return s;
            }
        }
        return null;
    }

    // ---- reply helpers

    String formhash(Req r) {
        return r.session == null ? guestFormhash : r.session.formhash;
    }

    /** The common Variables of every reply, for the requesting session. */
    Map<String, Object> vars(Req r) {
        Store.User u = r.user;
        int today = 0;
        long dayStart = Store.now() - Store.now() % 86400;
        if (u != null) for (Store.Upload up : store.uploads.values()) if (up.uid == u.uid && up.dateline >= dayStart) today++;
        return Json.o(
                "cookiepre", Store.COOKIE_PRE,
                "auth", r.session == null ? "" : r.session.auth,
                "saltkey", r.session == null ? "" : r.session.saltkey,
                "member_uid", u == null ? "0" : String.valueOf(u.uid),
                "member_username", u == null ? "" : u.username,
                "member_avatar", u == null ? "" : avatar(u),
                "groupid", u == null ? "7" : String.valueOf(u.groupid),
                "formhash", formhash(r),
                "permission", Json.o("cannotpost", u == null ? 1 : 0, "cannotpm", u == null ? 1 : 0,
                        "cannoterrmsg", u == null ? "请先登录" : ""),
                "maxattachnum", 9,
                "todayattachs", today);
    }

    /** A reply: Variables (common + data), Message, and the root status/msg. */
    Map<String, Object> reply(Req r, Map<String, Object> data, String messageval, String messagestr, String status) {
        Map<String, Object> v = vars(r);
        if (data != null) v.putAll(data);
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("Variables", v);
        root.put("Message", Json.o("messageval", messageval == null ? "" : messageval,
                "messagestr", messagestr == null ? "" : messagestr));
        root.put("status", status);
        root.put("msg", messagestr == null ? "" : messagestr);
        return root;
    }

    Map<String, Object> ok(Req r, Map<String, Object> data) {
        return reply(r, data, "success", "", "ok");
    }

    Map<String, Object> fail(Req r, String messageval, String messagestr) {
        return reply(r, null, messageval, messagestr, messageval);
    }

    Map<String, Object> needLogin(Req r) {
        return reply(r, null, "needLogin", "请先登录", "-1");
    }

    String avatar(Store.User u) {
        if (u.avatarAid > 0 && store.uploads.containsKey(u.avatarAid)) return store.uploads.get(u.avatarAid).url;
        return "";
    }

    String attachUrl(int aid) {
        Store.Upload up = store.uploads.get(aid);
        return up == null ? "" : up.url;
    }

    // ---- HTTP primitives

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(Object o) {
            return new Resp(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.US_ASCII));
        }

        static Resp text(String s) {
            return new Resp(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String s) {
            return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One uploaded file of a multipart request. */
    static final class FilePart {
        String name, filename, contentType;
        byte[] data;
    }

    /** A parsed request: query and form parameters (form first), cookies, uploaded files. */
    static final class Req {
        String method, path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, String> cookies = new LinkedHashMap<>();
        final List<FilePart> files = new ArrayList<>();
        final List<String> setCookies = new ArrayList<>();
        Store.Session session;
        Store.User user;

        /** A parameter: the form's value, else the query's; "" when missing. */
        String p(String k) {
            String v = first(form, k);
            if (v == null || v.isEmpty()) {
                String qv = first(query, k);
                if (qv != null) v = qv;
            }
            return v == null ? "" : v;
        }

        String q(String k) {
            String v = first(query, k);
            return v == null ? "" : v;
        }

        int i(String k) {
            return toInt(p(k), 0);
        }

        int page() {
            return Math.max(1, toInt(p("page"), 1));
        }

        /** All values of k, k[] and k[anything]. */
        List<String> all(String k) {
            List<String> out = new ArrayList<>();
            for (Map<String, List<String>> m : List.of(form, query)) {
                for (Map.Entry<String, List<String>> e : m.entrySet()) {
                    String key = e.getKey();
                    if (key.equals(k) || key.startsWith(k + "[")) out.addAll(e.getValue());
                }
            }
            return out;
        }

        /** The bracket keys of k[key]=..., e.g. the aids of attachnew[12]. */
        Map<String, String> bracketed(String k) {
            Map<String, String> out = new LinkedHashMap<>();
            for (Map<String, List<String>> m : List.of(query, form)) {
                for (Map.Entry<String, List<String>> e : m.entrySet()) {
                    String key = e.getKey();
                    if (key.startsWith(k + "[")) {
                        int end = key.indexOf(']', k.length() + 1);
                        if (end > 0) out.put(key.substring(k.length() + 1, end), e.getValue().isEmpty() ? "" : e.getValue().get(0));
                    }
                }
            }
            return out;
        }

        Map<String, String> formCookies() {
            Map<String, String> m = new LinkedHashMap<>();
            parseCookies(first(form, "Cookie"), m);
            return m;
        }

        FilePart file(String... names) {
            for (String n : names) for (FilePart f : files) if (f.name.equals(n)) return f;
            return null;
        }

        List<FilePart> filesNamed(String prefix) {
            List<FilePart> out = new ArrayList<>();
            for (FilePart f : files) if (f.name.startsWith(prefix)) out.add(f);
            return out;
        }

        private static String first(Map<String, List<String>> m, String k) {
            List<String> l = m.get(k);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        static Req parse(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            int amp = raw.indexOf('&');
            if (amp >= 0) {
                query = raw.substring(amp + 1) + (query == null ? "" : "&" + query);
                raw = raw.substring(0, amp);
            }
            r.path = URLDecoder.decode(raw, StandardCharsets.UTF_8);
            parseForm(query, r.query);
            parseCookies(ex.getRequestHeaders().getFirst("Cookie"), r.cookies);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, ct, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), r.form);
            }
            return r;
        }

        static void parseForm(String s, Map<String, List<String>> into) {
            if (s == null) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.computeIfAbsent(decode(k), x -> new ArrayList<>()).add(decode(v));
            }
        }

        private static String decode(String s) {
            try {
                byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
                return URLDecoder.decode(new String(bytes, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        static void parseCookies(String header, Map<String, String> into) {
            if (header == null) return;
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) into.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }

        /** Multipart, lenient: the closing "--" may be missing. */
        private static void parseMultipart(byte[] body, String ct, Req r) {
            int bi = ct.indexOf("boundary=");
            if (bi < 0) return;
            String boundary = ct.substring(bi + 9).trim();
            int semi = boundary.indexOf(';');
            if (semi >= 0) boundary = boundary.substring(0, semi);
            if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
                int next = indexOf(body, delim, start);
                int end = next < 0 ? body.length : next;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > end) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataStart = headEnd + 4;
                int dataEnd = end;
                if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
                if (next < 0 && dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
                byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                String name = headerParam(head, "name");
                String filename = headerParam(head, "filename");
                if (name != null) {
                    if (filename != null) {
                        FilePart f = new FilePart();
                        f.name = name;
                        f.filename = filename;
                        f.data = data;
                        for (String line : head.split("\r\n")) {
                            if (line.toLowerCase().startsWith("content-type:")) f.contentType = line.substring(13).trim();
                        }
                        r.files.add(f);
                    } else {
                        r.form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerParam(String head, String key) {
            for (String part : head.split("[;\r\n]")) {
                part = part.trim();
                if (part.startsWith(key + "=")) {
                    String v = part.substring(key.length() + 1);
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** The image as PNG bytes. */
    static byte[] png(java.awt.image.BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The items of one page (20 per page unless given). */
    static <T> List<T> page(List<T> all, int page, int perpage) {
        int from = Math.min(all.size(), (Math.max(1, page) - 1) * perpage);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + perpage)));
    }
}
