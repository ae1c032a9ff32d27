// Stands in for the app's backend (MyApplication.common_host and host_hyl) in the tests and the start command:
// an in-memory HTTP server on the JDK's com.sun.net.httpserver, its data read from stubs/server/data.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The backend replacement. Static: {@link #start()} / {@link #stop()} / {@link #reset()}; the tests move its clock
 * with {@link #advanceClock(long)} and read the "SMS" with {@link #lastCode(String)}. Data files are read from the
 * folder named by the system property {@code stubserver.data}, else {@code <basedir or .>/stubs/server/data}.
 */
public final class StubServer {
    public static final int PORT = 18765;
    static final long MINUTE = 60_000L, CODE_LIFE = 5 * MINUTE, RESEND = MINUTE, TOKEN_LIFE = 120 * MINUTE,
            REFRESH_LIFE = 30 * 24 * 60 * MINUTE;
    static final Set<String> STATIC_PAGES = Set.of("registerprotocol.html", "aboutus.html", "userprotocol.html");
    static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    static final class Account {
        int id;
        String phone, password, name, city = "", avatar = "";
        double weight;
        LocalDate yc, firstDay;
        boolean paid;
        final Map<LocalDate, Set<String>> done = new HashMap<>();
    }

    record Code(String code, long sent) {}

    record Token(int actor, long expires) {}

    record Page(String type, byte[] data) {}

    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    private static HttpServer server;
    private static int port = PORT, nextId, avatarSeq;
    private static long clockOffset;
    private static String latestVersion, upgradeDesc;
    private static List<String[]> cities, weeks, checks;
    private static List<String> taskPool;
    private static final Map<String, Account> byPhone = new HashMap<>();
    private static final Map<Integer, Account> byId = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, String> lastSms = new HashMap<>();
    private static final Map<String, Token> access = new HashMap<>(), refresh = new HashMap<>();
    private static final Map<String, byte[]> avatars = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    private StubServer() {
    }

    /** Starts on 127.0.0.1:18765 (the app's host setting), with fresh state; does nothing when already running. */
    public static void start() {
        start(PORT);
    }

    public static synchronized void start(int listenPort) {
        if (server != null) return;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", listenPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        port = server.getAddress().getPort();
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Forgets every account, code, token and avatar, sets the clock back and reloads the data files. */
    public static synchronized void reset() {
        byPhone.clear();
        byId.clear();
        codes.clear();
        lastSms.clear();
        access.clear();
        refresh.clear();
        avatars.clear();
        clockOffset = 0;
        nextId = 10001;
        avatarSeq = 0;
        cities = split(lines("cities.txt"), ",");
        weeks = split(lines("weeks.txt"), "\\|");
        checks = split(lines("checks.txt"), "\\|");
        taskPool = lines("tasks.txt");
        List<String> version = lines("version.txt");
        latestVersion = version.get(0);
        upgradeDesc = version.get(1);
    }

    /** Moves the server's clock (token and code lifetimes, "today") forward by ms milliseconds. */
    public static synchronized void advanceClock(long ms) {
        clockOffset += ms;
    }

    /** The last code "sent by SMS" to this phone, or null. */
    public static synchronized String lastCode(String phone) {
        return lastSms.get(phone);
    }

    /** The version {@code upgrade} offers (the data file's by default). */
    public static synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** For test code only: marks the account of this phone as paid (payment_status 0). Nothing in stubs/ calls it. */
    public static synchronized void setPaid(String phone) {
        byPhone.get(phone).paid = true;
    }

    // ---- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data")) file = multipart(body, type, p);
            else form(new String(body, UTF_8), p);
            synchronized (StubServer.class) {
                reply = route(ex.getRequestURI().getPath(), p, file);
            }
        } catch (Refused r) {
            reply = m("status", r.status, "error", r.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = m("status", 500, "error", "服务器内部错误");
        }
        Page page = reply instanceof Page ? (Page) reply : new Page("application/json; charset=utf-8", json(reply).getBytes(UTF_8));
        ex.getResponseHeaders().set("Content-Type", page.type);
        ex.sendResponseHeaders(page.data == null ? 404 : 200, page.data == null ? -1 : page.data.length);
        if (page.data != null) ex.getResponseBody().write(page.data);
        ex.close();
    }

    private static Object route(String path, Map<String, String> p, byte[] file) {
        switch (path) {
            case "/api/v2/phone_confirm/confirm": return confirm(p);
            case "/api/v2/phone_confirm/verify": checkCode(phone(p), p.get("confirm_code")); return ok();
            case "/api/v2/oauth2/access_token": return accessToken(p);
            case "/api/v2/register/phone": return register(p);
            case "/api/v2/reset_password/phone": return resetPassword(p);
            case "/download/app.apk": return new Page("application/vnd.android.package-archive", read("app.apk"));
        }
        if (path.startsWith("/static/") && STATIC_PAGES.contains(path.substring(8)))
            return new Page("text/html; charset=utf-8", read(path.substring(8)));
        if (path.startsWith("/avatar/")) return new Page("image/jpeg", avatars.get(path.substring(8)));
        if (!path.startsWith("/hyl_v1/")) return new Page("text/plain", null);
        // the WebView pages carry the tokens in their URL; one loaded without them is served as well
        boolean page = path.equals("/hyl_v1/canon_detail_html/") || path.equals("/hyl_v1/check_detail/");
        if (page && empty(p.get("access_token"))) return page(path, p);
        // the launch checks for an update before anyone is logged in
        if (path.equals("/hyl_v1/upgrade/")) return upgrade(p);
        Account a = actor(p);
        switch (path) {
            case "/hyl_v1/canon_detail_html/":
            case "/hyl_v1/check_detail/": return page(path, p);
            case "/hyl_v1/profile_info/": return profile(a);
            case "/hyl_v1/improve_info/": return improveInfo(a, p);
            case "/hyl_v1/sync_config/": return cityConfig(p);
            case "/hyl_v1/task_list/": return taskList(a, p);
            case "/hyl_v1/submit_task/": return submitTask(a, p);
            case "/hyl_v1/profile_update/": return profileUpdate(a, p);
            case "/hyl_v1/upload_avatar/": return uploadAvatar(a, file);
        }
        return new Page("text/plain", null);
    }

    // ---- accounts and tokens

    private static Object confirm(Map<String, String> p) {
        String phone = phone(p), type = p.get("type");
        boolean known = byPhone.containsKey(phone);
        if ("register".equals(type)) {
            if (known) throw new Refused(10001, "该手机号已注册");
        } else if ("password".equals(type)) {
            if (!known) throw new Refused(10002, "该手机号未注册");
        } else {
            throw new Refused(10003, "参数错误");
        }
        Code last = codes.get(phone);
        long wait = last == null ? 0 : last.sent + RESEND - now();
        if (wait > 0) throw new Refused(10004, "验证码已发送，请" + (wait + 999) / 1000 + "秒后再试");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, now()));
        lastSms.put(phone, code);
        // No SMS is sent in this stub: the code is only printed to standard output and kept in
        // lastSms, where tests read it through lastCode.
        System.out.println("SMS to " + phone + ": " + code);
        return ok("time_left", RESEND / 1000);
    }

    private static void checkCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || !c.code.equals(code) || now() - c.sent > CODE_LIFE) throw new Refused(10005, "验证码错误或已过期");
    }

    private static Object accessToken(Map<String, String> p) {
        Account a;
        switch (String.valueOf(p.get("grant_type"))) {
            case "password":
                a = byPhone.get(p.get("identity"));
                if (a == null || !a.password.equals(p.get("password"))) throw new Refused(10006, "手机号或密码错误");
                break;
            case "phone":
                String phone = p.containsKey("phone") ? p.get("phone") : p.get("identity");
                a = byPhone.get(phone);
                if (a == null) throw new Refused(10002, "该手机号未注册");
                checkCode(phone, p.get("confirm_code"));
                codes.remove(phone);
                break;
            case "refresh_token":
                Token t = refresh.get(p.get("token"));
                if (t == null || t.expires <= now()) throw new Refused(10007, "登录已失效，请重新登录");
                a = byId.get(t.actor);
                break;
            default:
                throw new Refused(10003, "参数错误");
        }
        return grant(a);
    }

    private static Object grant(Account a) {
        String at = token(), rt = token();
        access.put(at, new Token(a.id, now() + TOKEN_LIFE));
        refresh.put(rt, new Token(a.id, now() + REFRESH_LIFE));
        return ok("actor_id", a.id, "actor_type", 1, "access_token", at, "refresh_token", rt);
    }

    private static String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static Object register(Map<String, String> p) {
        String phone = phone(p), name = p.get("display_name");
        if (empty(name)) throw new Refused(10003, "请输入您的用户名");
        if (byPhone.containsKey(phone)) throw new Refused(10001, "该手机号已注册");
        checkCode(phone, p.get("confirm_code"));
        Account a = new Account();
        a.id = nextId++;
        a.phone = phone;
        a.name = name;
        a.password = password(p);
        codes.remove(phone);
        byPhone.put(phone, a);
        byId.put(a.id, a);
        return grant(a);
    }

    private static Object resetPassword(Map<String, String> p) {
        Account a = byPhone.get(phone(p));
        if (a == null) throw new Refused(10002, "该手机号未注册");
        checkCode(a.phone, p.get("confirm_code"));
        a.password = password(p);
        codes.remove(a.phone);
        return ok();
    }

    /** The account of a valid actor_id + access_token pair; otherwise status 20007. */
    private static Account actor(Map<String, String> p) {
        Token t = access.get(String.valueOf(p.get("access_token")));
        String id = p.get("actor_id");
        if (t == null || t.expires <= now() || id != null && !id.equals(String.valueOf(t.actor)))
            throw new Refused(20007, "授权已过期，请重新登录");
        return byId.get(t.actor);
    }

    // ---- profile and tasks

    private static Object profile(Account a) {
        if (a.yc == null) return m("status", 30002);
        LocalDate today = today();
        int gone = (int) ChronoUnit.DAYS.between(a.yc.minusDays(280), today);
        String[] w = week(gone / 7);
        return ok("response", m("yc_date", a.yc.toString(), "display_name", a.name, "avatar", a.avatar, "city", a.city,
                "pyc_weight", a.weight, "tips", w[2], "going_days", ChronoUnit.DAYS.between(today, a.yc),
                "gone_days", gone, "week", gone / 7, "day", gone % 7,
                "canon_day", m("title", "孕期第" + gone + "天", "content", w[3]),
                "canon_week", m("title", "孕" + gone / 7 + "周 " + w[0], "content", w[1]),
                "tasks", tasks(a, today), "child_sex", "", "child_birthday", "", "payment_status", a.paid ? 0 : 1));
    }

    private static Object improveInfo(Account a, Map<String, String> p) {
        LocalDate yc;
        if (!empty(p.get("pre_date"))) {
            yc = date(p.get("pre_date"));
        } else {
            int cycle;
            try {
                cycle = Integer.parseInt(p.get("yj_cycle"));
            } catch (RuntimeException e) {
                throw new Refused(10003, "请选择您的月经周期");
            }
            yc = date(p.get("last_yj_date")).plusDays(280 + cycle - 28);
        }
        double weight = weight(p.get("pre_weight"));
        if (empty(p.get("city_code"))) throw new Refused(10003, "请选择您的所在城市");
        a.yc = yc;
        a.weight = weight;
        a.city = p.get("city_code");
        // a city's code is kept as its "province-city" name; any other text as it was sent
        for (String[] line : cities)
            for (int i = 2; i < line.length; i++) if (line[i].endsWith(":" + a.city)) a.city = line[0] + "-" + line[i].split(":")[0];
        if (a.firstDay == null) a.firstDay = today();
        return ok();
    }

    private static Object profileUpdate(Account a, Map<String, String> p) {
        LocalDate yc = empty(p.get("pre_date")) ? a.yc : date(p.get("pre_date"));
        double weight = empty(p.get("pre_weight")) ? a.weight : weight(p.get("pre_weight"));
        a.yc = yc;
        a.weight = weight;
        if (!empty(p.get("display_name"))) a.name = p.get("display_name");
        if (!empty(p.get("city"))) a.city = p.get("city");
        return ok();
    }

    private static Object uploadAvatar(Account a, byte[] file) {
        if (file == null || file.length == 0) throw new Refused(10003, "请选择头像图片");
        String name = a.id + "_" + ++avatarSeq + ".jpg";
        avatars.put(name, file);
        a.avatar = "http://127.0.0.1:" + port + "/avatar/" + name;
        return ok("response", m("avatar", a.avatar));
    }

    /** The day's tasks: 3 to 6 of the pool, chosen by the date. */
    private static List<String> taskIds(LocalDate d) {
        long e = d.toEpochDay();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 3 + Math.floorMod(e, 4); i++) ids.add(String.valueOf(Math.floorMod(e * 5 + i, taskPool.size()) + 1));
        return ids;
    }

    private static List<Object> tasks(Account a, LocalDate d) {
        List<Object> list = new ArrayList<>();
        Set<String> done = a.done.getOrDefault(d, Set.of());
        for (String id : taskIds(d))
            list.add(m("task_id", id, "task", taskPool.get(Integer.parseInt(id) - 1), "is_finish", done.contains(id)));
        return list;
    }

    private static Object taskList(Account a, Map<String, String> p) {
        if (a.firstDay == null) throw new Refused(30002, "请先完善资料");
        int page;
        try {
            page = Math.max(1, Integer.parseInt(p.get("current_page")));
        } catch (RuntimeException e) {
            page = 1;
        }
        LocalDate today = today();
        int days = (int) Math.max(0, ChronoUnit.DAYS.between(a.firstDay, today) + 1);
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * 7; i < Math.min(page * 7, days); i++) {
            LocalDate d = today.minusDays(i);
            Set<String> done = a.done.getOrDefault(d, Set.of());
            List<String> ids = taskIds(d);
            list.add(m("task_date", d.toString(), "total_task_count", ids.size(),
                    "finish_task_count", ids.stream().filter(done::contains).count(), "task_content", tasks(a, d)));
        }
        return ok("response", m("maxpage", (days + 6) / 7, "result", days, "task_list", list));
    }

    private static Object submitTask(Account a, Map<String, String> p) {
        LocalDate d = date(p.get("task_date"));
        if (!taskIds(d).contains(p.get("task_id"))) throw new Refused(10008, "任务不存在");
        a.done.computeIfAbsent(d, k -> new HashSet<>()).add(p.get("task_id"));
        return ok();
    }

    // ---- config, upgrade and pages

    private static Object cityConfig(Map<String, String> p) {
        if (!"city_config".equals(p.get("query_type"))) throw new Refused(10003, "参数错误");
        List<Object> config = new ArrayList<>();
        for (String[] line : cities) {
            List<Object> states = new ArrayList<>();
            for (int i = 2; i < line.length; i++) states.add(m("name", line[i].split(":")[0], "code", line[i].split(":")[1]));
            config.add(m("name", line[0], "code", line[1], "states", states));
        }
        return ok("response", m("config", config));
    }

    private static Object upgrade(Map<String, String> p) {
        String[] latest = latestVersion.split("\\."), current = String.valueOf(p.get("current_version")).split("\\.");
        int cmp = 0;
        for (int i = 0; cmp == 0 && i < Math.max(latest.length, current.length); i++)
            cmp = Integer.compare(number(latest, i), number(current, i));
        if (cmp <= 0) return m("status", 40001);
        return ok("response", m("url", "http://127.0.0.1:" + port + "/download/app.apk", "last_version", latestVersion,
                "upgrade_desc", upgradeDesc, "is_force", false));
    }

    private static Object page(String path, Map<String, String> p) {
        if (path.equals("/hyl_v1/check_detail/")) {
            String id = String.valueOf(p.get("check_id"));
            int n = id.matches("check_([1-9]|1[0-6])") ? Integer.parseInt(id.substring(6)) : 0;
            if (n == 0) throw new Refused(10003, "检查项不存在");
            return html("第" + n + "次产检：" + checks.get(n - 1)[0], checks.get(n - 1)[1]);
        }
        int n;
        try {
            n = Integer.parseInt(p.get("canon_date"));
        } catch (RuntimeException e) {
            throw new Refused(10003, "参数错误");
        }
        String type = p.get("canon_type");
        if ("day".equals(type)) {
            String[] w = week(n / 7);
            return html("孕期第" + n + "天", w[3], w[2]);
        }
        if (!"week".equals(type)) throw new Refused(10003, "参数错误");
        String[] w = week(n);
        return html("孕" + n + "周 " + w[0], w[1], "本周提醒：" + w[2]);
    }

    private static Page html(String title, String... paragraphs) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h2>").append(title).append("</h2>");
        for (String s : paragraphs) b.append("<p>").append(s).append("</p>");
        return new Page("text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(UTF_8));
    }

    // ---- helpers

    private static long now() {
        // This stub's time is the machine clock plus clockOffset, which only advanceClock raises
        // and reset sets back to zero. Tests use it to expire codes, tokens and "today" without
        // waiting.
        return System.currentTimeMillis() + clockOffset;
    }

    private static LocalDate today() {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String[] week(int week) {
        return weeks.get(Math.max(1, Math.min(40, week)) - 1);
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String phone(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) throw new Refused(10003, "请输入正确的手机号");
        return phone;
    }

    private static String password(Map<String, String> p) {
        String password = p.get("password");
        if (password == null || password.length() < 6) throw new Refused(10003, "密码长度至少6位");
        return password;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            throw new Refused(10003, "日期格式不正确");
        }
    }

    private static double weight(String s) {
        try {
            double weight = Double.parseDouble(s);
            if (weight > 0 && weight < 1000) return weight;
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Refused(10003, "请输入正确的体重");
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> map = m("status", 0);
        map.putAll(m(kv));
        return map;
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k.toString()) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((List<?>) o).forEach(v -> j.add(json(v)));
            return j.toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    private static void form(String s, Map<String, String> p) {
        if (empty(s)) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Puts the text parts into p and answers the file part's bytes (or null). */
    private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, h).contains("filename=")) file = data.getBytes(ISO_8859_1);
            else p.put(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
        }
        return file;
    }

    private static Path dir() {
        return Paths.get(System.getProperty("stubserver.data", System.getProperty("basedir", ".") + "/stubs/server/data"));
    }

    private static byte[] read(String name) {
        try {
            return Files.readAllBytes(dir().resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> lines(String name) {
        List<String> list = new ArrayList<>();
        for (String line : new String(read(name), UTF_8).split("\n")) if (!line.isBlank()) list.add(line.trim());
        return list;
    }

    private static List<String[]> split(List<String> lines, String separator) {
        List<String[]> list = new ArrayList<>();
        for (String line : lines) list.add(line.split(separator));
        return list;
    }
}
