// A stand-in for the app's backend (the real server can't be had here): a small JDK HTTP server that
// serves POST /api/advertising/interfaceProcessor as the app's api.request.ApiClient sends it, keeps
// its state in memory and is seeded from catalogue.json beside it. Start: see the README.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * 后端替身。请求体 {data, copies_data, signature?, timestamp?}：data / copies_data 是 JSON 文本的
 * UTF-8 Base64（app.display.NetworkRequester.encode），copies_data 里是 controller / api_name。
 * 应答 {code, msg, data}：code 1 成功，0 失败（app 弹出 msg），401 未登录。
 */
public final class BackendServer {
    public static final String API_PATH = "/api/advertising/interfaceProcessor";
    /** 签名有效期（秒），app 在 295 秒时刷新。 */
    public static final long SIGNATURE_TTL = 300;

    // ---- 状态（测试可直接读写） ----
    public final Map<String, Object> catalogue;
    public final Map<String, Object> config;
    public final Map<String, Object> channel;
    /** 用户 id -> 用户 */
    public final Map<Long, Map<String, Object>> users = new ConcurrentHashMap<>();
    /** token -> 用户 id */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** 手机号 -> 最近一次发出的短信验证码 */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** 用户 id -> 追剧（vl_id，按加入顺序） */
    public final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    /** 用户 id -> 观看历史（vl_id -> {vl_id, vid, weigh, time}） */
    public final Map<Long, Map<Long, Map<String, Object>>> history = new ConcurrentHashMap<>();
    /** 用户 id -> 点赞的剧集 */
    public final Map<Long, Set<String>> likes = new ConcurrentHashMap<>();
    /** 用户 id -> 看广告解锁的集（"剧id_集数"） */
    public final Map<Long, Set<String>> unlocks = new ConcurrentHashMap<>();
    /** 用户 id -> 金币流水 / 现金流水 / 下级贡献流水 / 充值记录 */
    public final Map<Long, List<Map<String, Object>>> coinLog = new ConcurrentHashMap<>();
    public final Map<Long, List<Map<String, Object>>> moneyLog = new ConcurrentHashMap<>();
    public final Map<Long, List<Map<String, Object>>> childMoneyLog = new ConcurrentHashMap<>();
    public final Map<Long, List<Map<String, Object>>> payLog = new ConcurrentHashMap<>();
    /** 用户 id -> 签到日期（yyyy-MM-dd） */
    public final Map<Long, Set<String>> signDays = new ConcurrentHashMap<>();
    /** 用户 id -> 计数类配置（如 round_look_max_nums）今日已用次数 */
    public final Map<String, Integer> lookCounts = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> feedback = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> withdrawals = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> orders = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> adLogs = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> appStarts = new CopyOnWriteArrayList<>();
    /** 发出的广告签名 sign -> 用户 id；已领取的签名与 trans_id；核验过、尚未经 addcoin 入账的广告金币 */
    public final Map<String, Long> adSigns = new ConcurrentHashMap<>();
    public final Set<String> claimedTransIds = ConcurrentHashMap.newKeySet();
    public final Map<Long, Long> adPool = new ConcurrentHashMap<>();
    /** 上传的文件 name -> 字节 */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** 每个请求解码后的记录 "controller api params" */
    public final List<String> requestLog = new CopyOnWriteArrayList<>();
    /** While a test keeps this latch closed, video answers wait (a slow network); null answers at once. */
    public volatile java.util.concurrent.CountDownLatch mediaGate;

    private final HttpServer http;
    private final File baseDir;
    private final KeyPair keys;
    private final AtomicLong nextUserId = new AtomicLong(10001);
    private final AtomicLong nextRecordId = new AtomicLong(1);
    private final Random random = new Random();

