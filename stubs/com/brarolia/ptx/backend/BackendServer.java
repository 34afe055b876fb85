// Stand-in for the ptx server, which cannot be had: the backend the app's presenters talk to.
// 后端替身：JDK 自带的 com.sun.net.httpserver + Jackson，状态全在内存里，由 backend-data.json 播种，每次 reset() 还原。
package com.brarolia.ptx.backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

@SuppressWarnings({"unchecked", "serial"})
public class BackendServer {
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> TREND_FIELDS = List.of("id", "user_id", "dynamic_title", "dynamic_img", "status", "create_time");
    private static final AtomicLong UPLOADS = new AtomicLong();

    private final int port;
    private final String base;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path uploadDir;
    private final Thread keeper;
    private final AtomicBoolean stopped = new AtomicBoolean();

    // ---- 内存状态（reset() 从数据文件重建）----
    private Map<String, Map<String, Object>> users;          // userId -> 用户记录（含 password 摘要、market_name）
    private final List<Map<String, Object>> trends = new ArrayList<>(); // 全部动态（内部多一个 categories 列表；reset 时原地重填）
    private Map<String, Map<String, Object>> auths;          // userId -> 实名认证记录
    private List<Map<String, Object>> support, quanyi;
    private Map<String, Object> version;
    private String indexImg;
    private final Map<String, String> codes = new HashMap<>(); // (phone#type) -> 未使用的验证码
    private final Map<String, String> sent = new HashMap<>();  // (phone#type) -> 最后发出的验证码
    private final Map<String, Map<String, Object>> orders = new HashMap<>(); // order_no -> 订单 {userId, type, paid}
    private long nextTrendId;

