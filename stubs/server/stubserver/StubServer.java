/*
 * Stand-in for the app's servers (search.example, api.app.example, api.vendor.example, push.app.example and the
 * hosts of the other api classes): a small working replacement in plain JDK Java, not the makers' servers.
 * One HttpsServer on <stub.address>:<stub.port> (default 127.0.0.1:443) answers every path the app calls, keeps
 * what the app sends in memory (per user_id / token / uuid) and serves catalogue content from data.json beside it.
 * Settings (system properties): stub.address, stub.port, stub.keystore, stub.storepass, stub.data, stub.secret.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Gson G = new Gson();
    static final SecureRandom RND = new SecureRandom();
    static final Map<String, Route> ROUTES = new HashMap<>();
    /** Keys the app's signed calls may hold null (signed as "null", not sent). */
    static final String[] NULLABLE = ("uuid vid token user_id title contentid typeid scene page custom_url from_spread research mobile code type "
            + "search_time filter_date res_url id word first_menu content quote idea is_public time query path text search keshi is_answer labels "
            + "description answer name job_type certify_flg ntesToken ntesAccessToken").split(" ");
    static JsonObject DATA;
    static HttpsServer server;
    static int seq = 100;

    /** A route: answers JSON, or a web page when it returns a String. */
    interface Route { Object answer(Request q) throws Exception; }

    /** A refusal: err_msg/result_code for the user centre, info/code for the search API. */
    static class Fail extends Exception {
        final String code;
        Fail(String msg, String code) { super(msg); this.code = code; }
    }

    /** One request: query, form or multipart values (repeated keys kept), uploaded files. */
    static class Request {
        String host, path, auth;
        final Map<String, List<String>> p = new LinkedHashMap<>();
        final Map<String, List<byte[]>> files = new LinkedHashMap<>();
        String s(String k) { List<String> v = p.get(k); return v == null || v.isEmpty() ? "" : v.get(0); }
        int i(String k, int d) { try { return Integer.parseInt(s(k).trim()); } catch (Exception e) { return d; } }
        long l(String k) { try { return Long.parseLong(s(k).trim()); } catch (Exception e) { return 0; } }
        /** Who the search API request speaks for: its user_id, else its device uuid. */
        String who() { return l("user_id") > 0 ? "u" + l("user_id") : "d" + s("uuid"); }
    }

    // ---- state ----
    static final Map<String, List<JsonObject>> lists = new HashMap<>();          // who/kind -> items
    static final Map<Long, JsonObject> users = new LinkedHashMap<>();           // user_id -> profile
    static final Map<String, Long> tokens = new HashMap<>(), mobiles = new HashMap<>(), binds = new HashMap<>();
    static final Map<Long, String> passwords = new HashMap<>();
    static final Map<String, String[]> codes = new HashMap<>();                  // mobile/email -> {code, expiry}
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final Map<String, Integer> searchCounts = new HashMap<>();
    static final Set<String> marks = new HashSet<>();                            // follows, collects, agrees, tasks
    static final List<Question> questions = new ArrayList<>();
    static final Map<String, List<String>> sectionMap = new HashMap<>();             // who -> home section keys

    static class Question { int id, userId; String title, description, labels, keshi, created, owner; List<Answer> answers = new ArrayList<>(); }
    static class Answer { int id, userId, seedZan; String text, created, owner; Question q; JsonArray images = new JsonArray(); }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stub] listening on " + System.getProperty("stub.address", "127.0.0.1") + ":" + System.getProperty("stub.port", "443"));
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM (later calls do nothing). */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        DATA = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        seed();
        char[] pass = System.getProperty("stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress addr = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(addr, Integer.getInteger("stub.port", 443)), 50);
        } catch (java.net.BindException e) {
            throw new java.net.BindException(addr + " port " + Integer.getInteger("stub.port", 443) + " is taken: run with another -Dstub.address");
        }
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub"); t.setDaemon(true); return t; }));
        s.start();
        server = s;
    }

    /** What the server keeps of one kind for one owner ("all" for device-wide records), as JSON text (for tests). */
    public static synchronized String recorded(String who, String kind) { return list(who, kind).toString(); }

    /** The code last sent to a mobile number or email, as the log shows it (for tests that log in). */
    public static synchronized String codeFor(String target) { String[] c = codes.get(target); return c == null ? null : c[0]; }

    // ---- http ----
    static void handle(HttpExchange x) {
        try {
            Request q = new Request();
            q.path = x.getRequestURI().getRawPath();
            q.host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            q.auth = x.getRequestHeaders().getFirst("Authorization");
            form(x.getRequestURI().getRawQuery(), q);
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct, q);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), q);
            // -Dstub.fail/<path>=true (a test may set it for a while): that path answers HTTP 500
            if (Boolean.getBoolean("stub.fail" + q.path)) { reply(x, 500, "text/plain", new byte[0]); return; }
            byte[] file;
            synchronized (StubServer.class) { file = uploads.get(q.path); }
            if (file != null) { reply(x, 200, "application/octet-stream", file); return; }
            synchronized (StubServer.class) { file = q.path.startsWith("/api/mini/board/") ? board(q.path.substring(16)) : null; }
            if (file != null) { reply(x, 200, "image/png", file); return; }
            boolean search = q.host.startsWith("search.");
            Route h = ROUTES.get(q.path);
            Object r;
            if (h == null) {
                System.out.println("[stub] no route " + q.host + q.path);
                reply(x, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                if (q.auth != null && !signOk(q)) throw new Fail("签名验证失败", search ? "401" : "40003");
                synchronized (StubServer.class) { r = h.answer(q); }
            } catch (Fail f) {
                System.out.println("[stub] " + q.path + " refused: " + f.getMessage());
                r = search ? o("code", f.code, "info", f.getMessage(), "data", null) : o("err_msg", f.getMessage(), "result_code", f.code);
            }
            if (r instanceof String) reply(x, 200, "text/html; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
            else reply(x, 200, "application/json; charset=utf-8", G.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { reply(x, 500, "text/plain", new byte[0]); } catch (Exception ignored) { }
        } finally {
            x.close();
        }
    }

    /** The share picture of a board handed out by /api/mini/share-board: a plain placeholder PNG, drawn here. */
    static byte[] board(String id) throws Exception {
        if (list("all", "board").stream().noneMatch(b -> str(b, "id").equals(id))) return null;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(430, 430, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 430; y++) for (int x = 0; x < 430; x++) img.setRGB(x, y, 0x2E7BD6);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void reply(HttpExchange x, int status, String type, byte[] b) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    static void form(String s, Request q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            q.p.computeIfAbsent(dec(k), n -> new ArrayList<>()).add(dec(v));
        }
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** Strict and browser-compatible multipart; a text part and a file part may share a name. */
    static void multipart(byte[] b, String ct, Request q) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(b, delim, start);
            if (next < 0) break;
            int he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, he - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, he + 4, next - 2);
            Matcher n = Pattern.compile("[^e]name=\"([^\"]*)\"").matcher(head);
            String name = n.find() ? n.group(1) : "";
            if (head.contains("filename=")) q.files.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
            else q.p.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static int indexOf(byte[] b, byte[] t, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- signature: SignUtil's rule over the form-decoded values ----
    static boolean signOk(Request q) throws Exception {
        TreeMap<String, String> m = new TreeMap<>();
        q.p.forEach((k, v) -> m.put(k, v.size() == 1 ? v.get(0) : v.toString()));
        String ts = m.get("timestamp");
        for (int dt = 0; dt <= 2; dt++) {                      // the signed timestamp may be one second off
            TreeMap<String, String> t = new TreeMap<>(m);
            if (ts != null && dt > 0) t.put("timestamp", String.valueOf(Long.parseLong(ts) + (dt == 1 ? 1 : -1)));
            if (q.auth.equals(sign(t))) return true;
            for (String k : NULLABLE) {                        // a null value is signed as "null" but not sent
                if (t.containsKey(k)) continue;
                TreeMap<String, String> u = new TreeMap<>(t);
                u.put(k, "null");
                if (q.auth.equals(sign(u))) return true;
            }
        }
        return false;
    }

    static String sign(TreeMap<String, String> m) throws Exception {
        StringBuilder sb = new StringBuilder();
        m.forEach((k, v) -> sb.append(k).append(v));
        return "Bearer " + md5(md5(sb.toString()) + System.getProperty("stub.secret", "YOUR_API_SECRET")).toUpperCase();
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte c : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", c));
        return sb.toString();
    }

    // ---- shapes ----
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE : G.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonObject ok(Object data) { return o("code", "200", "info", "success", "data", data); }
    static JsonObject uc(Object data) { return o("err_msg", "", "success_msg", "操作成功", "result_code", "00000", "data", data); }
    static JsonObject ucList(List<?> l) { JsonObject r = uc(o()); r.add("data_list", G.toJsonTree(l)); return r; }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    static String str(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : ""; }
    static JsonObject copy(JsonObject j) { return j.deepCopy(); }
    static List<JsonObject> list(String who, String kind) { return lists.computeIfAbsent(who + "/" + kind, k -> new ArrayList<>()); }

    static List<JsonObject> objs(JsonElement a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) l.add(e.getAsJsonObject());
        return l;
    }

    static <T> List<T> page(List<T> all, Request q) {
        int size = Math.max(1, q.i("pagesize", 10)), from = Math.max(0, (q.i("page", 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static boolean more(List<?> all, Request q) { return q.i("page", 1) * Math.max(1, q.i("pagesize", 10)) < all.size(); }

    /** Every string in an item, nested ones too, for keyword matching. */
    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) sb.append(text(c)).append(' ');
        else for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) sb.append(text(c.getValue())).append(' ');
        return sb.toString();
    }

    static boolean has(JsonElement e, String kw) { return kw.isEmpty() || text(e).toLowerCase().contains(kw.toLowerCase()); }
    static String title(JsonObject j) {
        for (String k : new String[]{"title", "name", "genericName", "wiki_name", "wiki_detail_name", "item_name", "word"}) if (!str(j, k).isEmpty()) return str(j, k);
        for (String k : new String[]{"menu_data", "baseinfo"}) if (j.has(k) && j.get(k).isJsonObject()) return title(j.getAsJsonObject(k));
        return "";
    }

    /** A result's date (the one its card shows), for the time filter. */
    static String date(JsonObject j) {
        for (String k : new String[]{"inputtime", "publish_date", "begin_time"}) if (!str(j, k).isEmpty()) return str(j, k);
        return "";
    }

    static void r(Route h, String... paths) { for (String p : paths) ROUTES.put(p, h); }

    // ---- user centre ----
    static JsonObject me(Request q) throws Fail {
        Long id = tokens.get(q.s("token"));
        if (id == null && q.s("token").isEmpty()) { long u = q.l("userid") > 0 ? q.l("userid") : q.l("user_id"); if (users.containsKey(u)) id = u; }
        if (id == null) throw new Fail("登录已失效，请重新登录", "20002");
        return users.get(id);
    }

    static String code(String target) {
        String c = String.format("%06d", RND.nextInt(1000000));
        codes.put(target, new String[]{c, String.valueOf(System.currentTimeMillis() + 300_000)});
        System.out.println("[stub] verification code for " + target + ": " + c);
        return c;
    }

    static void checkCode(String target, String c) throws Fail {
        String[] k = codes.get(target);
        if (k == null || !k[0].equals(c) || Long.parseLong(k[1]) < System.currentTimeMillis()) throw new Fail("验证码错误或已过期", "30001");
        codes.remove(target);
    }

    static JsonObject newUser(String mobile) {
        long id = 10000 + users.size() + 1;
        JsonObject u = o("user_id", id, "userid", id, "nick", "用户" + id, "is_nick_upd", 0, "thumb", "", "province", "", "city", "",
                "level", 1, "score", 0, "scorelocked", 0, "experience", 0, "certify_flg", "", "is_certifing", "N", "certified", "N",
                "name", "", "email", "", "isbind", 0, "mobile", mobile, "ismobilebind", mobile.isEmpty() ? 0 : 1,
                "is_mobile_bind", mobile.isEmpty() ? 0 : 1, "gender", "", "job_type", "", "card_type", 0, "user_profile_complete", 0);
        users.put(id, u);
        if (!mobile.isEmpty()) mobiles.put(mobile, id);
        message(id, "1", "欢迎加入，完善资料可获得更多服务");
        return u;
    }

    /** The login reply: the profile plus a new token, at the root and under data. */
    static JsonObject login(JsonObject u, String openType) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.get("user_id").getAsLong());
        JsonObject d = copy(u);
        d.addProperty("token", t);
        d.addProperty("token_secret", t.substring(0, 8));
        d.addProperty("open_type", openType);
        JsonObject r = uc(d);
        for (Map.Entry<String, JsonElement> e : d.entrySet()) if (!r.has(e.getKey())) r.add(e.getKey(), e.getValue());
        return r;
    }

    static JsonObject account(String name) throws Fail {
        Long id = mobiles.get(name);
        if (id == null) for (JsonObject u : users.values()) if (name.equals(str(u, "email")) || name.equals(str(u, "user_id"))) id = u.get("user_id").getAsLong();
        if (id == null) throw new Fail("账号不存在", "10002");
        return users.get(id);
    }

    static String dictName(String kind, String code) {
        for (JsonObject d : objs(DATA.getAsJsonObject("dict").get(kind))) if (str(d, "code").equals(code)) return str(d, "name");
        return "";
    }

    /** Applies the profile fields a save, certification or edit request sends. */
    static void profile(JsonObject u, Request q) {
        for (String k : new String[]{"name", "email", "job_type", "research", "nick"}) if (q.p.containsKey(k)) u.addProperty(k, q.s(k));
        if (q.p.containsKey("email")) u.addProperty("isbind", 1);
        if (q.p.containsKey("gender")) u.addProperty("gender", q.s("gender").equals("0") ? "男" : q.s("gender").equals("1") ? "女" : q.s("gender"));
        if (q.p.containsKey("mobile") && !mobiles.containsKey(q.s("mobile"))) { u.addProperty("mobile", q.s("mobile")); mobiles.put(q.s("mobile"), u.get("user_id").getAsLong()); }
        if (q.p.containsKey("school")) {
            u.add("school_info", o("school", q.s("school"), "school2", q.s("school2"), "school_other", q.s("school_other")));
            u.addProperty("school_name", q.s("school_other").isEmpty() ? dictName("school", q.s("school2").isEmpty() ? q.s("school") : q.s("school2")) : q.s("school_other"));
        }
        if (q.p.containsKey("company1")) {
            JsonObject c = new JsonObject();
            for (String k : new String[]{"company1", "company2", "company3", "company4"}) if (!q.s(k).isEmpty() && !q.s(k).equals("0")) c.addProperty(q.s(k), dictName("hospital", q.s(k)));
            u.add("company", c);
            u.addProperty("company_name", q.s("company_other"));
        }
        if (q.p.containsKey("profession")) {
            JsonObject c = new JsonObject();
            for (String k : new String[]{"profession", "profession2", "profession3"}) if (!q.s(k).isEmpty()) c.addProperty(q.s(k), dictName("profession", q.s(k)));
            u.add("profession", c);
        }
        if (q.p.containsKey("title")) { u.addProperty("carclass", q.s("title")); u.addProperty("carclass2", q.s("title2")); }
        u.addProperty("user_profile_complete", str(u, "name").isEmpty() || !u.has("profession") ? 0 : 1);
    }

    static String upload(Request q, String part, String ext) {
        List<byte[]> f = q.files.get(part);
        if (f == null || f.isEmpty()) return "";
        String path = "/upload/" + (++seq) + ext;
        uploads.put(path, f.get(0));
        return path;
    }

    static void message(long uid, String type, String content) {
        list("u" + uid, "msg").add(0, o("notice_type", type, "main_type", type, "sub_type", "", "content", content,
                "date_send", String.valueOf(System.currentTimeMillis() / 1000), "out_url", "", "arg", o(), "read", false));
    }

    static JsonArray dictChildren(String kind, String parent) {
        JsonArray a = new JsonArray();
        for (JsonObject d : objs(DATA.getAsJsonObject("dict").get(kind))) if (str(d, "parent_id").equals(parent.isEmpty() ? "0" : parent)) { JsonObject c = copy(d); c.addProperty("id", str(d, "code")); a.add(c); }
        return a;
    }

    static JsonObject tasks(long uid) {
        JsonObject t = DATA.getAsJsonObject("tasks").deepCopy();
        int got = 0, total = 0, adv = 0, today = 0;
        for (String group : t.keySet()) for (JsonObject k : objs(t.get(group))) {
            boolean done = marks.contains(uid + "|task|" + str(k, "id") + (group.equals("daily_task") ? "|" + now().substring(0, 10) : ""));
            k.addProperty("is_finish", done ? 1 : 0);
            int m = k.get("maili").getAsInt();
            if (group.equals("daily_task")) { total += m; if (done) got += m; }
            if (group.equals("advanced_task")) adv += m;
            if (done) today += m;
        }
        JsonObject r = uc(o("daily_task_get_maili", got, "daily_task_total_maili", total, "daily_task_progress", total == 0 ? "0" : String.valueOf(got * 100 / total),
                "daily_task_tips", "每日任务已完成" + got + "/" + total + "麦粒", "advanced_task_total_maili", adv, "advanced_task_tips", "完成进阶任务领取更多麦粒",
                "show_maili", 1, "today_maili", today));
        r.add("data_list", t);
        return r;
    }

    static int gold(long uid) {
        int g = 0;
        for (String m : marks) if (m.startsWith(uid + "|gold|")) g += Integer.parseInt(m.substring(m.lastIndexOf('|') + 1));
        return g;
    }

    // ---- search API helpers ----
    static List<JsonObject> results() { return objs(DATA.get("results")); }

    static JsonObject record(String who, String kind, JsonObject item, String... sameKeys) {
        List<JsonObject> l = list(who, kind);
        l.removeIf(i -> { for (String k : sameKeys) if (!str(i, k).equals(str(item, k))) return false; return sameKeys.length > 0; });
        item.addProperty("id", ++seq);
        item.addProperty("created_at", now().substring(0, 16));
        l.add(0, item);
        return item;
    }

    static JsonObject items(List<JsonObject> all, Request q) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject j : all) if (has(j, q.s("search"))) hits.add(j);
        return o("items", page(hits, q), "has_more", more(hits, q), "total", hits.size());
    }

    static JsonObject remove(List<JsonObject> l, String key, String value) {
        l.removeIf(i -> str(i, key).equals(value));
        return ok(o());
    }

    /** A detail page from data.json; reading it is kept in the reader's browse history. */
    static JsonObject detail(Request q, String kind, String idKey, String type) throws Fail {
        JsonObject all = DATA.getAsJsonObject("details").getAsJsonObject(kind);
        JsonElement d = all == null ? null : all.get(q.s(idKey));
        for (JsonObject r : results()) if (d == null && (q.s(idKey).equals(str(r, "id")) || q.s(idKey).equals(str(r, "contentid")) || q.s(idKey).equals(str(r, "name")))) { d = r; type = str(r, "typeid"); }
        if (d == null) throw new Fail("内容不存在", "404");
        String t = title(d.getAsJsonObject());
        record(q.who(), "browse", o("title", t, "word", t, "res_id", q.s(idKey), "res_url", str(d.getAsJsonObject(), "url"), "is_search", 0, "filter_date", "", "type", type, "sub_type", q.i("sub_type", 0)), "type", "res_id");
        return ok(d);
    }

    static List<JsonObject> doctorList(Request q, String part) throws Fail {
        JsonObject d = DATA.getAsJsonObject("details").getAsJsonObject("doctor").getAsJsonObject(q.s("id"));
        if (d == null) throw new Fail("内容不存在", "404");
        return objs(d.getAsJsonObject("modules").get(part));
    }

    // ---- Q&A ----
    static JsonObject qaUser(int uid) {
        JsonObject u = users.get((long) uid);
        if (u != null) return o("user_id", uid, "nick", str(u, "nick"), "thumb", str(u, "thumb"), "certified", str(u, "certified"), "carclass2", str(u, "carclass2"));
        JsonElement s = DATA.getAsJsonObject("qa_users").get(String.valueOf(uid));
        return s != null ? s.getAsJsonObject() : o("user_id", uid, "nick", "匿名用户", "thumb", "", "certified", "N", "carclass2", "");
    }

    static int zan(Answer a) { int n = a.seedZan; for (String m : marks) if (m.endsWith("|zan1|" + a.id)) n++; return n; }

    static JsonObject answerJson(Answer a, String who) {
        String z = marks.contains(who + "|zan1|" + a.id) ? "1" : marks.contains(who + "|zan2|" + a.id) ? "2" : "0";
        return o("answer_id", a.id, "q_id", a.q.id, "zan_count", zan(a), "zan_status", Integer.parseInt(z), "is_collect", marks.contains(who + "|collect|" + a.id),
                "follow_status", marks.contains(who + "|followuser|" + a.userId), "answer", a.text, "text", plain(a.text), "created_at", a.created, "images", a.images, "user", qaUser(a.userId));
    }

    /** An answer's plain text (its HTML without tags), percent-encoded as the answer is. */
    static String plain(String html) {
        String t = dec(html).replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
        return java.net.URLEncoder.encode(t, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A QuestionListBean item: the question with one answer (the given one, else its best). */
    static JsonObject qItem(Question q, Answer a, String who) {
        if (a == null) for (Answer x : q.answers) if (a == null || zan(x) > zan(a)) a = x;
        int z = 0;
        for (Answer x : q.answers) z += zan(x);
        return o("id", q.id, "q_id", q.id, "title", q.title, "zan_count", z, "answer_count", q.answers.size(), "created_at", q.created,
                "user", qaUser(q.userId), "answer", a == null ? null : o("data", answerJson(a, who)));
    }

    static JsonObject qList(List<JsonObject> all, Request q) { JsonObject r = ok(page(all, q)); r.addProperty("has_more", more(all, q)); return r; }

    static Question question(int id) throws Fail {
        for (Question q : questions) if (q.id == id) return q;
        throw new Fail("问题不存在", "404");
    }

    static JsonObject qDetail(Question qn, List<Answer> answers, Request q, Answer next) {
        String who = q.who();
        JsonArray a = new JsonArray();
        for (Answer x : page(answers, q)) a.add(answerJson(x, who));
        return ok(o("title", qn.title, "q_id", qn.id, "description", dec(qn.description), "labels", qn.labels, "user_status", who.equals(qn.owner),
                "attention_question_status", marks.contains(who + "|followq|" + qn.id), "answer_count", qn.answers.size(), "has_more", more(answers, q),
                "next_item", next == null ? null : o("answer_id", next.id, "q_id", qn.id), "user", qaUser(qn.userId), "question_answer", a));
    }

    static boolean toggle(String mark) { if (marks.remove(mark)) return false; marks.add(mark); return true; }

    static void seed() {
        for (String path : DATA.getAsJsonObject("pages").keySet()) r(q -> str(DATA.getAsJsonObject("pages"), q.path), path);   // web pages
        for (JsonObject j : objs(DATA.get("questions"))) {
            Question q = new Question();
            q.id = j.get("id").getAsInt(); q.userId = j.get("user_id").getAsInt(); q.title = str(j, "title"); q.description = str(j, "description");
            q.labels = str(j, "labels"); q.keshi = str(j, "keshi"); q.created = str(j, "created_at"); q.owner = "u" + q.userId;
            for (JsonObject k : objs(j.get("answers"))) {
                Answer a = new Answer();
                a.id = k.get("answer_id").getAsInt(); a.userId = k.get("user_id").getAsInt(); a.text = str(k, "answer"); a.created = str(k, "created_at");
                a.seedZan = k.get("zan_count").getAsInt(); a.owner = "u" + a.userId; a.q = q;
                q.answers.add(a);
            }
            questions.add(q);
        }
    }

    static {
        // ===== search.example: search, history, bookmarks =====
        r(q -> {
            String kw = q.s("q").trim();
            Set<String> types = new HashSet<>(Arrays.asList(q.s("type").split(",")));
            boolean all = q.s("type").isEmpty() || types.contains("all");
            // search_time "1"/"3": within that many years; a hit without a date (drug, lab test, ...) has no period to be outside of
            String since = q.s("search_time").matches("\\d+") ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - q.l("search_time") * 365L * 86400_000)) : "";
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject j : results()) if (has(j, kw) && (all || types.contains(str(j, "typeid"))) && (date(j).isEmpty() || date(j).compareTo(since) >= 0)) hits.add(j);
            if (!kw.isEmpty()) {
                searchCounts.merge(kw, 1, Integer::sum);
                record(q.who(), "search", o("title", kw, "word", kw, "res_id", kw, "is_search", 1, "filter_date", q.s("type"), "type", "0", "sub_type", 0), "word");
            }
            Map<String, Integer> counts = new TreeMap<>();
            for (JsonObject j : hits) counts.merge(str(j, "typeid"), 1, Integer::sum);
            List<JsonObject> typeid = new ArrayList<>();
            counts.forEach((k, v) -> typeid.add(o("key", Integer.parseInt(k), "doc_count", v)));
            // the ask row ends the last page of a search that found something (all types); it is no hit: not counted, no facet
            List<JsonObject> list = page(hits, q);
            if (all && !list.isEmpty() && !more(hits, q)) list.add(DATA.getAsJsonObject("ask"));
            return ok(o("data_list", list, "has_more", more(hits, q), "currentCount", hits.size(), "typeid", typeid));
        }, "/api/searchV2");
        r(q -> {
            List<JsonObject> tips = new ArrayList<>();
            for (JsonObject j : results()) if (title(j).contains(q.s("search").trim()) && tips.size() < 10) tips.add(o("question", title(j), "id", str(j, "id")));
            for (Question n : questions) if (n.title.contains(q.s("search").trim()) && tips.size() < 10) tips.add(o("question", n.title, "id", String.valueOf(n.id)));
            return ok(tips);
        }, "/api/tips");
        r(q -> {
            List<String> words = new ArrayList<>();
            String s = q.s("search").trim();
            for (JsonElement w : DATA.getAsJsonArray("words")) {
                String t = w.getAsString();
                boolean near = false;
                for (char c : s.toCharArray()) near |= t.indexOf(c) >= 0;
                if (near && !t.equals(s) && words.size() < 8) words.add(t);
            }
            return ok(words);
        }, "/api/tips-recommend");
        r(q -> ok(DATA.get("labels")), "/api/labels");
        r(q -> ok(DATA.get("options")), "/api/options");
        r(q -> {
            List<String> h = new ArrayList<>();
            for (JsonObject j : page(list(q.who(), "search"), q)) h.add(0, str(j, "word"));
            return ok(o("history", h));
        }, "/api/history/list");
        r(q -> ok(items(list(q.who(), "search"), q)), "/api/preferences/searchtool/list/search-historys");
        r(q -> { list(q.who(), "search").clear(); return ok(o()); }, "/api/history/clear-all");
        r(q -> remove(list(q.who(), "search"), "word", q.s("word")), "/api/history/clear-one");
        r(q -> {
            List<JsonObject> hot = new ArrayList<>();
            for (JsonElement w : DATA.getAsJsonArray("words")) hot.add(o("id", hot.size() + 1, "title", w.getAsString(), "word", w.getAsString(), "type", "0", "is_search", 1, "hits", searchCounts.getOrDefault(w.getAsString(), 0)));
            hot.sort((a, b) -> b.get("hits").getAsInt() - a.get("hits").getAsInt());
            return ok(o("items", page(hot, q), "has_more", more(hot, q)));
        }, "/api/preferences/searchtool/list/hot-searchs");
        r(q -> {
            JsonObject b = o("title", q.s("title"), "word", q.s("title"), "res_id", q.s("res_id"), "res_url", q.s("res_url"), "is_search", q.i("is_search", 0),
                    "filter_date", q.s("filter_date"), "type", q.s("type").isEmpty() ? "0" : q.s("type"), "sub_type", q.i("sub_type", 0));
            return ok(o("id", record(q.who(), "bookmark", b, "res_id", "type", "is_search", "filter_date").get("id")));
        }, "/api/bookmark/add");
        r(q -> {
            for (JsonObject b : list(q.who(), "bookmark"))
                if (str(b, "res_id").equals(q.s("res_id")) && str(b, "type").equals(q.s("type").isEmpty() ? "0" : q.s("type")) && str(b, "filter_date").equals(q.s("filter_date")))
                    return ok(o("id", b.get("id")));
            return ok(o("id", 0));
        }, "/api/bookmark/status");
        r(q -> remove(list(q.who(), "bookmark"), "id", q.s("id")), "/api/bookmark/remove");
        r(q -> { list(q.who(), "bookmark").clear(); return ok(o()); }, "/api/bookmark/remove-all");
        r(q -> ok(items(list(q.who(), "bookmark"), q)), "/api/bookmark/list");
        r(q -> ok(items(list(q.who(), "browse"), q)), "/api/view-history/list");
        r(q -> remove(list(q.who(), "browse"), "id", q.s("id")), "/api/view-history/clear");
        r(q -> { list(q.who(), "browse").clear(); return ok(o()); }, "/api/view-history/clear-all");

        // ===== home sections and mini apps =====
        r(q -> {
            JsonArray menus = DATA.getAsJsonArray("menus").deepCopy();
            List<String> mine = sections(q.who());
            for (JsonElement m : menus) for (JsonObject s : objs(m.getAsJsonObject().get("second_menu"))) { s.addProperty("is_add", mine.contains(str(s, "key"))); myApps(s, q); }
            return ok(menus);
        }, "/api/preferences/setting/menu-all");
        r(q -> {
            List<JsonObject> out = new ArrayList<>();
            for (String k : sections(q.who())) for (JsonElement m : DATA.getAsJsonArray("menus")) for (JsonObject s : objs(m.getAsJsonObject().get("second_menu"))) if (str(s, "key").equals(k)) out.add(myApps(copy(s), q));
            return ok(o("second_menu", out));
        }, "/api/preferences/setting/menu-list", "/api/index");
        r(q -> {
            List<String> mine = sections(q.who());
            JsonArray keys = JsonParser.parseString(q.s("second_menu").isEmpty() ? "[]" : q.s("second_menu")).getAsJsonArray();
            if (q.s("operation").equals("create")) { for (JsonElement k : keys) if (!mine.contains(k.getAsString())) mine.add(k.getAsString()); }
            else { mine.clear(); for (JsonElement k : keys) mine.add(k.getAsString()); }
            return ok(o());
        }, "/api/preferences/setting/set-menu");
        r(q -> { sections(q.who()).remove(q.s("second_menu")); return ok(o()); }, "/api/preferences/setting/delete-menu");
        r(q -> {
            JsonObject apps = DATA.getAsJsonObject("mini_apps").deepCopy();
            for (String g : apps.keySet()) for (JsonObject a : objs(apps.get(g))) a.addProperty("is_add", marks.contains(q.who() + "|mini|" + str(a, "id")));
            return ok(apps);
        }, "/api/preferences/app-mini/app-recommend/all", "/api/index/tools-all");
        r(q -> {
            String m = q.who() + "|mini|" + q.s("tool_id");
            if (q.s("operation").equals("add")) marks.add(m); else marks.remove(m);
            return ok(o());
        }, "/api/preferences/app-mini/app-recommend/collect");

        // ===== details =====
        r(q -> { JsonObject r = detail(q, "doctor", "id", "18"); r.add("data", o("data_list", r.get("data"))); return r; }, "/api/detail/doctor");
        r(q -> { List<JsonObject> l = doctorList(q, "xwbd"); return ok(o("data_list", page(l, q), "has_more", more(l, q))); }, "/api/detail/doctor/more-news");
        r(q -> { List<JsonObject> l = doctorList(q, "lwzz"); return ok(o("data_list", page(l, q), "has_more", more(l, q))); }, "/api/detail/doctor/more-articles");
        r(q -> { List<JsonObject> l = doctorList(q, "emb"); return ok(o("data_list", page(l, q), "has_more", more(l, q))); }, "/api/detail/doctor/more-videos");
        r(q -> detail(q, "news", "id", "4"), "/api/detail/news");
        r(q -> detail(q, "guide", "id", "3"), "/api/detail/guide");
        r(q -> detail(q, "clinicalway", "id", "6"), "/api/detail/clinicalway");
        r(q -> detail(q, "drug", "id", "2"), "/api/detail/drug");
        r(q -> detail(q, "wechat", "a_id", "13"), "/api/detail/wechat");
        r(q -> detail(q, "meeting", "id", "16"), "/api/detail/meeting");
        r(q -> detail(q, "dictionary", "word", "11"), "/api/detail/dictionary");
        r(q -> detail(q, "wiki", "wiki_id", "17"), "/api/detail/wiki");
        r(q -> detail(q, "inspect", "id", "9"), "/api/detail/inspect");

        // ===== reports, feedback, ideas, shares, translation =====
        r(q -> { record("all", q.path, o("who", q.who(), "title", q.s("title"), "contentid", q.s("contentid"), "typeid", q.s("typeid"), "content", q.s("content"), "img_path", q.s("img_path"))); return ok(o()); },
                "/api/accusation", "/api/feedback");
        r(q -> ok(o("img_path", upload(q, "img", ".jpg"))), "/api/feedback/upload", "/api/question/upload/imgs");
        r(q -> ok(o("video_path", upload(q, "video", ".mp4"), "video_thumb", ""))  , "/api/question/upload/videos");
        r(q -> ok(o("id", record(q.who(), "idea", o("title", q.s("title"), "contentid", q.s("contentid"), "typeid", q.i("typeid", 0), "url", "",
                "sub_type", q.i("sub_type", 0), "quote", q.s("quote"), "idea", q.s("idea"), "is_public", q.i("is_public", 0), "time", q.s("time"))).get("id"))), "/api/idea/write");
        r(q -> ok(items(list(q.who(), "idea"), q)), "/api/idea/list");
        r(q -> remove(list(q.who(), "idea"), "id", q.s("idea_id")), "/api/idea/delete");
        r(q -> {
            String name = "";
            for (JsonObject t : objs(DATA.getAsJsonObject("options").get("type"))) if (str(t, "key").equals(q.s("typeid"))) name = str(t, "value");
            return ok(o("id", record(q.who(), "share", o("title", q.s("title"), "contentid", q.s("contentid"), "typeid", q.i("typeid", 0), "url", "",
                    "sub_type", q.i("sub_type", 0), "type_name", name, "time", q.s("time"))).get("id")));
        }, "/api/hook/share");
        r(q -> ok(items(list(q.who(), "share"), q)), "/api/hook/share-list");
        r(q -> remove(list(q.who(), "share"), "id", q.s("share_id")), "/api/hook/share-delete");
        r(q -> {
            String target = q.s("custom_url").isEmpty() ? q.s("page") + "?" + q.s("scene") : q.s("custom_url");
            JsonObject s = record("all", "board", o("title", q.s("title"), "target", target));
            return ok(o("wxboard_url", "https://" + q.host + "/api/mini/board/" + s.get("id").getAsString()));
        }, "/api/mini/share-board");
        r(q -> {
            JsonObject s = record("all", "link", o("title", q.s("title"), "path", q.s("path"), "query", q.s("query")));
            return ok(o("share_link", "https://" + q.host + "/s/" + s.get("id").getAsString()));
        }, "/api/mini/share-link");
        r(q -> translate(q.s("text"), true), "/api/translate/ch2en");
        r(q -> translate(q.s("text"), false), "/api/translate/en2ch");

        // ===== Q&A =====
        r(q -> {
            List<JsonObject> l = new ArrayList<>();
            for (int i = questions.size() - 1; i >= 0; i--) {
                Question n = questions.get(i);
                boolean kOk = q.s("keshi").isEmpty() || q.s("keshi").equals("all") || Arrays.asList(q.s("keshi").split(",")).contains(n.keshi);
                boolean aOk = q.s("is_answer").isEmpty() || q.s("is_answer").equals("all") || q.s("is_answer").equals(n.answers.isEmpty() ? "0" : "1");
                if (kOk && aOk && (n.title.contains(q.s("search")) || n.description.contains(q.s("search")))) l.add(qItem(n, null, q.who()));
            }
            return qList(l, q);
        }, "/api/question/list");
        r(q -> {
            List<JsonObject> l = new ArrayList<>();
            for (Question n : questions) l.add(qItem(n, null, q.who()));
            return ok(l);
        }, "/api/question/spherical");
        r(q -> ok(DATA.get("qa_menus")), "/api/question/list-menus");
        r(q -> {
            List<String> l = new ArrayList<>();
            String t = q.s("title") + q.s("search");
            for (JsonElement k : DATA.getAsJsonArray("qa_labels")) { boolean near = false; for (char c : k.getAsString().toCharArray()) near |= t.indexOf(c) >= 0; if (near) l.add(k.getAsString()); }
            return ok(l);
        }, "/api/question/labels");
        r(q -> {
            if (q.s("title").trim().isEmpty()) throw new Fail("请输入问题标题", "400");
            Question n = new Question();
            n.id = ++seq; n.userId = (int) q.l("user_id"); n.owner = q.who(); n.title = q.s("title"); n.description = q.s("description");
            n.labels = q.s("labels"); n.keshi = q.s("labels").split(",")[0]; n.created = now();
            questions.add(n);
            return ok(o("q_id", n.id));
        }, "/api/question/store");
        r(q -> {
            Question n = question(q.i("q_id", 0));
            if (q.s("answer").trim().isEmpty()) throw new Fail("请输入回答内容", "400");
            Answer a = new Answer();
            a.id = ++seq; a.q = n; a.userId = (int) q.l("user_id"); a.owner = q.who(); a.text = q.s("answer"); a.created = now();
            n.answers.add(a);
            if (n.owner.startsWith("u") && !n.owner.equals(a.owner)) message(Long.parseLong(n.owner.substring(1)), "2", "你的问题“" + n.title + "”有了新回答");
            return ok(o("answer_id", a.id));
        }, "/api/question/answer");
        r(q -> {
            String who = q.l("user_id") > 0 ? "u" + q.l("user_id") : q.who();
            List<JsonObject> l = new ArrayList<>();
            for (int i = questions.size() - 1; i >= 0; i--) {
                Question n = questions.get(i);
                if (q.s("type").equals("answer")) { for (Answer a : n.answers) if (a.owner.equals(who)) l.add(qItem(n, a, who)); }
                else if (n.owner.equals(who)) l.add(qItem(n, null, who));
            }
            return qList(l, q);
        }, "/api/question/my-question");
        r(q -> {
            List<JsonObject> l = new ArrayList<>();
            for (Question n : questions) if (marks.contains(q.who() + "|followq|" + n.id)) l.add(qItem(n, null, q.who()));
            return qList(l, q);
        }, "/api/question/attention-list");
        r(q -> {
            List<JsonObject> l = new ArrayList<>();
            for (Question n : questions) for (Answer a : n.answers) if (marks.contains(q.who() + "|collect|" + a.id)) l.add(qItem(n, a, q.who()));
            return qList(l, q);
        }, "/api/question/collect-list");
        r(q -> {
            Question n = question(q.i("q_id", 0));
            List<Answer> l = new ArrayList<>(n.answers);
            if (q.i("order", 0) == 2) Collections.reverse(l); else l.sort((a, b) -> zan(b) - zan(a));
            return qDetail(n, l, q, null);
        }, "/api/question/detail-question");
        r(q -> {
            Question n = question(q.i("q_id", 0));
            for (int i = 0; i < n.answers.size(); i++)
                if (n.answers.get(i).id == q.i("answer_id", 0)) {
                    List<Answer> l = new ArrayList<>(n.answers);   // the answer first, then the question's others to swipe through
                    l.add(0, l.remove(i));
                    return qDetail(n, l, q, i + 1 < n.answers.size() ? n.answers.get(i + 1) : null);
                }
            throw new Fail("回答不存在", "404");
        }, "/api/question/detail-answer");
        r(q -> { question(q.i("q_id", 0)); boolean on = toggle(q.who() + "|followq|" + q.s("q_id")); return o("code", "200", "info", on ? "关注成功" : "已取消关注", "data", o("status", on)); }, "/api/question/attention");
        r(q -> {
            boolean on = toggle(q.who() + "|followuser|" + q.s("follow_id"));
            if (on && users.containsKey(q.l("follow_id"))) message(q.l("follow_id"), "3", qaUser((int) q.l("user_id")).get("nick").getAsString() + " 关注了你");
            return o("code", "200", "info", on ? "关注成功" : "已取消关注", "data", o("status", on));
        }, "/api/user/follow");
        r(q -> {
            List<JsonObject> l = new ArrayList<>();
            if (q.i("status", 1) == 1) { for (String m : marks) if (m.startsWith(q.who() + "|followuser|")) { int id = Integer.parseInt(m.substring(m.lastIndexOf('|') + 1)); l.add(o("follow_id", id, "follow_status", marks.contains("u" + id + "|followuser|" + q.l("user_id")) ? 2 : 1, "follow_user", qaUser(id))); } }
            else for (String m : marks) if (m.endsWith("|followuser|" + q.l("user_id")) && m.startsWith("u")) {
                int id = Integer.parseInt(m.substring(1, m.indexOf('|')));
                l.add(o("follow_id", id, "follow_status", marks.contains(q.who() + "|followuser|" + id) ? 2 : 1, "follow_user", qaUser(id)));
            }
            return qList(l, q);
        }, "/api/user/follow-list");
        r(q -> {
            question(q.i("q_id", 0));
            String id = q.s("answer_id");
            marks.remove(q.who() + "|zan1|" + id);
            marks.remove(q.who() + "|zan2|" + id);
            if (q.i("zan_status", 0) > 0) marks.add(q.who() + "|zan" + q.i("zan_status", 0) + "|" + id);
            return ok(o("zan_status", q.i("zan_status", 0)));
        }, "/api/question/zan");
        r(q -> { question(q.i("q_id", 0)); boolean on = toggle(q.who() + "|collect|" + q.s("answer_id")); return o("code", "200", "info", on ? "收藏成功" : "已取消收藏", "data", o("status", on)); }, "/api/question/collect");
        r(q -> {
            Iterator<Question> it = questions.iterator();
            while (it.hasNext()) {
                Question n = it.next();
                if (q.s("type").equals("question") && n.id == q.i("content_id", 0) && n.owner.equals(q.who())) it.remove();
                else n.answers.removeIf(a -> a.id == q.i("content_id", 0) && a.owner.equals(q.who()));
            }
            return ok(o());
        }, "/api/question/my-question-delete");
        r(q -> {
            String who = q.who();
            int qs = 0, f = 0, me = 0;
            for (Question n : questions) if (n.owner.equals(who)) qs++;
            for (String m : marks) { if (m.startsWith(who + "|followq|")) f++; if (m.startsWith(who + "|followuser|")) me++; }
            return ok(o("question_num", String.valueOf(qs), "attention_num", String.valueOf(f), "myfollow_num", String.valueOf(me), "idea_num", String.valueOf(list(who, "idea").size())));
        }, "/api/app/user-detail/index-statistic");
        r(q -> {
            int id = q.i("dorvebex_id", 0), fans = 0, follows = 0, zans = 0;
            for (String m : marks) { if (m.endsWith("|followuser|" + id)) fans++; if (m.startsWith("u" + id + "|followuser|")) follows++; }
            for (Question n : questions) for (Answer a : n.answers) if (a.userId == id) zans += zan(a);
            return ok(o("user", qaUser(id), "statistic_num", o("follow_me_num", fans, "i_follow_num", follows, "zan_num", zans),
                    "follow_status", q.who().equals("u" + id) ? "myself" : marks.contains(q.who() + "|followuser|" + id) ? "yes" : "no"));
        }, "/api/user/qa/data-statistic");

        // ===== api.app.example: user centre =====
        r(q -> { code(q.s("mobile")); return uc(""); }, "/user/edit/mobile_get_code.php");
        r(q -> {
            String[] k = codes.get(q.s("mobile"));
            // Asked again within the 60 s countdown: the human check first (30003; data is a JSON string with its page).
            if (k != null && Long.parseLong(k[1]) - System.currentTimeMillis() > 240_000)
                return o("err_msg", "", "result_code", "30003", "data", G.toJson(o("url", "https://" + q.host + "/user/action_check.php")));
            code(q.s("mobile"));
            return uc("");
        }, "/user/user_open_mobile_code_v3.php");
        r(q -> {
            if (q.s("pass").equals("1")) { code(q.s("mobile")); return uc(""); }
            return "<html><body><button onclick=\"fetch(location.href + '&pass=1').then(function () { jsbridge.onVerifySuccess(); })\">"
                    + "点击完成验证</button> <button onclick=\"jsbridge.closeDialog()\">取消</button></body></html>";
        }, "/user/action_check.php");
        r(q -> {
            checkCode(q.s("mobile"), q.s("passcode"));
            Long id = mobiles.get(q.s("mobile"));
            return id == null ? login(newUser(q.s("mobile")), "reg") : login(users.get(id), "login");
        }, "/user/user_open_mobile_check.php");
        r(q -> {
            JsonObject u = account(q.s("user_name"));
            if (!q.s("oldpwd").equals(passwords.get(u.get("user_id").getAsLong()))) throw new Fail("原密码错误", "10003");
            passwords.put(u.get("user_id").getAsLong(), q.s("newpwd"));
            return o("err_msg", "", "success_msg", "密码修改成功", "result_code", "00000");
        }, "/user/reset_pwd_by_userpwd.php");
        r(q -> { account(q.s("mobile")); code(q.s("mobile")); return uc(""); }, "/user/pwd/mobile_get_code.php");
        r(q -> { account(q.s("email")); code(q.s("email")); return o("err_msg", "", "success_msg", "验证码已发送到邮箱", "result_code", "00000"); }, "/user/pwd/email_get_code.php");
        r(q -> {
            String target = q.path.endsWith("edit_by_mobile.php") ? q.s("mobile") : q.s("email");
            JsonObject u = account(target);
            checkCode(target, q.s("code"));
            passwords.put(u.get("user_id").getAsLong(), q.s("password"));
            return o("err_msg", "", "success_msg", "密码设置成功", "result_code", "00000");
        }, "/user/pwd/edit_by_mobile.php", "/user/pwd/edit_by_email.php");
        r(q -> {
            JsonObject u = q.s("user_id").isEmpty() ? me(q) : users.get(q.l("user_id"));
            if (u == null) throw new Fail("用户不存在", "10002");
            return uc(u);
        }, "/user/get_user_info.php");
        r(q -> ucList(objs(dictChildren("school", q.s("id")))), "/user/get_ext_school.php");
        r(q -> { JsonObject r = ucList(objs(dictChildren("profession", q.s("id")))); r.add("data", o("research", DATA.getAsJsonObject("dict").get("research"))); return r; }, "/user/get_ext_profession.php");
        r(q -> ucList(objs(dictChildren("carclass", q.s("id")))), "/user/get_ext_carclass.php");
        r(q -> {
            // below a county: its institution types (plain strings), or with level the hospitals of that type
            List<Object> l = new ArrayList<>();
            for (JsonObject h : objs(dictChildren("hospital", q.s("id"))))
                if (!h.has("level")) l.add(h);
                else if (q.s("level").isEmpty() ? !l.contains(str(h, "level")) : q.s("level").equals(str(h, "level"))) l.add(q.s("level").isEmpty() ? str(h, "level") : h);
            return ucList(l);
        }, "/user/get_ext_hospital_v2.php");
        r(q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : objs(DATA.getAsJsonObject("dict").get("hospital"))) if (d.has("level") && str(d, "name").contains(q.s("q"))) l.add(d);
            int from = Math.min(l.size(), q.i("start", 0));
            return ucList(l.subList(from, Math.min(l.size(), from + q.i("limit", 20))));
        }, "/v2/user/dictionaries/get_hospital.php");
        r(q -> {
            JsonObject u = me(q);
            String path = upload(q, "file_name", ".jpg");
            if (path.isEmpty()) throw new Fail("请选择图片", "10004");
            u.addProperty("thumb", "https://" + q.host + path);
            return uc(o("avatar_url", str(u, "thumb")));
        }, "/user/user_avatar_edit.php");
        r(q -> {
            JsonObject u = me(q);
            profile(u, q);
            String path = upload(q, "file", ".jpg");
            if (!path.isEmpty()) u.addProperty("certify_url", "https://" + q.host + path);
            return o("err_msg", "", "success_msg", "保存成功", "result_code", "00000", "data", u);
        }, "/user/user_info_edit_v3.ajax.php", "/user/user_edit.php");
        r(q -> {
            JsonObject u = me(q);
            if (u.get("is_nick_upd").getAsInt() == 1) throw new Fail("昵称只能修改一次", "10005");
            if (q.s("nick").trim().isEmpty()) throw new Fail("请输入昵称", "10004");
            u.addProperty("nick", q.s("nick").trim());
            u.addProperty("is_nick_upd", 1);
            return o("err_msg", "", "success_msg", "昵称修改成功", "result_code", "00000");
        }, "/user/user_nick_edit.php");
        r(q -> { me(q); code(q.s("email")); return o("err_msg", "", "success_msg", "验证码已发送到邮箱", "result_code", "00000"); }, "/user/edit/email_get_code.php");
        r(q -> {
            JsonObject u = me(q);
            checkCode(q.s("email"), q.s("code"));
            u.addProperty("email", q.s("email"));
            u.addProperty("isbind", 1);
            return o("err_msg", "", "success_msg", "邮箱绑定成功", "result_code", "00000");
        }, "/user/edit/email_edit.php");
        r(q -> {
            JsonObject u = me(q);
            Long other = mobiles.get(q.s("mobile"));
            if (other != null && other != u.get("user_id").getAsLong()) throw new Fail("该手机号已绑定其他账号", "10006");
            checkCode(q.s("mobile"), q.s("code"));
            mobiles.remove(str(u, "mobile"));
            mobiles.put(q.s("mobile"), u.get("user_id").getAsLong());
            u.addProperty("mobile", q.s("mobile"));
            u.addProperty("ismobilebind", 1);
            u.addProperty("is_mobile_bind", 1);
            return o("err_msg", "", "success_msg", "手机号修改成功", "result_code", "00000");
        }, "/user/edit/mobile_edit.php");
        r(q -> { me(q); checkCode(q.s("mobile"), q.s("code")); return uc(o("check", true)); }, "/v2/user/check/mobile_code_check.php");
        r(q -> {
            JsonObject u = me(q);
            profile(u, q);
            boolean student = q.s("job_type").equals("student");
            int card = student ? 3 : 1;
            u.addProperty("card_type", card);
            // the *_card flags tell which cards are already on file (the app then needs no new photo of them)
            return uc(o("card_type", card, "certificate_card", u.has("certificate_card"), "practice_card", u.has("practice_card"), "employee_card", u.has("employee_card"),
                    "student_card", u.has("student_card"), "identity_card", u.has("identity_card"), "show_upload_certify", 1, "show_upload_idcard", student ? 1 : 0));
        }, "/v2/user/certify/check_userinfo.php");
        r(q -> {
            JsonObject u = me(q);
            List<byte[]> f = q.files.getOrDefault("file", new ArrayList<>());
            String[] cards = {"certificate_card", "practice_card", "employee_card", "student_card", "identity_card"};
            if (f.isEmpty() && !q.files.containsKey("identity_card") && Arrays.stream(cards).noneMatch(u::has)) throw new Fail("请上传认证材料", "10004");
            for (String part : q.files.keySet()) upload(q, part, ".jpg");
            if (!f.isEmpty()) u.addProperty(cards[Math.max(1, Math.min(4, q.i("card_type", 1))) - 1], true);
            if (q.files.containsKey("identity_card")) u.addProperty("identity_card", true);
            u.addProperty("is_certifing", "Y");
            message(u.get("user_id").getAsLong(), "1", "认证材料已提交，请等待审核");
            return o("err_msg", "", "success_msg", "提交成功", "result_code", "00000");
        }, "/v2/user/certify/check_upload.php");
        r(q -> {
            int n = 0;
            for (JsonObject m : list("u" + me(q).get("user_id").getAsString(), "msg")) if (!m.get("read").getAsBoolean()) n++;
            return uc(o("new_notice_cnt", n));
        }, "/user/get_user_medsearch_msg_count.php");
        r(q -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject m : list("u" + me(q).get("user_id").getAsString(), "msg")) {
                if (q.s("notice_type").isEmpty() || q.s("notice_type").equals(str(m, "notice_type"))) l.add(copy(m));
                m.addProperty("read", true);
            }
            int from = Math.min(l.size(), q.i("start", 0));
            return ucList(l.subList(from, Math.min(l.size(), from + q.i("limit", 20))));
        }, "/user/get_medsearch_notice_list.php");
        r(q -> tasks(me(q).get("user_id").getAsLong()), "/user/task/get_medsearch_task.php", "/user/task/get_task.php");
        r(q -> {
            long uid = me(q).get("user_id").getAsLong();
            JsonObject task = null;
            String day = "";
            for (Map.Entry<String, JsonElement> g : DATA.getAsJsonObject("tasks").entrySet())
                for (JsonObject k : objs(g.getValue()))
                    if (str(k, "id").equals(q.s("task_id"))) { task = k; day = g.getKey().equals("daily_task") ? "|" + now().substring(0, 10) : ""; }
            if (task == null) throw new Fail("任务不存在", "10002");
            if (marks.add(uid + "|task|" + q.s("task_id") + day)) marks.add(uid + "|gold|" + q.s("task_id") + "|" + now() + "|" + task.get("maili").getAsInt());
            return o("err_msg", "", "result_code", "00000");
        }, "/user/task/add_log.php");
        r(q -> { throw new Fail("本机号码一键登录不可用，请使用验证码登录", "10007"); }, "/v2/user/login/oneclick.php", "/v2/user/edit/oneclick_edit_mobile.php");
        r(q -> {
            // the device report (add_push_info.php, with the user) and the push report (callback/android) are kept apart
            record("all", q.path.startsWith("/apppush/") ? "device" : "push", o("uuid", q.s("token"), "user_id", q.s("dorvebex_user_id"), "params", q.p.toString()), "uuid");
            return o("err_msg", "", "success_msg", true, "result_code", "00000");
        }, "/apppush/add_push_info.php", "/api/callback/android");
        r(q -> uc(DATA.get("app")), "/v2/user/advert/app_new_version.php");

        // ===== NetApi, DorvebexGiftApi, DorvebexPayApi, DorvebexPromotionApi, PushApi =====
        r(q -> {
            JsonObject u;
            try { u = account(q.s("user_name")); } catch (Fail f) { throw new Fail("账号或密码错误", "10003"); }
            if (!q.s("passwd").equals(passwords.get(u.get("user_id").getAsLong()))) throw new Fail("账号或密码错误", "10003");
            return login(u, "login");
        }, "/user/user_auth.php");
        r(q -> {
            Long id = binds.get(q.s("auth_type") + "|" + q.s("unionid"));
            JsonObject r = id == null ? uc(o()) : login(users.get(id), "login");
            r.addProperty("third_login_success", id != null);
            return r;
        }, "/user/user_auth_by_third.php");
        r(q -> {
            long uid = me(q).get("user_id").getAsLong();
            String key = q.s("auth_type") + "|" + q.s("unionid");
            if (binds.containsKey(key) && binds.get(key) != uid) throw new Fail("该微信已绑定其他账号", "10006");
            binds.put(key, uid);
            record("u" + uid, "third", o("auth_type", q.s("auth_type"), "name", q.s("third_nick"), "union_id", q.s("unionid")), "auth_type");
            return o("err_msg", "", "success_msg", "绑定成功", "result_code", "00000");
        }, "/user/third/bind.php");
        r(q -> {
            long uid = me(q).get("user_id").getAsLong();
            binds.remove(q.s("auth_type") + "|" + q.s("unionid"), uid);
            list("u" + uid, "third").removeIf(b -> str(b, "auth_type").equals(q.s("auth_type")));
            return o("err_msg", "", "success_msg", "解绑成功", "result_code", "00000");
        }, "/user/third/unbind.php");
        r(q -> {
            List<JsonObject> l = list("u" + me(q).get("user_id").getAsString(), "third");
            JsonObject r = ucList(l);
            r.add("data", o("wechat", l.stream().anyMatch(b -> str(b, "auth_type").equals("wechat"))));
            return r;
        }, "/user/third/bind_info.php");
        r(q -> { record("u" + me(q).get("user_id").getAsString(), "access", o("time", now())); return uc(o()); }, "/user/user_access_app.php");
        r(q -> {
            long uid = me(q).get("user_id").getAsLong();
            if (q.s("passwd").isEmpty())
                return "<html><body><form><input type=hidden name=token value='" + q.s("token") + "'>支付密码 <input type=password name=passwd> <button>保存</button></form></body></html>";
            passwords.put(-uid, q.s("passwd"));
            return "<html><body>支付密码已设置</body></html>";
        }, "/gift/set_pay_passwd.php");
        r(q -> {
            JsonObject r = uc(o());
            r.addProperty("pay_passwd_exist", passwords.containsKey(-me(q).get("user_id").getAsLong()));
            r.addProperty("pay_passwd_force", false);
            r.addProperty("pay_passwd_wrong_limit", false);
            return r;
        }, "/gift/pay_passwd_exist.php");
        r(q -> uc(o("user_account_gold", gold(me(q).get("user_id").getAsLong()))), "/gift/my_gold.php");
        r(q -> {
            JsonObject u = users.get(q.l("user_id"));
            return o("error_msg", u != null && u.has("vip") ? "" : "未开通会员", "data", o("user_id", q.l("user_id")));
        }, "/pay/check_user_vip.php");
        r(q -> {
            JsonObject p = DATA.getAsJsonObject("privacy").deepCopy();
            p.addProperty("is_show_again", q.s("privacy_version").isEmpty() || q.s("privacy_version").equals(str(p, "version")) ? 0 : 1);
            return uc(p);
        }, "/promotion/privacy_policy.php");
        r(q -> { record("all", "push-open", o("info", q.s("info"))); return o("err_msg", "", "success_msg", true); }, "/api/callback/open");
        r(q -> {
            long uid = me(q).get("user_id").getAsLong();
            if (q.s("confirm").isEmpty())
                return "<html><body><h3>账号注销协议</h3><p>注销后账号的资料、收藏和问答将被删除且无法恢复。</p><form><input type=hidden name=token value='"
                        + q.s("token") + "'><input type=hidden name=confirm value=1><button>确认注销</button></form></body></html>";
            tokens.values().removeIf(v -> v == uid);                  // closed: its id stays taken, its logins go
            mobiles.values().removeIf(v -> v == uid);
            binds.values().removeIf(v -> v == uid);
            return "<html><body>账号已注销</body></html>";
        }, "/helpcenter/app/closeaccount/protocol.php");
    }

    static List<String> sections(String who) {
        return sectionMap.computeIfAbsent(who, k -> new ArrayList<>(G.fromJson(DATA.get("default_sections"), List.class)));
    }

    /** The app_recommend section (我的小应用) holds the mini apps this user collected, in the catalogue's order. */
    static JsonObject myApps(JsonObject s, Request q) {
        if (!str(s, "key").equals("app_recommend")) return s;
        List<JsonObject> l = new ArrayList<>();
        for (Map.Entry<String, JsonElement> g : DATA.getAsJsonObject("mini_apps").entrySet())
            for (JsonObject a : objs(g.getValue())) if (marks.contains(q.who() + "|mini|" + str(a, "id"))) l.add(a);
        s.add("content", o("items", l));
        return s;
    }

    static JsonObject translate(String text, boolean toEn) {
        String out = text;
        for (Map.Entry<String, JsonElement> e : DATA.getAsJsonObject("glossary").entrySet())
            out = toEn ? out.replace(e.getKey(), e.getValue().getAsString()) : out.replace(e.getValue().getAsString(), e.getKey());
        return ok(o("text", out));
    }
}