    private BackendServer(int port, File catalogueFile) throws Exception {
        this.baseDir = catalogueFile.getAbsoluteFile().getParentFile();
        this.catalogue = Json.obj(Json.parse(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8)));
        this.config = Json.obj(catalogue.get("config"));
        this.channel = Json.obj(catalogue.get("channel"));
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        this.keys = gen.generateKeyPair();
        this.http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        log("listening on " + url() + " catalogue=" + catalogueFile);
    }

    /** 在 port 上启动（0 = 任一空闲端口）；目录文件取系统属性 drama.backend.catalogue 或 stubs/backend/catalogue.json。 */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, findCatalogue());
        } catch (Exception e) {
            throw new IllegalStateException("backend start failed: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendServer server = start(port);
        System.out.println("[backend] started: -Ddrama.backend.url=" + server.url());
    }

    private static File findCatalogue() {
        String prop = System.getProperty("drama.backend.catalogue");
        if (prop != null && !prop.isEmpty()) return new File(prop);
        for (String p : new String[]{"stubs/backend/catalogue.json", "catalogue.json", "../catalogue.json", "../../stubs/backend/catalogue.json"}) {
            File f = new File(p);
            if (f.isFile()) return f;
        }
        throw new IllegalStateException("catalogue.json not found (set -Ddrama.backend.catalogue=...)");
    }

    private static void log(String s) {
        System.out.println("[backend] " + s);
    }

    // ================= HTTP =================

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String base = "http://" + firstNonEmpty(ex.getRequestHeaders().getFirst("Host"), "localhost:" + port());
            if (API_PATH.equals(path) && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                Map<String, Object> answer = api(new String(body, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("token"), base);
                send(ex, 200, "application/json;charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else if ("/api/common/upload".equals(path) && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 200, "application/json;charset=UTF-8", Json.write(upload(ex, base)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
                send(ex, 200, "application/octet-stream", uploads.get(path.substring(9)));
            } else if (path.startsWith("/img/")) {
                // Every /img/ path, whether or not such an image exists, gets a freshly drawn
                // 90×120 PNG of one colour instead of real artwork. OR-ing with 0x404040 keeps
                // each colour channel at 0x40 or more.
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("/media/") || path.startsWith("/download/")) {
                File f = new File(new File(baseDir, path.startsWith("/media/") ? "media" : "download"), new File(path).getName());
                java.util.concurrent.CountDownLatch gate = mediaGate;
                // A closed gate holds each /media/ answer for at most 20 seconds, and the file is
                // then served whether or not the gate opened.
                if (gate != null && path.startsWith("/media/")) gate.await(20, java.util.concurrent.TimeUnit.SECONDS);
                if (f.isFile()) {
                    send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", Files.readAllBytes(f.toPath()));
                } else if (path.startsWith("/download/")) {
                    // A missing download still answers 200, with a short text body under the APK
                    // content type, so a download finishes but the file is not an installable
                    // package.
                    send(ex, 200, "application/vnd.android.package-archive", ("stand-in package " + f.getName()).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "application/json", Json.write(answer(0, "接口不存在", null)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            log("error: " + t);
            t.printStackTrace();
            send(ex, 500, "application/json", Json.write(answer(0, "服务器错误", null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** 任何 /img/*.png 都画一张纯色小图（颜色由路径决定）。 */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (path.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 90, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** multipart 上传：保存第一个文件，返回其地址。 */
    private Map<String, Object> upload(HttpExchange ex, String base) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = firstNonEmpty(ex.getRequestHeaders().getFirst("Content-Type"), "");
        byte[] file = body;
        int b = type.indexOf("boundary=");
        if (b >= 0) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(b + 9).replace("\"", "");
            int start = text.indexOf(boundary);
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int end = text.indexOf("\r\n" + boundary, headerEnd + 4);
            if (start >= 0 && headerEnd > 0 && end > headerEnd) {
                file = text.substring(headerEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        String name = "u" + nextRecordId.getAndIncrement() + ".jpg";
        uploads.put(name, file);
        log("upload " + name + " bytes=" + file.length);
        Map<String, Object> data = Json.map("url", "/uploads/" + name, "fullurl", base + "/uploads/" + name);
        return answer(1, "上传成功", data);
    }

    // ================= 接口 =================

    static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return answer(1, "操作成功", data);
    }

    static Map<String, Object> fail(String msg) {
        return answer(0, msg, null);
    }

    /** 不需要登录的接口 */
    private static boolean isPublic(String key) {
        return key.startsWith("pno ") || key.startsWith("djx ") || key.equals("account register")
                || key.equals("advertisingguration adposition") || key.equals("common advertisingstatus")
                || key.equals("prv mobilelogin") || key.equals("prv wxauthlogin");
    }

    /** 解码一个请求并作答。 */
    Map<String, Object> api(String bodyText, String token, String base) {
        Map<String, Object> body;
        try {
            body = Json.obj(Json.parse(bodyText));
        } catch (RuntimeException e) {
            return fail("请求格式错误");
        }
        Map<String, Object> copies = decode(body.get("copies_data"));
        String controller = Json.str(copies.get("controller"));
        String apiName = Json.str(copies.get("api_name"));
        if (controller.isEmpty() || apiName.isEmpty()) return fail("缺少接口参数");
        Map<String, Object> p = decode(body.get("data"));
        String key = controller.toLowerCase(Locale.ROOT) + " " + apiName.toLowerCase(Locale.ROOT);
        String line = controller + " " + apiName + " token=" + (token == null || token.isEmpty() ? "-" : token) + " params=" + Json.write(p);
        requestLog.add(line);
        log(line);

        Long uid = null;
        if (token != null && !token.isEmpty()) {
            uid = tokens.get(token);
            if (uid == null) return answer(401, "请登录后操作", null);
        }
        if (uid == null && !isPublic(key)) return answer(401, "请登录后操作", null);
        Object sig = body.get("signature");
        if (sig != null && !checkSignature(Json.str(sig), token, Json.lng(body.get("timestamp")))) {
            log("signature rejected for " + key);
            return answer(0, "验签失败", null);
        }
        Map<String, Object> user = uid == null ? null : users.get(uid);
        if (user != null && Json.lng(user.get("status")) == 2) {
            return fail("账号已被锁定，请联系客服");
        }
        try {
            return dispatch(key, p, user, token, base);
        } catch (RuntimeException e) {
            log("handler error " + key + ": " + e);
            e.printStackTrace();
            return fail("服务器错误");
        }
    }

    private static Map<String, Object> decode(Object field) {
        if (!(field instanceof String) || ((String) field).isEmpty()) return new LinkedHashMap<>();
        try {
            String json = new String(Base64.getDecoder().decode((String) field), StandardCharsets.UTF_8);
            Object v = Json.parse(json);
            return v instanceof Map ? Json.obj(v) : new LinkedHashMap<>();
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    private Map<String, Object> dispatch(String key, Map<String, Object> p, Map<String, Object> user, String token, String base) {
        long uid = user == null ? 0 : Json.lng(user.get("id"));
        switch (key) {
            // ---- 启动 / 配置 ----
            case "pno getsignaturekey": {
                long ts = System.currentTimeMillis() / 1000L;
                return ok(Json.map("signature", sign((token == null ? "" : token) + "|" + ts), "timestamp", ts,
                        "public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
            }
            case "pno config": {
                Map<String, Object> c = Json.copy(config);
                c.put("oss", base);
                return ok(c);
            }
            case "pno channel": {
                long min = Json.lng(channel.get("min_version_code"));
                String ver = Json.str(p.get("current_version"));
                if (min > 0 && versionCode(ver) < min) {
                    return answer(0, "当前版本过低请更新版本", Json.copy(channel));
                }
                return ok(Json.copy(channel));
            }
            case "advertisingguration adposition": {
                List<Object> all = Json.list(catalogue.get("adpositions"));
                List<Object> coding = Json.list(p.get("coding"));
                List<Object> out = new ArrayList<>();
                for (Object o : all) {
                    Map<String, Object> a = Json.obj(o);
                    if (coding.isEmpty() || coding.stream().anyMatch(c -> Json.lng(c) == Json.lng(a.get("coding")))) out.add(a);
                }
                return ok(out);
            }
            case "pno agreementhook": {
                Object html = Json.obj(catalogue.get("agreements")).get(Json.str(p.get("hook")));
                return html == null ? fail("协议不存在") : ok(html);
            }
            case "pno configdetail": {
                Object v = Json.obj(catalogue.get("configs")).get(Json.str(p.get("key")));
                return v == null ? fail("配置不存在") : ok(v);
            }
            case "common advertisingstatus":
                return ok(Json.map("advertising_status", config.get("advertising_status")));
            case "prv logappstart":
                appStarts.add(Json.map("user_id", uid, "time", now()));
                return ok(null);
            case "prv channeldata":
                return ok(null);

            // ---- 账号 ----
            case "pno sendsms": {
                String mobile = Json.str(p.get("mobile"));
                if (!mobile.matches("\\d{11}")) return fail("手机号格式错误");
                // No text message goes out, as a real SMS service would send one: the six-digit
                // code is only kept in smsCodes and printed to the server log, where a tester
                // reads it. A new request replaces the earlier code for that number.
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                smsCodes.put(mobile, code);
                log("SMS code for " + mobile + " (" + Json.str(p.get("event")) + "): " + code);
                return answer(1, "发送成功", null);
            }
            case "account register": {
                String device = Json.str(p.get("device_id"));
                Map<String, Object> u = user;
                if (u == null && !device.isEmpty()) {
                    for (Map<String, Object> x : users.values()) {
                        if (device.equals(x.get("device_id")) && Json.str(x.get("mobile")).isEmpty() && Json.str(x.get("openid")).isEmpty()) u = x;
                    }
                }
                if (u == null) {
                    u = newUser(device);
                    String inviter = firstNonEmpty(Json.str(p.get("user_invite")), Json.str(p.get("agent_invite")));
                    Map<String, Object> parent = byInvite(inviter);
                    if (parent != null) u.put("pid", parent.get("id"));
                }
                return ok(publicUser(u, base));
            }
            case "prv mobilelogin": {
                String mobile = Json.str(p.get("mobile"));
                if (!checkCode(mobile, p.get("code"))) return fail("验证码错误");
                Map<String, Object> owner = byField("mobile", mobile);
                if (owner == null) {
                    owner = user != null && Json.str(user.get("mobile")).isEmpty() ? user : newUser(Json.str(p.get("device_id")));
                    owner.put("mobile", mobile);
                }
                owner.put("is_new", 0);
                return answer(1, "登录成功", publicUser(owner, base));
            }
            case "prv wxauthlogin": {
                String code = Json.str(p.get("wxcode"));
                if (code.isEmpty()) return fail("微信授权失败");
                // WeChat's OAuth login has the server exchange the code with WeChat for an openid.
                // Here no call is made and the openid is just "wx_" plus the code, so any
                // non-empty code logs in, and sending the same code again reaches the same
                // account.
                String openid = "wx_" + code;
                Map<String, Object> owner = byField("openid", openid);
                if (owner == null) {
                    owner = user != null && Json.str(user.get("openid")).isEmpty() ? user : newUser(Json.str(p.get("device_id")));
                    owner.put("openid", openid);
                    owner.put("wx_bind", 1);
                    owner.put("nickname", "微信用户" + Json.lng(owner.get("id")));
                }
                return answer(1, "登录成功", publicUser(owner, base));
            }
            case "prv appauthlogin": {
                // As in wxauthlogin, the openid is built from the code itself instead of being
                // fetched from WeChat.
                String openid = "wx_" + Json.str(p.get("code"));
                Map<String, Object> other = byField("openid", openid);
                if (other != null && other != user) return fail("该微信已绑定其他账号");
                user.put("openid", openid);
                user.put("wx_bind", 1);
                return answer(1, "绑定成功", publicUser(user, base));
            }
            case "prv userinfo":
                return ok(publicUser(user, base));
            case "prv userinfoextends":
                return ok(wallet(user));
            case "prv useredit": {
                // app 把未改动的字段传成空字符串：空的不覆盖
                for (String k : new String[]{"nickname", "avatar", "gender", "birthday"}) {
                    if (!Json.str(p.get(k)).isEmpty()) user.put(k, p.get(k));
                }
                return answer(1, "修改成功", publicUser(user, base));
            }
            case "prv bindmobile":
            case "prv mobileedit": {
                String mobile = Json.str(p.get("mobile"));
                if (!mobile.matches("\\d{11}")) return fail("手机号格式错误");
                if (!checkCode(mobile, p.get("code"))) return fail("验证码错误");
                Map<String, Object> other = byField("mobile", mobile);
                if (other != null && other != user) return fail("该手机号已绑定其他账号");
                user.put("mobile", mobile);
                Map<String, Object> d = publicUser(user, base);
                d.put("msg", key.endsWith("bindmobile") ? "绑定成功" : "修改成功");
                return answer(1, Json.str(d.get("msg")), d);
            }
            case "prv logoff": {
                users.remove(uid);
                tokens.values().removeIf(v -> v == uid);
                return answer(1, "账号已注销", null);
            }
            case "prv keeplogin": {
                String pw = Json.str(p.get("password"));
                if (!pw.matches("\\d{4}")) return fail("请输入4位数字密码");
                user.put("is_keep", 1);
                user.put("keep_password", pw);
                return answer(1, "青少年模式已开启", publicUser(user, base));
            }
            case "prv keepout": {
                if (!Json.str(p.get("password")).equals(Json.str(user.get("keep_password")))) return fail("密码错误");
                user.put("is_keep", 0);
                user.remove("keep_password");
                return answer(1, "已退出青少年模式", publicUser(user, base));
            }
            case "prv keeppasswordedit": {
                if (!checkCode(Json.str(p.get("mobile")), p.get("code"))) return fail("验证码错误");
                String pw = Json.str(p.get("password"));
                if (!pw.matches("\\d{4}")) return fail("请输入4位数字密码");
                if (!pw.equals(Json.str(p.get("sure_password")))) return fail("两次密码不一致");
                user.put("keep_password", pw);
                return answer(1, "密码已修改", Json.map("msg", "密码已修改"));
            }
            case "prv userfeedbackadd": {
                String text = firstNonEmpty(Json.str(p.get("feedback")), Json.str(p.get("content")));
                if (text.trim().isEmpty()) return fail("请输入反馈内容");
                Map<String, Object> f = Json.copy(p);
                f.put("user_id", uid);
                f.put("createtime", now());
                feedback.add(f);
                return answer(1, "提交成功", Json.map("msg", "提交成功"));
            }
            case "user bindparent": {
                Map<String, Object> parent = byInvite(firstNonEmpty(Json.str(p.get("invite")), Json.str(p.get("code"))));
                if (parent == null) return fail("邀请码不存在");
                if (parent == user) return fail("不能绑定自己");
                if (Json.lng(user.get("pid")) != 0) return fail("已绑定过邀请人");
                user.put("pid", parent.get("id"));
                return answer(1, "绑定成功", Json.map("msg", "绑定成功"));
            }
            case "user childrenlist": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> u : users.values()) {
                    if (Json.lng(u.get("pid")) == uid) {
                        rows.add(Json.map("id", u.get("id"), "nickname", u.get("nickname"), "avatar", abs(base, Json.str(u.get("avatar"))),
                                "mobile", u.get("mobile"), "createtime", u.get("createtime"), "money", u.get("child_money")));
                    }
                }
                return ok(page(rows, p));
            }
            case "user share":
            case "prv sharedata": {
                // qrcode 为空：app 用 zxing 从 shareUrl 生成二维码
                String shareUrl = base + "/share?invite=" + user.get("invite");
                return ok(Json.map("shareUrl", shareUrl, "url", shareUrl, "qrcode", "", "invite", user.get("invite"),
                        "nickname", user.get("nickname"), "avatar", abs(base, Json.str(user.get("avatar"))),
                        "children_num", childCount(uid)));
            }

            // ---- 剧目 ----
            case "pno bannerlist":
                return ok(Json.map("data", withAbsImages(Json.list(catalogue.get("banners")), base)));
            case "pno categorylist": {
                List<Object> out = new ArrayList<>();
                String type = Json.str(p.get("type"));
                for (Object o : Json.list(catalogue.get("categories"))) {
                    Map<String, Object> c = Json.copy(Json.obj(o));
                    if (type.isEmpty() || type.equals(Json.str(c.get("group")))) out.add(c);
                }
                return ok(out);
            }
            case "pno videolist":
            case "pno videosearch": {
                String keyword = Json.str(p.get("keyword")).trim();
                String cat = firstNonEmpty(Json.str(p.get("id")), Json.str(p.get("nav")));
                String sub = firstNonEmpty(Json.str(p.get("type")), Json.str(p.get("channel")));
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> d : dramas()) {
                    if (key.endsWith("videosearch") && !Json.str(d.get("name")).contains(keyword)) continue;
                    if (key.endsWith("videolist") && !(matchesCategory(d, cat, true) && matchesCategory(d, sub, false))) continue;
                    // 月热门新剧 (ym = "yyyy-MM")：只要这个月的剧（无 date 的算本月，同 videolistGroup）
                    if (p.containsKey("ym") && !Json.str(p.get("ym")).equals((Json.str(d.get("date")).isEmpty() ? today() : Json.str(d.get("date"))).substring(0, 7))) continue;
                    rows.add(dramaRow(d, uid, base));
                }
                if (p.containsKey("ym")) rows.sort((a, b) -> Long.compare(Json.lng(Json.obj(b).get("views")), Json.lng(Json.obj(a).get("views"))));  // 热门：播放多的在前
                return ok(page(rows, p));
            }
            case "pno videolistgroup": {
                // 首页“热门”页签：按月分组 [{date:"yyyy-MM", data_list:[剧]}]，app 由 date 取月份
                Map<String, List<Object>> groups = new TreeMap<>(Collections.reverseOrder());
                for (Map<String, Object> d : dramas()) {
                    String ym = Json.str(d.get("date")).isEmpty() ? today().substring(0, 7) : Json.str(d.get("date")).substring(0, 7);
                    groups.computeIfAbsent(ym, k -> new ArrayList<>()).add(dramaRow(d, uid, base));
                }
                List<Object> out = new ArrayList<>();
                groups.forEach((ym, rows) -> out.add(Json.map("date", ym, "data_list", rows)));
                return ok(out);
            }
            case "pno videodatarand": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> d : dramas()) rows.add(dramaRow(d, uid, base));
                if (!key.endsWith("rand")) return ok(rows);
                Collections.shuffle(rows, random);
                // app 读成"页"的数组（详情页的猜你喜欢，换一换逐页轮换），每页 6 部
                List<Object> pages = new ArrayList<>();
                for (int i = 0; i < rows.size(); i += 6) pages.add(new ArrayList<>(rows.subList(i, Math.min(rows.size(), i + 6))));
                return ok(pages);
            }
            case "prv videorecommend": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, Object> d : dramas()) {
                    Map<String, Object> row = dramaRow(d, uid, base);
                    List<Object> eps = Json.list(d.get("episodes"));
                    if (!eps.isEmpty()) row.putAll(episodeRow(d, Json.obj(eps.get(0)), uid, base));
                    row.put("id", d.get("id"));  // app: id = 剧 (videolist_id / vl_id)，vid = 集
                    rows.add(row);
                }
                return ok(page(rows, p));
            }
            case "pno videodetail": {
                Map<String, Object> d = drama(firstNonEmpty(Json.str(p.get("vl_id")), Json.str(p.get("id"))));
                if (d == null) return fail("短剧不存在");
                Map<String, Object> row = dramaRow(d, uid, base);
                List<Object> eps = new ArrayList<>();
                for (Object e : Json.list(d.get("episodes"))) eps.add(episodeRow(d, Json.obj(e), uid, base));
                row.put("video_data", eps);
                row.put("ranking_num", Json.lng(d.get("id")));
                return ok(row);
            }
            case "pno upplaynum": {
                Map<String, Object> d = drama(Json.str(p.get("vl_id")));
                if (d != null) d.put("views", Json.lng(d.get("views")) + 1);
                return ok(null);
            }
            case "prv videolike": {
                Set<String> set = likes.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
                // the app sends the drama as vid and the episode as mid
                String id = Json.str(p.get("vid")) + "_" + Json.str(p.get("mid"));
                boolean liked = set.add(id);
                if (!liked) set.remove(id);
                return ok(Json.map("love_status", liked ? 1 : 2, "is_like", liked ? 1 : 0));
            }
            case "prv videorecordadd": {
                // a toggle: the app sends the drama as vid (episode as mid) and flips its follow state
                Map<String, Object> d = drama(firstNonEmpty(Json.str(p.get("vid")), Json.str(p.get("vl_id"))));
                if (d == null) return fail("短剧不存在");
                Set<Long> set = follows.computeIfAbsent(uid, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
                Long id = Json.lng(d.get("id"));
                if (set.remove(id)) return answer(1, "已取消追剧", Json.map("follow_status", 2));
                set.add(id);
                return answer(1, "追剧成功", Json.map("follow_status", 1));
            }
            case "prv videorecorddel": {
                Set<Long> set = follows.getOrDefault(uid, Collections.synchronizedSet(new LinkedHashSet<>()));
                for (Long id : ids(p, "vl_id")) set.remove(id);
                return answer(1, "已取消追剧", Json.map("follow_status", 2));
            }
            case "prv videorecordlist": {
                List<Object> rows = new ArrayList<>();
                List<Long> ids = new ArrayList<>(follows.getOrDefault(uid, Collections.emptySet()));
                Collections.reverse(ids);
                for (Long id : ids) {
                    Map<String, Object> d = drama(String.valueOf(id));
                    if (d == null) continue;
                    Map<String, Object> row = dramaRow(d, uid, base);
                    row.put("vid", id);  // app（ChaseActivity）以 vid 为剧 id：删除、打开都用它
                    rows.add(row);
                }
                return ok(page(rows, p));
            }
            case "prv videolookadd": {
                // play records come as vl_id/vid, watch progress as videolist_id/video_id
                Map<String, Object> d = drama(firstNonEmpty(Json.str(p.get("vl_id")), Json.str(p.get("videolist_id"))));
                if (d == null) d = dramaOfEpisode(Json.str(p.get("video_id")));  // PlayerActivity 的 videolist_id 是集的 id
                if (d == null) return fail("短剧不存在");
                Map<Long, Map<String, Object>> h = history.computeIfAbsent(uid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
                long id = Json.lng(d.get("id"));
                h.remove(id);
                h.put(id, Json.map("vl_id", id, "vid", p.containsKey("vid") ? p.get("vid") : p.get("video_id"), "weigh", Math.max(1, p.containsKey("weigh") ? Json.lng(p.get("weigh")) : episodeWeigh(d, firstNonEmpty(Json.str(p.get("vid")), Json.str(p.get("video_id"))))), "time", now()));
                return ok(null);
            }
            case "prv videolooklist": {
                List<Object> rows = new ArrayList<>();
                List<Map<String, Object>> hs = new ArrayList<>(history.getOrDefault(uid, Collections.emptyMap()).values());
                Collections.reverse(hs);
                for (Map<String, Object> h : hs) {
                    Map<String, Object> d = drama(Json.str(h.get("vl_id")));
                    if (d == null) continue;
                    Map<String, Object> row = dramaRow(d, uid, base);
                    row.put("vid", h.get("vid"));
                    row.put("weigh", h.get("weigh"));
                    row.put("createtime", h.get("time"));
                    rows.add(row);
                }
                return ok(page(rows, p));
            }
            case "prv videolookdel": {
                Map<Long, Map<String, Object>> h = history.getOrDefault(uid, new LinkedHashMap<>());
                for (Long id : ids(p, "vl_id")) h.remove(id);
                return answer(1, "删除成功", null);
            }

            // ---- 广告 / 金币 ----
            case "advertising createads": {
                String s = token(16);
                adSigns.put(s, uid);
                return ok(s);
            }
            case "advertising adrecord":
            case "prv adlogadd": {
                Map<String, Object> a = Json.copy(p);
                a.put("user_id", uid);
                a.put("api", key);
                adLogs.add(a);
                long nums = adLogs.stream().filter(x -> Json.lng(x.get("user_id")) == uid && "prv adlogadd".equals(x.get("api"))).count();
                Map<String, Object> ud = key.equals("prv adlogadd") ? drama(Json.str(p.get("vl_id"))) : null;
                // 看完广告解锁从该集起 lock_set 集（app 本地同样放开 nums 集）
                for (long w = Json.lng(p.get("weigh")); ud != null && w < Json.lng(p.get("weigh")) + Math.max(1, Json.lng(ud.get("lock_set"))); w++)
                    unlocks.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(ud.get("id") + "_" + w);
                return ok(Json.map("nums", nums, "is_lock", 0));
            }
            case "advertising getcoinbytransid": {
                String s = Json.str(p.get("sign"));
                if (!adSigns.containsKey(s)) return fail("广告签名无效");
                String trans = Json.str(p.get("trans_id"));
                // 一个广告（签名）只领一次；激励视频另按 trans_id 去重
                if (!claimedTransIds.add("sign:" + s) || !trans.isEmpty() && !claimedTransIds.add(trans)) return fail("该广告奖励已领取");
                if (Json.lng(p.get("is_award")) != 1) return ok(0);
                double ecpm = decryptEcpm(Json.str(p.get("ecpm")), s);
                long coins = Math.min(500, 10 + Math.round(ecpm / 10.0));
                // 只核验并返回本次金币数（记入待入账池）；首页/福利页累计后经 Advertising addcoin 入账
                adPool.merge(uid, coins, Long::sum);
                return answer(1, "获得" + coins + "金币", coins);
            }
            case "advertising addcoin": {
                long coins = 0;
                for (String part : Json.str(p.get("coin")).split("\\+")) {
                    try {
                        coins += Long.parseLong(part.trim());
                    } catch (NumberFormatException ignored) {
                        // 非数字部分不计
                    }
                }
                if (coins <= 0) return fail("金币数量错误");
                if (coins > 10000) return fail("金币池上限");
                // 只入账核验过、尚未入账的广告金币（签到看广告的 "签到币+广告币" 中签到币由 prv sign 入账）；
                // 池空（重发）时答 app 视为常规、不提示的 "金币池上限"
                synchronized (adPool) {
                    coins = Math.min(coins, adPool.getOrDefault(uid, 0L));
                    if (coins <= 0) return fail("金币池上限");
                    adPool.merge(uid, -coins, Long::sum);
                }
                addCoins(user, coins, Json.lng(p.get("source")) == 1 ? "签到奖励" : "看视频奖励");
                return answer(1, "金币已到账", Json.map("coin", user.get("coin"), "add", coins));
            }
            case "prv looknums": {
                String k = Json.str(p.get("key"));
                String counter = uid + ":" + k + ":" + today();
                if ("add".equals(Json.str(p.get("act")))) lookCounts.merge(counter, 1, Integer::sum);
                Object all = Json.obj(catalogue.get("configs")).get(k);
                return ok(Json.map("count", lookCounts.getOrDefault(counter, 0), "all", all == null ? 0 : all));
            }
            case "prv sign": {
                Set<String> days = signDays.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
                if (!days.add(today())) return fail("今日已签到");
                List<Object> rewards = Json.list(catalogue.get("sign_rewards"));
                long coin = rewards.isEmpty() ? 10 : Json.lng(rewards.get((int) ((days.size() - 1) % rewards.size())));
                addCoins(user, coin, "签到奖励");
                return answer(1, "签到成功", Json.map("coin", coin, "sign_nums", days.size()));
            }
            case "prv signlist": {
                List<Object> rewards = Json.list(catalogue.get("sign_rewards"));
                Set<String> days = signDays.getOrDefault(uid, Collections.emptySet());
                List<Object> out = new ArrayList<>();
                // 每格一天：已签的天在前，今天是最后一个已签格（今天已签）或其后一格；sign_time 为该格日期
                int todayIndex = days.contains(today()) ? days.size() - 1 : days.size();
                for (int i = 0; i < rewards.size(); i++) {
                    boolean signed = i < days.size();
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + (i - todayIndex) * 86400000L));
                    out.add(Json.map("id", i + 1, "name", "第" + (i + 1) + "天", "coin", rewards.get(i), "sign_nums", days.size(),
                            "is_sign", signed ? 1 : 0, "sign_time", date));
                }
                return ok(out);
            }
            case "prv coinrank": {
                List<Map<String, Object>> all = new ArrayList<>(users.values());
                all.sort((a, b) -> Long.compare(Json.lng(b.get("coin")), Json.lng(a.get("coin"))));
                List<Object> rank = new ArrayList<>();
                Map<String, Object> my = Json.map("nickname", user.get("nickname"), "coin_amount", user.get("coin"), "rank", 0);
                for (int i = 0; i < all.size(); i++) {
                    Map<String, Object> u = all.get(i);
                    if (i < 20) rank.add(Json.map("rank", i + 1, "nickname", u.get("nickname"), "coin_amount", u.get("coin"), "avatar", abs(base, Json.str(u.get("avatar")))));
                    if (u == user) my.put("rank", i + 1);
                }
                return ok(Json.map("rank", rank, "my", my));
            }
            case "prv coinlist":
                return ok(page(reversed(coinLog.get(uid)), p));
            case "prv moneyrecord":
                return ok(page(reversed(moneyLog.get(uid)), p));
            case "prv childmoneyrecord":
                return ok(page(reversed(childMoneyLog.get(uid)), p));
            case "prv usermoneyloglist":
                return ok(page(reversed(payLog.get(uid)), p));
            case "pno tixianconfiglist": {
                List<Object> out = new ArrayList<>();
                for (Object o : Json.list(catalogue.get("withdraw_options"))) {
                    Map<String, Object> m = Json.copy(Json.obj(o));
                    m.put("daily_count", Math.max(0, Json.lng(m.get("tcount")) - withdrawnToday(uid, Json.dbl(m.get("money")))));
                    out.add(m);
                }
                return ok(Json.map("data", out));  // app 读 data 数组（WithdrawalResponseCallback）
            }
            case "prv tixianadd": {
                Map<String, Object> opt = null;
                for (Object o : Json.list(catalogue.get("withdraw_options"))) {
                    Map<String, Object> m = Json.obj(o);
                    if (Json.str(m.get("id")).equals(Json.str(p.get("id"))) || Json.dbl(m.get("money")) == Json.dbl(p.get("money"))) opt = m;
                }
                if (opt == null) return fail("提现档位不存在");
                double money = Json.dbl(opt.get("money"));
                if (withdrawnToday(uid, money) >= Json.lng(opt.get("tcount"))) return fail("今日该档位提现次数已用完");
                double balance = Json.dbl(user.get("money")) + Json.dbl(user.get("current_income")) + Json.dbl(user.get("current_money"));
                if (balance + 0.001 < money) return fail("余额不足");
                double left = money;
                for (String k : new String[]{"money", "current_income", "current_money"}) {
                    double have = Json.dbl(user.get(k));
                    double take = Math.min(have, left);
                    left = round2(left - take);
                    user.put(k, round2(have - take));
                }
                user.put("tixian_money", round2(Json.dbl(user.get("tixian_money")) + money));
                // The withdrawal is only recorded, with status 0, after the balances above are
                // reduced. No money is paid out, and no handler here ever changes that status.
                Map<String, Object> w = Json.map("id", nextRecordId.getAndIncrement(), "user_id", uid, "money", money, "status", 0, "createtime", now());
                withdrawals.add(w);
                log(moneyLog, uid, "提现", "-" + money);
                return answer(1, "提现申请已提交", w);
            }
            case "prv coinexchange": {
                long coin = Json.lng(p.get("coin"));
                if (coin <= 0) return fail("请输入正确的金币数");
                if (coin > Json.lng(user.get("coin"))) return fail("金币不足");
                double rate = Math.max(1, Json.dbl(config.get("coin_rate")));
                double money = round2(coin / rate);
                user.put("coin", Json.lng(user.get("coin")) - coin);
                user.put("money", round2(Json.dbl(user.get("money")) + money));
                log(coinLog, uid, "金币兑换", "-" + coin);
                log(moneyLog, uid, "金币兑换", "+" + money);
                return answer(1, "兑换成功", Json.map("msg", "兑换成功，获得" + money + "元", "coin", user.get("coin"), "money", user.get("money")));
            }
            case "pno payloglist":
                return ok(Json.list(catalogue.get("member_plans")));
            case "prv pay": {
                Map<String, Object> plan = null;
                for (Object o : Json.list(catalogue.get("member_plans"))) {
                    Map<String, Object> m = Json.obj(o);
                    if (Json.str(m.get("id")).equals(Json.str(p.get("id")))) plan = m;
                }
                if (plan == null) return fail("套餐不存在");
                String orderNo = "P" + System.currentTimeMillis() + nextRecordId.getAndIncrement();
                // The order is only recorded, with paid 0, and a pending pay-log entry is added.
                // No payment provider reports back to this server, and no handler here marks an
                // order paid or grants membership, so dtime stays 0.
                orders.add(Json.map("order_no", orderNo, "user_id", uid, "plan", plan.get("id"), "money", plan.get("pay_money"), "paid", 0, "createtime", now()));
                log(payLog, uid, Json.str(plan.get("pay_name")) + "（待支付）", String.valueOf(plan.get("pay_money")));
                // For Alipay the answer is a bare order_no string, not an order signed for Alipay.
                // The WeChat fields below are fixed or random, not issued by WeChat Pay. The real
                // payment SDKs would refuse both.
                if (Json.lng(p.get("pay_type")) == 6) return ok("order_no=" + orderNo);  // 6 支付宝，其余按微信
                return ok(Json.map("appid", "wx_stand_in", "partnerid", "0000000", "prepayid", orderNo, "package", "Sign=WXPay",
                        "noncestr", token(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000L), "sign", token(32)));
            }

            // ---- 短剧 SDK 替身的目录 ----
            case "djx dramalist": {
                List<Object> ids = Json.list(p.get("ids"));
                String category = Json.str(p.get("category"));
                String keyword = Json.str(p.get("keyword")).toLowerCase(Locale.ROOT);
                List<Object> out = new ArrayList<>();
                if (!ids.isEmpty()) {
                    for (Object id : ids) {
                        for (Map<String, Object> d : dramas()) if (Json.lng(d.get("shortplay_id")) == Json.lng(id)) out.add(djxDrama(d, base));
                    }
                } else {
                    for (Map<String, Object> d : dramas()) {
                        if (Json.lng(d.get("shortplay_id")) == 0) continue;  // 自有剧（shortplay_id 0）不在短剧 SDK 里
                        if (!category.isEmpty() && !category.equals(categoryName(d))) continue;
                        if (!keyword.isEmpty() && !(Json.str(d.get("name")) + Json.str(d.get("desc"))).toLowerCase(Locale.ROOT).contains(keyword)) continue;
                        out.add(djxDrama(d, base));
                    }
                    int size = (int) Math.max(1, p.containsKey("size") ? Json.lng(p.get("size")) : 20);
                    int pg = (int) Math.max(1, Json.lng(p.get("page")));
                    out = new ArrayList<>(out.subList(Math.min(out.size(), (pg - 1) * size), Math.min(out.size(), pg * size)));
                }
                return ok(out);
            }
            case "djx categories": {
                Set<String> names = new LinkedHashSet<>();
                for (Map<String, Object> d : dramas()) names.add(categoryName(d));
                return ok(new ArrayList<>(names));
            }
            default:
                return fail("未知接口 " + key);
        }
    }

    // ================= 辅助 =================

    private Map<String, Object> newUser(String device) {
        long id = nextUserId.getAndIncrement();
        Map<String, Object> u = Collections.synchronizedMap(new LinkedHashMap<>());
        u.put("id", id);
        u.put("user_id", id);
        u.put("nickname", "游客" + id);
        u.put("avatar", "/img/avatar.png");
        u.put("mobile", "");
        u.put("openid", "");
        u.put("device_id", device == null ? "" : device);
        u.put("invite", "I" + id);
        u.put("pid", 0L);
        u.put("coin", 0L);
        u.put("money", 0.0);
        u.put("current_income", 0.0);
        u.put("current_money", 0.0);
        u.put("child_money", 0.0);
        u.put("tixian_money", 0.0);
        u.put("is_keep", 0);
        u.put("is_new", 1);
        u.put("is_agent", 0);
        u.put("dtime", 0L);
        u.put("dtime_text", "");
        u.put("gender", 0);
        u.put("birthday", "");
        u.put("wx_bind", 0);
        u.put("status", 1);
        u.put("createtime", now());
        String t = token(32);
        u.put("token", t);
        users.put(id, u);
        tokens.put(t, id);
        return u;
    }

    /** 用户资料（app 存为 userInfo），不含青少年模式密码。 */
    private Map<String, Object> publicUser(Map<String, Object> u, String base) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("keep_password");
        m.remove("pid");
        m.put("avatar", abs(base, Json.str(u.get("avatar"))));
        m.put("app_auth", u.get("wx_bind"));
        m.put("user_type_name", Json.lng(u.get("dtime")) > 0 ? "会员" : "普通用户");
        m.putAll(wallet(u));
        return m;
    }

    private Map<String, Object> wallet(Map<String, Object> u) {
        long uid = Json.lng(u.get("id"));
        return Json.map("coin", u.get("coin"), "money", u.get("money"), "current_income", u.get("current_income"),
                "current_money", u.get("current_money"), "child_money", u.get("child_money"), "tixian_money", u.get("tixian_money"),
                "child_count", childCount(uid), "children_num", childCount(uid), "sign_days", signDays.getOrDefault(uid, Collections.emptySet()).size(),
                "sign_nums", signDays.getOrDefault(uid, Collections.emptySet()).size());
    }

    private long withdrawnToday(long uid, double money) {
        String day = today();
        return withdrawals.stream().filter(w -> Json.lng(w.get("user_id")) == uid && Json.dbl(w.get("money")) == money
                && day.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(Json.lng(w.get("createtime")) * 1000L)))).count();
    }

    private long childCount(long uid) {
        return users.values().stream().filter(x -> Json.lng(x.get("pid")) == uid).count();
    }

    private Map<String, Object> byField(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Map<String, Object> u : users.values()) if (value.equals(Json.str(u.get(field)))) return u;
        return null;
    }

    private Map<String, Object> byInvite(String invite) {
        return byField("invite", invite);
    }

    private boolean checkCode(String mobile, Object code) {
        String expected = smsCodes.get(mobile);
        return expected != null && expected.equals(Json.str(code).trim());
    }

    private void addCoins(Map<String, Object> user, long coins, String memo) {
        long uid = Json.lng(user.get("id"));
        user.put("coin", Json.lng(user.get("coin")) + coins);
        log(coinLog, uid, memo, "+" + coins);
        // 金币按 10000:1 折成现金
        double rate = Json.dbl(config.get("coin_rate"));
        if (rate > 0) user.put("current_income", round2(Json.dbl(user.get("current_income")) + coins / rate));
        long pid = Json.lng(user.get("pid"));
        Map<String, Object> parent = pid == 0 ? null : users.get(pid);
        if (parent != null) {
            double bonus = round2(coins / 100000.0);
            parent.put("child_money", round2(Json.dbl(parent.get("child_money")) + bonus));
            log(childMoneyLog, pid, user.get("nickname") + " 贡献", "+" + bonus);
        }
    }

    private void log(Map<Long, List<Map<String, Object>>> book, long uid, String memo, String money) {
        book.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>())
                .add(Json.map("id", nextRecordId.getAndIncrement(), "memo", memo, "money", money, "createtime", now()));
    }

    private static List<Object> reversed(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<>(list == null ? Collections.emptyList() : list);
        Collections.reverse(out);
        return out;
    }

    /** 分页 {total, per_page, current_page, last_page, data} */
    static Map<String, Object> page(List<Object> rows, Map<String, Object> p) {
        // 每页条数：多数列表叫 limit，下级列表 (user childrenList) 叫 size
        Object per = p.containsKey("limit") ? p.get("limit") : p.get("size");
        int limit = (int) Math.max(1, per != null ? Json.lng(per) : 15);
        int pg = (int) Math.max(1, Json.lng(p.get("page")));
        int last = Math.max(1, (rows.size() + limit - 1) / limit);
        List<Object> slice = new ArrayList<>(rows.subList(Math.min(rows.size(), (pg - 1) * limit), Math.min(rows.size(), pg * limit)));
        return Json.map("total", rows.size(), "per_page", limit, "current_page", pg, "last_page", last, "data", slice);
    }

    private List<Map<String, Object>> dramas() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.list(catalogue.get("dramas"))) out.add(Json.obj(o));
        return out;
    }

    private Map<String, Object> drama(String id) {
        for (Map<String, Object> d : dramas()) if (Json.str(d.get("id")).equals(id)) return d;
        return null;
    }

    /** 集 vid 在剧 d 中的集数（不在则 0） */
    private long episodeWeigh(Map<String, Object> d, String vid) {
        for (Object e : Json.list(d.get("episodes"))) if (Json.str(Json.obj(e).get("vid")).equals(vid)) return Json.lng(Json.obj(e).get("weigh"));
        return 0;
    }

    private Map<String, Object> dramaOfEpisode(String vid) {
        for (Map<String, Object> d : dramas())
            for (Object e : Json.list(d.get("episodes"))) if (Json.str(Json.obj(e).get("vid")).equals(vid)) return d;
        return null;
    }

    private String categoryName(Map<String, Object> d) {
        for (Object o : Json.list(catalogue.get("categories"))) {
            Map<String, Object> c = Json.obj(o);
            if (Json.lng(c.get("id")) == Json.lng(d.get("category_id"))) return Json.str(c.get("name"));
        }
        return "";
    }

    /** 一级分类 id（"all":1 的分类含全部剧）或二级分类 id / 频道 id 是否含这部剧。 */
    private boolean matchesCategory(Map<String, Object> d, String id, boolean top) {
        if (id.isEmpty() || "0".equals(id)) return true;
        if (top) {
            for (Object o : Json.list(catalogue.get("categories"))) {
                Map<String, Object> c = Json.obj(o);
                if (Json.str(c.get("id")).equals(id) && Json.lng(c.get("all")) == 1) return true;
            }
            return id.equals(Json.str(d.get("category_id")));
        }
        return id.equals(Json.str(d.get("sub_id"))) || id.equals(Json.str(d.get("channel")));
    }

    /** 列表里的一部剧 */
    private Map<String, Object> dramaRow(Map<String, Object> d, long uid, String base) {
        long id = Json.lng(d.get("id"));
        List<Object> eps = Json.list(d.get("episodes"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("vl_id", id);
        row.put("name", d.get("name"));
        row.put("title", d.get("name"));
        row.put("img", d.get("image"));
        row.put("image", d.get("image"));
        row.put("coverImage", abs(base, Json.str(d.get("image"))));
        row.put("story", d.get("desc"));
        row.put("desc", d.get("desc"));
        row.put("sum", eps.size());
        row.put("total", eps.size());
        row.put("views", d.get("views"));
        row.put("type_data", d.get("tags"));
        row.put("category_id", d.get("category_id"));
        row.put("category_name", categoryName(d));
        row.put("shortplay_id", d.get("shortplay_id"));
        row.put("free_episodes", d.get("free_episodes"));
        row.put("icp_name", d.get("icp_name"));
        row.put("watermark", "");
        row.put("is_ai", 0);
        row.put("status", d.get("status"));
        row.put("follow_status", follows.getOrDefault(uid, Collections.emptySet()).contains(id) ? 1 : 2);
        row.put("love_status", 2);
        row.put("nums", Math.max(1, Json.lng(d.get("lock_set"))));  // 一次广告解锁的集数
        row.put("days", 30);  // 解锁有效天数
        if (!eps.isEmpty()) {
            Map<String, Object> first = Json.obj(eps.get(0));
            row.put("vid", first.get("vid"));
            row.put("weigh", 1);
        }
        return row;
    }

    /** 一集 */
    private Map<String, Object> episodeRow(Map<String, Object> d, Map<String, Object> e, long uid, String base) {
        long weigh = Json.lng(e.get("weigh"));
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", e.get("vid"));
        row.put("vid", e.get("vid"));
        row.put("mid", e.get("vid"));
        row.put("vl_id", d.get("id"));
        row.put("weigh", weigh);
        row.put("name", d.get("name"));
        row.put("video_name", "第" + weigh + "集");
        row.put("videourl", Json.str(e.get("url")));  // 相对路径：app 前接 oss
        row.put("url", abs(base, Json.str(e.get("url"))));
        row.put("img", d.get("image"));
        row.put("duration", e.get("duration"));
        row.put("video_duration", e.get("duration"));
        // app: 2 = 锁定, 1 = 可看
        row.put("is_lock", weigh > Json.lng(d.get("free_episodes")) && !unlocks.getOrDefault(uid, Collections.emptySet()).contains(d.get("id") + "_" + weigh) ? 2 : 1);
        row.put("love_status", likes.getOrDefault(uid, Collections.emptySet()).contains(d.get("id") + "_" + e.get("vid")) ? 1 : 2);
        row.put("give", 0);
        row.put("sum", Json.list(d.get("episodes")).size());
        row.put("story", d.get("desc"));
        row.put("icp_name", d.get("icp_name"));
        row.put("watermark", "");
        row.put("is_ai", 0);
        row.put("shortplay_id", d.get("shortplay_id"));
        return row;
    }

    /** 短剧 SDK 替身要的形状 */
    private Map<String, Object> djxDrama(Map<String, Object> d, String base) {
        List<Object> eps = new ArrayList<>();
        for (Object o : Json.list(d.get("episodes"))) {
            Map<String, Object> e = Json.obj(o);
            eps.add(Json.map("index", e.get("weigh"), "url", abs(base, Json.str(e.get("url"))), "duration", Json.lng(e.get("duration")) * 1000,
                    "cover", abs(base, Json.str(d.get("image")))));
        }
        return Json.map("id", d.get("shortplay_id"), "title", d.get("name"), "coverImage", abs(base, Json.str(d.get("image"))),
                "desc", d.get("desc"), "type", categoryName(d), "status", d.get("status"), "total", eps.size(),
                "freeSet", d.get("free_episodes"), "lockSet", d.get("lock_set"), "icpNumber", d.get("icp_name"),
                "scriptName", d.get("name"), "scriptAuthor", "", "episodes", eps);
    }

    private static List<Object> withAbsImages(List<Object> rows, String base) {
        List<Object> out = new ArrayList<>();
        for (Object o : rows) {
            Map<String, Object> m = Json.copy(Json.obj(o));
            m.put("full_image", abs(base, Json.str(m.get("image"))));
            out.add(m);
        }
        return out;
    }

    private static String abs(String base, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http") || path.startsWith("file:") || path.startsWith("asset:")) return path;
        return base + (path.startsWith("/") ? "" : "/") + path;
    }

    private static List<Long> ids(Map<String, Object> p, String single) {
        List<Long> out = new ArrayList<>();
        Object ids = p.get("ids");
        if (ids instanceof List) {
            for (Object o : (List<?>) ids) out.add(Json.lng(o));
        } else if (ids != null) {
            for (String s : Json.str(ids).split(",")) if (!s.trim().isEmpty()) out.add(Json.lng(s.trim()));
        }
        if (p.containsKey(single)) {
            for (String s : Json.str(p.get(single)).split(",")) if (!s.trim().isEmpty()) out.add(Json.lng(s.trim()));
        }
        return out;
    }

    private String sign(String text) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(keys.getPrivate());
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 签名须由本服务对 (token|timestamp) 签发且未过期；登录前（不带 token）取得的签名也认。 */
    private boolean checkSignature(String signature, String token, long timestamp) {
        long age = System.currentTimeMillis() / 1000L - timestamp;
        if (age < -60 || age > SIGNATURE_TTL) return false;
        return verify(signature, (token == null ? "" : token) + "|" + timestamp) || verify(signature, "|" + timestamp);
    }

    private boolean verify(String signature, String text) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initVerify(keys.getPublic());
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** app 用广告签名作 AES 密钥（CBC，固定 IV）加密 ecpm；解不开按 0。 */
    private static double decryptEcpm(String encrypted, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("exampleiv0000001".getBytes(StandardCharsets.UTF_8)));
            return Double.parseDouble(new String(c.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long versionCode(String versionName) {
        long code = 0;
        for (String part : versionName.split("\\.")) {
            try {
                code = code * 100 + Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                return Long.MAX_VALUE;
            }
        }
        return code;
    }

    private String token(int len) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    private static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String firstNonEmpty(String a, String b) {
        return a != null && !a.isEmpty() ? a : b;
    }

    // ================= 最小 JSON =================

    /** JSON through fastjson (objects as ordered maps, arrays as lists), plus small value readers. */
    public static final class Json {
        private Json() {
        }

        public static Object parse(String text) {
            return JSON.parse(text, Feature.OrderedField);
        }

        public static String write(Object v) {
            return JSON.toJSONString(v);
        }

        @SuppressWarnings("unchecked")
        public static Map<String, Object> obj(Object v) {
            return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
        }

        @SuppressWarnings("unchecked")
        public static List<Object> list(Object v) {
            return v instanceof List ? (List<Object>) v : new ArrayList<>();
        }

        public static Map<String, Object> copy(Map<String, Object> m) {
            return new LinkedHashMap<>(m);
        }

        public static Map<String, Object> map(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int k = 0; k + 1 < kv.length; k += 2) m.put(String.valueOf(kv[k]), kv[k + 1]);
            return m;
        }

        public static String str(Object v) {
            return v == null ? "" : String.valueOf(v);
        }

        public static long lng(Object v) {
            if (v instanceof Number) return ((Number) v).longValue();
            try {
                return v == null ? 0 : (long) Double.parseDouble(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static double dbl(Object v) {
            if (v instanceof Number) return ((Number) v).doubleValue();
            try {
                return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