    /** 启动（本类加载器里该端口已有实例则复用），并把状态还原为种子数据。 */
    public static synchronized BackendServer start(int port) {
        BackendServer b = RUNNING.get(port);
        if (b == null) {
            // 另一个类加载器（如另一个 Robolectric 沙箱）里的实例占着端口：打断它的看守线程让它自己关掉
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("ptx-backend-" + port)) {
                    t.interrupt();
                    try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                }
            try { b = new BackendServer(port); } catch (IOException e) { throw new IllegalStateException("backend: cannot listen on port " + port, e); }
            RUNNING.put(port, b);
        }
        b.reset();
        return b;
    }

    private BackendServer(int port) throws IOException {
        this.port = port;
        this.base = "http://127.0.0.1:" + port + "/";
        this.uploadDir = Files.createTempDirectory("ptx-upload");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        keeper = new Thread(() -> {
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { stop(); }
        }, "ptx-backend-" + port);
        keeper.setDaemon(true);
        keeper.start();
    }

    public void stop() {
        if (!stopped.compareAndSet(false, true)) return;
        http.stop(0);
        pool.shutdownNow();
        synchronized (BackendServer.class) { RUNNING.remove(port, this); }
        if (Thread.currentThread() != keeper) keeper.interrupt();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("[backend] listening on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    /** 状态还原为种子数据；动态的 create_time 由 days_ago + time 相对今天算出，相对路径改成本服务器的绝对 URL。 */
    public synchronized void reset() {
        Map<String, Object> seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            seed = JSON.readValue(Objects.requireNonNull(in, "backend-data.json not on the classpath"), Map.class);
        } catch (IOException e) { throw new IllegalStateException(e); }
        users = new LinkedHashMap<>();
        for (Map<String, Object> u : (List<Map<String, Object>>) seed.get("users")) {
            for (String k : List.of("headImg", "merchant_head_img", "img_url")) u.put(k, abs((String) u.get(k)));
            users.put((String) u.get("userId"), u);
        }
        trends.clear();
        LocalDate today = LocalDate.now();
        nextTrendId = 1;
        for (Map<String, Object> t : (List<Map<String, Object>>) seed.get("trends")) {
            int daysAgo = (Integer) t.remove("days_ago");
            t.put("create_time", today.minusDays(daysAgo) + " " + t.remove("time"));
            t.put("dynamic_img", Arrays.stream(((String) t.remove("images")).split("\\|")).map(this::abs).collect(Collectors.joining("|")));
            trends.add(t);
            nextTrendId = Math.max(nextTrendId, Long.parseLong((String) t.get("id")) + 1);
        }
        auths = new HashMap<>((Map<String, Map<String, Object>>) seed.get("auths"));
        for (Map<String, Object> a : auths.values()) absFields(a, "identity_img_front", "identity_img_contrary");
        support = (List<Map<String, Object>>) seed.get("support");
        support.forEach(s -> absFields(s, "service_img_url"));
        quanyi = (List<Map<String, Object>>) seed.get("quanyi");
        version = absFields((Map<String, Object>) seed.get("version"), "updurl");
        indexImg = abs((String) seed.get("index_img"));
        codes.clear();
        sent.clear();
        orders.clear();
    }

    // ---- 供测试查看/修改状态 ----
    /** 最后一次发给 (phone, type) 的验证码（用过也还在），没有则 null。 */
    public synchronized String smsCode(String phone, String type) { return sent.get(phone + "#" + type); }
    /** 用户记录本身（可改，如 guarantee_status）。 */
    public synchronized Map<String, Object> user(String userId) { return users.get(userId); }
    /** 全部动态（活列表，reset 后仍是同一个；每条多一个内部字段 categories）。 */
    public synchronized List<Map<String, Object>> trends() { return trends; }
    /** 该用户的实名认证记录，没有则 null。 */
    public synchronized Map<String, Object> auth(String userId) { return auths.get(userId); }
    /** 版本信息本身（可改，如 newversion）。 */
    public synchronized Map<String, Object> version() { return version; }
    public String baseUrl() { return base; }

    // ---- HTTP ----
    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** 一次请求：表单字段、上传文件（字段名 -> 已保存文件的 URL）、token。 */
    private static class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, String> files = new LinkedHashMap<>();
        String token;
        String get(String k) {
            String v = fields.get(k);
            if (v == null) throw new Fail(400, "缺少参数: " + k);
            return v;
        }
        String opt(String k, String def) { return fields.getOrDefault(k, def); }
        int num(String k, int def) {
            try { return fields.containsKey(k) ? Integer.parseInt(fields.get(k).trim()) : def; } catch (NumberFormatException e) { throw new Fail(400, "参数错误: " + k); }
        }
        String file(String k, String msg) {
            String v = files.get(k);
            if (v == null) throw new Fail(400, msg);
            return v;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            try {
                if (path.startsWith("img/")) { png(ex, path.substring(4)); return; }
                if (path.startsWith("upload/")) { uploaded(ex, path.substring(7)); return; }
                Req r = parse(ex);
                Object data;
                synchronized (this) { data = route(path, r); }
                reply(ex, 200, "成功", data);
            } catch (Fail f) {
                reply(ex, f.code, f.getMessage(), null);
            } catch (Exception e) {
                e.printStackTrace();
                reply(ex, 500, "服务器错误: " + e, null);
            }
        }
    }

    /** 所有 JSON 回复 HTTP 状态都是 200，成败看 code。 */
    private void reply(HttpExchange ex, int code, String msg, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** GET img/<name>.png：按名字生成颜色的真 PNG。 */
    private void png(HttpExchange ex, String name) throws IOException {
        if (!name.endsWith(".png") || name.contains("/")) throw new Fail(404, "文件不存在");
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x80 | (h & 0x7F), 0x80 | ((h >> 8) & 0x7F), 0x80 | ((h >> 16) & 0x7F)));
        g.fillRect(0, 0, 300, 300);
        g.setColor(new Color((h >> 4) & 0x7F, (h >> 12) & 0x7F, (h >> 20) & 0x7F));
        g.fillRect(75, 75, 150, 150);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** GET upload/<name>：上传后保存的文件。 */
    private void uploaded(HttpExchange ex, String name) throws IOException {
        Path p = uploadDir.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !p.startsWith(uploadDir) || !Files.isRegularFile(p)) throw new Fail(404, "文件不存在");
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
    }

    // ---- 请求解析：查询串 + urlencoded 表单 或 multipart/form-data（文件存入临时目录）----
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\""), FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.token = ex.getRequestHeaders().getFirst("token");
        urlencoded(ex.getRequestURI().getRawQuery(), r.fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (!ct.toLowerCase().startsWith("multipart/form-data")) {
            urlencoded(new String(body, StandardCharsets.UTF_8), r.fields);
            return r;
        }
        String boundary = ct.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break; // 结束分隔符
            start += 2; // CRLF
            int next = indexOf(body, delim, start), hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, next - 2);
            Matcher n = NAME.matcher(headers), fn = FILENAME.matcher(headers);
            if (n.find()) {
                if (fn.find()) {
                    String stored = UPLOADS.incrementAndGet() + "_" + fn.group(1).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
                    Files.write(uploadDir.resolve(stored), content);
                    r.files.put(n.group(1), base + "upload/" + stored);
                } else r.fields.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return r;
    }

    private static void urlencoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- 接口 ----
    private Object route(String path, Req r) {
        return switch (path) {
            case "api/dynamic/upperDownList" -> {
                String uid = uid(r), kw = r.opt("content", "").trim();
                int status = r.num("status", 1);
                yield page(r, newest(trends.stream().filter(t -> uid.equals(t.get("user_id")) && status == (Integer) t.get("status")
                        && ((String) t.get("dynamic_title")).contains(kw))).stream().map(this::view).collect(Collectors.toList()));
            }
            case "api/dynamic/batchDown" -> { own(r).forEach(t -> t.put("status", 2)); yield null; }
            case "api/dynamic/batchUpper" -> { own(r).forEach(t -> t.put("status", 1)); yield null; }
            case "api/dynamic/batchDel" -> { trends.removeAll(own(r)); yield null; }
            case "api/dynamic/userList" -> {
                String uid = uid(r), cls = r.get("dynamic_class_label_id"), kw = r.opt("content", "").trim();
                List<Map<String, Object>> list = newest(trends.stream().filter(t -> uid.equals(t.get("user_id")) && (Integer) t.get("status") == 1
                        && ((String) t.get("dynamic_title")).contains(kw)));
                yield page(r, list.stream().map(t -> {
                    Map<String, Object> v = view(t);
                    v.put("is_add", ((List<String>) t.get("categories")).contains(cls) ? 1 : 0);
                    return v;
                }).collect(Collectors.toList()));
            }
            case "api/dynamic/addClass" -> {
                String cls = r.get("dynamic_class_label_id");
                for (Map<String, Object> t : own(r)) {
                    List<String> c = (List<String>) t.get("categories");
                    if (!c.contains(cls)) c.add(cls);
                }
                yield null;
            }
            case "api/dynamic/save" -> {
                String uid = uid(r);
                Map<String, Object> t = trend(r.get("dynamic_id"));
                if (!uid.equals(t.get("user_id"))) throw new Fail(403, "只能编辑自己的动态");
                t.put("dynamic_title", r.opt("dynamic_title", ""));
                String imgs = images(r);
                if (!imgs.isEmpty()) t.put("dynamic_img", imgs);
                yield null;
            }
            case "api/dynamic/forward" -> {
                String uid = uid(r);
                Map<String, Object> src = trend(r.get("dynamic_id")), t = new LinkedHashMap<>();
                String imgs = images(r);
                t.put("id", String.valueOf(nextTrendId++));
                t.put("user_id", uid);
                t.put("dynamic_title", r.opt("dynamic_title", (String) src.get("dynamic_title")));
                t.put("dynamic_img", imgs.isEmpty() ? src.get("dynamic_img") : imgs); // 没带图就沿用原动态的图
                t.put("status", 1);
                t.put("create_time", LocalDateTime.now().format(TIME));
                t.put("categories", new ArrayList<String>());
                trends.add(t);
                yield null;
            }
            case "api/user/uploadHead" -> head(r, "headImg");
            case "api/user/uploadShopHead" -> head(r, "merchant_head_img");
            case "api/sms/getCode" -> {
                String phone = r.get("phone"), type = r.get("type"), code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
                codes.put(phone + "#" + type, code);
                sent.put(phone + "#" + type, code);
                System.out.println("[sms] " + phone + " " + type + " " + code); // 短信网关替身：验证码打到日志
                yield null;
            }
            case "api/user/bindPhone" -> {
                uid(r);
                String phone = r.get("phone");
                checkCode(phone, "4", r.get("code"));
                Map<String, Object> u = users.values().stream().filter(x -> r.get("unionid").equals(x.get("unionid"))).findFirst()
                        .orElseThrow(() -> new Fail(400, "用户不存在"));
                phoneFree(phone, u);
                codes.remove(phone + "#4");
                u.put("mobile", phone);
                yield null;
            }
            case "api/user/replacePhone" -> {
                Map<String, Object> u = me(r);
                String phone = r.get("phone"), newPhone = r.get("new_phone");
                if (!phone.equals(u.get("mobile"))) throw new Fail(400, "原手机号不正确");
                checkCode(phone, "5", r.get("code"));
                checkCode(newPhone, "5", r.get("new_code"));
                phoneFree(newPhone, u);
                codes.remove(phone + "#5");
                codes.remove(newPhone + "#5");
                u.put("mobile", newPhone);
                yield null;
            }
            case "api/user/modifyPassword" -> {
                String phone = r.get("phone"), pwd = r.get("password");
                if (!pwd.equals(r.get("repeat_password"))) throw new Fail(400, "两次输入的密码不一致");
                Map<String, Object> u = users.values().stream().filter(x -> phone.equals(x.get("mobile"))).findFirst()
                        .orElseThrow(() -> new Fail(400, "该手机号未注册"));
                checkCode(phone, "2", r.get("code"));
                codes.remove(phone + "#2");
                u.put("password", pwd); // 存的就是 App 发来的摘要
                yield null;
            }
            case "api/app/version" -> new LinkedHashMap<>(version);
            case "api/app/supportList" -> support;
            case "api/app/indexImg" -> Map.of("img_url", indexImg);
            case "api/shop/setting" -> {
                Map<String, Object> u = me(r), s = new LinkedHashMap<>();
                s.put("content", u.get("content"));
                s.put("market_name", u.get("market_name"));
                yield s;
            }
            case "api/shop/statistics" -> {
                String uid = uid(r), today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
                List<String> times = trends.stream().filter(t -> uid.equals(t.get("user_id"))).map(t -> (String) t.get("create_time")).collect(Collectors.toList());
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("today_count", times.stream().filter(x -> x.startsWith(today)).count());
                s.put("yesterday_count", times.stream().filter(x -> x.startsWith(yesterday)).count());
                s.put("total_count", times.size());
                yield s;
            }
            case "api/user/message" -> {
                // 提醒按 App 的判断顺序：资料 > 担保 > 售后服务 > 未认证；subject_auth = 认证记录的 pass_status，没有记录为 -1
                Map<String, Object> u = me(r), a = auths.get(u.get("userId")), m = new LinkedHashMap<>();
                m.put("subject_auth", a == null ? -1 : a.get("pass_status"));
                m.put("remind_data_edit", blank(u.get("merchant_nickname")) || blank(u.get("merchant_head_img")) ? 1 : 0);
                m.put("remind_guarantee", "1".equals(String.valueOf(u.get("guarantee_status"))) ? 0 : 1);
                m.put("remind_service", blank(u.get("content")) ? 1 : 0);
                m.put("remind_subject_auth", a == null ? 1 : 0);
                m.put("type", a == null ? 0 : a.get("type"));
                yield m;
            }
            case "api/vip/quanyiList" -> { me(r); yield quanyi; }
            case "api/auth/detail" -> {
                Map<String, Object> a = auths.get(uid(r)), d = new LinkedHashMap<>();
                if (a == null) throw new Fail(400, "暂未提交认证");
                for (String k : List.of("pass_status", "real_name", "identity_id", "identity_img_front", "identity_img_contrary")) d.put(k, a.get(k));
                yield d;
            }
            case "api/auth/personal" -> {
                String uid = uid(r);
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("type", r.num("type", 1));
                a.put("pass_status", 0); // 审核中
                a.put("real_name", r.get("real_name"));
                a.put("identity_id", r.get("identity_id"));
                a.put("identity_img_front", r.file("identity_img_front", "请上传身份证正面照片"));
                a.put("identity_img_contrary", r.file("identity_img_contrary", "请上传身份证反面照片"));
                auths.put(uid, a);
                yield null;
            }
            case "api/pay/order" -> {
                String no = String.format("PTX%08d", orders.size() + 1);
                orders.put(no, new HashMap<>(Map.of("userId", uid(r), "type", r.get("type"), "paid", false)));
                yield Map.of("order", String.format("ptx_pay&type=%s&money=%s&order_no=%s", r.get("type"), r.get("money"), no));
            }
            case "api/pay/paid" -> {
                // 支付宝回答已付后 App 确认订单：标记已付；担保金订单(type 1)开通担保服务
                Map<String, Object> u = me(r), o = orders.get(r.get("order_no"));
                if (o == null || !u.get("userId").equals(o.get("userId"))) throw new Fail(400, "订单不存在");
                o.put("paid", true);
                if ("1".equals(o.get("type"))) u.put("guarantee_status", "1");
                yield Map.of("guarantee_status", String.valueOf(u.get("guarantee_status")));
            }
            default -> throw new Fail(404, "接口不存在");
        };
    }

    // ---- 小工具 ----
    private Map<String, Object> me(Req r) {
        if (r.token == null || r.token.isEmpty()) throw new Fail(401, "请先登录");
        return users.values().stream().filter(u -> r.token.equals(u.get("token"))).findFirst().orElseThrow(() -> new Fail(401, "请先登录"));
    }

    private String uid(Req r) { return (String) me(r).get("userId"); }

    private Map<String, Object> trend(String id) {
        return trends.stream().filter(t -> id.equals(t.get("id"))).findFirst().orElseThrow(() -> new Fail(400, "动态不存在"));
    }

    /** ids（"|" 分隔）里属于当前用户的动态；别人的和不存在的忽略。 */
    private List<Map<String, Object>> own(Req r) {
        String uid = uid(r);
        Set<String> ids = Arrays.stream(r.get("ids").split("\\|")).map(String::trim).collect(Collectors.toSet());
        return trends.stream().filter(t -> uid.equals(t.get("user_id")) && ids.contains(t.get("id"))).collect(Collectors.toList());
    }

    /** 新的在前：create_time 倒序，同一时刻按 id 倒序。 */
    private static List<Map<String, Object>> newest(java.util.stream.Stream<Map<String, Object>> s) {
        return s.sorted(Comparator.comparing((Map<String, Object> t) -> (String) t.get("create_time"))
                .thenComparing(t -> Long.parseLong((String) t.get("id"))).reversed()).collect(Collectors.toList());
    }

    private static <T> List<T> page(Req r, List<T> all) {
        int p = Math.max(1, r.num("page", 1)), n = Math.max(1, r.num("limit", 10)), from = (p - 1) * n;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + n)));
    }

    private Map<String, Object> view(Map<String, Object> t) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : TREND_FIELDS) v.put(k, t.get(k));
        return v;
    }

    /** 上传的 image1..imageN 按序号拼成 "|" 分隔的 URL。 */
    private static String images(Req r) {
        return r.files.entrySet().stream().filter(e -> e.getKey().matches("image\\d+"))
                .sorted(Comparator.comparingInt(e -> Integer.parseInt(e.getKey().substring(5))))
                .map(Map.Entry::getValue).collect(Collectors.joining("|"));
    }

    private Object head(Req r, String field) {
        Map<String, Object> u = me(r);
        String url = r.file("head", "请选择图片");
        u.put(field, url);
        return Map.of("head", url);
    }

    private void checkCode(String phone, String type, String code) {
        if (code == null || !code.equals(codes.get(phone + "#" + type))) throw new Fail(400, "验证码错误");
    }

    private void phoneFree(String phone, Map<String, Object> self) {
        if (users.values().stream().anyMatch(x -> x != self && phone.equals(x.get("mobile")))) throw new Fail(400, "该手机号已被其他账号绑定");
    }

    private static boolean blank(Object o) { return o == null || o.toString().trim().isEmpty(); }

    private String abs(String s) { return s == null || s.isEmpty() || s.startsWith("http") ? s : base + s; }

    private Map<String, Object> absFields(Map<String, Object> m, String... keys) {
        for (String k : keys) m.put(k, abs((String) m.get(k)));
        return m;
    }
}
