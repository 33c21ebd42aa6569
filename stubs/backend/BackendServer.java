// Replacement for the app's backend server (R.string.base_url): switches, user config and goods, SMS codes,
// phone and WeChat login/logoff, orders, feedback, update check, uploaded pictures and web pages, kept in memory.
package backend;

import com.google.gson.Gson;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server answering every call of the app's AppApi, UserApi and FeedbackApi. Start it
 * with {@code main} (port 8642 unless given) or in-process with {@link #start(int)}. SMS codes are
 * printed on the console; payment is a stand-in that leaves every order unpaid unless
 * {@link #setOrderPaid(String)} is called.
 */
public class BackendServer {
    private static final long SMS_VALID_MS = 5 * 60_000L;
    private static final long DAY_MS = 24 * 3600_000L;
    private static final Map<String, String> SMS_TEMPLATES = new HashMap<>();
    private static final Map<String, String> PAGE_TITLES = new HashMap<>();

    static {
        SMS_TEMPLATES.put("STP_LOGIN", "您的登录验证码为%s，5分钟内有效。");
        SMS_TEMPLATES.put("STP_110151", "您正在注销账号，验证码为%s，5分钟内有效。");
        PAGE_TITLES.put("privacy", "隐私政策");
        PAGE_TITLES.put("agreement", "用户协议");
        PAGE_TITLES.put("tutorial", "使用帮助");
        PAGE_TITLES.put("share", "应用下载");
    }

    static class Swt {
        String code;
        boolean open;
        int val1;
    }

    static class Good {
        int gid;
        String name;
        double price;
        double original;
        String payway;
        int days;
    }

    static class User {
        int id;
        String tel = "";
        String openid = "";
        String nickname = "";
        String headimg = "";
        String token;
        long vipUntil;
    }

    static class Sms {
        String phone;
        String code;
        long expires;
        boolean used;
    }

    static class Order {
        String no;
        int userId;
        Good good;
        boolean paid;
    }

    static class Reply {
        int type;
        String describe;
        String addtime;
        List<String> imgs;
    }

    static class Feedback {
        int id;
        String owner;
        String title;
        String type;
        String describe;
        String addtime;
        int status = 1;
        List<String> imgs;
        final List<Reply> replies = new ArrayList<>();
    }

    private final Gson mGson = new Gson();
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final Map<String, Swt> mSwitches = new LinkedHashMap<>();
    private final List<Good> mGoods = new ArrayList<>();
    private final Map<Integer, User> mUsers = new HashMap<>();
    private final Map<String, Sms> mSms = new HashMap<>();
    private final Map<String, String> mLastSmsCode = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final List<Feedback> mFeedbacks = new ArrayList<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, String> mFileTypes = new HashMap<>();
    private int mNextId = 1;
    private String mLastOrderNo;
    private int mVercode = 50516;
    private String mVername = "5.5.16";
    private String mUpdateLog = "";
    private byte[] mApk;
    private String mContractNum = "800012345";
    private String mNotice;

    private HttpServer mServer;
    private ExecutorService mExecutor;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        BackendServer backend = start(port);
        if (args.length > 1) {
            backend.setNotice(args[1]);
        }
        System.out.println("backend listening on http://127.0.0.1:" + port + "/");
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.mExecutor = Executors.newCachedThreadPool();
        backend.mServer.setExecutor(backend.mExecutor);
        backend.mServer.createContext("/", backend::handle);
        backend.mServer.start();
        return backend;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    BackendServer() {
        setSwitch("Wechat-Login", true, 0);
        setSwitch("Phone-Login", true, 0);
        setSwitch("Must-Login-Before-Pay", true, 0);
        setSwitch("Vivo-Must-Login-Before-Pay", true, 0);
        setSwitch("Ad", false, 0);
        setSwitch("Vivo-Ad", false, 0);
        setSwitch("Ad-Value", true, 3);
        setSwitch("Show-Hide-Task", true, 0);
        setSwitch("Show-Hide-Logo", true, 0);
        setSwitch("Slide-Interval", true, 4000);
        setSwitch("Slide-Speed", true, 100);
        addGood(1, "月度会员", 18, 30, 30);
        addGood(2, "年度会员", 68, 128, 365);
        addGood(3, "永久会员", 98, 298, 36500);
        // the picture that WeChat accounts have as their avatar (a 1x1 PNG)
        mFiles.put("avatar/wechat.png", Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        mFileTypes.put("avatar/wechat.png", "image/png");
    }

    private void addGood(int gid, String name, double price, double original, int days) {
        Good good = new Good();
        good.gid = gid;
        good.name = name;
        good.price = price;
        good.original = original;
        good.payway = "12";
        good.days = days;
        mGoods.add(good);
    }

    // ---- settings and what a test may read or do ----

    public synchronized void setSwitch(String code, boolean open, int val1) {
        Swt swt = new Swt();
        swt.code = code;
        swt.open = open;
        swt.val1 = val1;
        mSwitches.put(code, swt);
    }

    /**
     * The last SMS code sent to {@code phone}, or null.
     */
    public synchronized String getSmsCode(String phone) {
        return mLastSmsCode.get(phone);
    }

    public synchronized String getLastOrderNo() {
        return mLastOrderNo;
    }

    /**
     * Marks an order paid, as the billing side would once money came in: its buyer's membership
     * grows by the good's days.
     */
    public synchronized void setOrderPaid(String orderNo) {
        Order order = mOrders.get(orderNo);
        if (order.paid) {
            return;
        }
        order.paid = true;
        User user = mUsers.get(order.userId);
        if (user != null) {
            user.vipUntil = Math.max(user.vipUntil, System.currentTimeMillis()) + order.good.days * DAY_MS;
        }
    }

    /**
     * The version the update check offers, and the apk served for its download.
     */
    public synchronized void setLatestVersion(int vercode, String vername, String log, byte[] apk) {
        mVercode = vercode;
        mVername = vername;
        mUpdateLog = log;
        mApk = apk;
    }

    /**
     * The notice the main screen shows; null for none.
     */
    public synchronized void setNotice(String notice) {
        mNotice = notice;
    }

    /**
     * Customer service answers a feedback.
     */
    public synchronized void replyAsService(int feedbackId, String content) {
        for (Feedback feedback : mFeedbacks) {
            if (feedback.id == feedbackId) {
                feedback.replies.add(newReply(2, content, ""));
                if (feedback.status != 99) {
                    feedback.status = 2;
                }
            }
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = params(ex);
            String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            User user = userOf(ex.getRequestHeaders().getFirst("token"));
            if (path.startsWith("/pages/")) {
                String kind = path.split("/")[2];
                String title = PAGE_TITLES.get(kind);
                if (title == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                            + title + "</h1><p>" + title + "的内容。</p></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/oss/") && "GET".equals(ex.getRequestMethod())) {
                String name = path.substring(5);
                byte[] bytes = mFiles.get(name);
                send(ex, bytes == null ? 404 : 200, mFileTypes.getOrDefault(name, "text/plain"), bytes == null ? new byte[0] : bytes);
            } else if (path.equals("/check.txt")) {
                send(ex, 200, "text/plain; charset=utf-8", mNotice == null ? new byte[0] : mNotice.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/download/apk")) {
                send(ex, mApk == null ? 404 : 200, "application/vnd.android.package-archive", mApk == null ? new byte[0] : mApk);
            } else if (path.equals("/app/update")) {
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("vercode", mVercode);
                bean.put("vername", mVername);
                bean.put("log", mUpdateLog);
                bean.put("downurl", host + "app/download/apk");
                sendJson(ex, bean);
            } else if (path.equals("/feedback/list")) {
                sendJson(ex, listFeedback(owner(ex, user), Integer.parseInt(params.get("page")), Integer.parseInt(params.get("limit"))));
            } else {
                sendJson(ex, api(ex, path, params, user, host));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The calls answered with a CommonResult.
     */
    private Map<String, Object> api(HttpExchange ex, String path, Map<String, String> p, User user, String host) throws IOException {
        switch (path) {
            case "/app/switches":
                return ok(new ArrayList<>(mSwitches.values()));
            case "/oss/upload": {
                byte[] bytes = readAll(ex.getRequestBody());
                if (bytes.length == 0) {
                    return fail("文件为空");
                }
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                String ext = type == null ? "" : type.contains("png") ? ".png" : type.contains("jp") ? ".jpg" : "";
                String name = p.getOrDefault("dir", "file") + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
                mFiles.put(name, bytes);
                mFileTypes.put(name, type == null ? "application/octet-stream" : type);
                return ok(name);
            }
            case "/user/sendSmsCode": {
                String phone = p.get("phone");
                String template = SMS_TEMPLATES.get(p.get("template"));
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return fail("请输入正确的手机号");
                }
                if (template == null) {
                    return fail("短信模板不存在");
                }
                Sms sms = new Sms();
                sms.phone = phone;
                sms.code = String.format("%06d", (int) (Math.random() * 1_000_000));
                sms.expires = System.currentTimeMillis() + SMS_VALID_MS;
                String key = UUID.randomUUID().toString();
                mSms.put(key, sms);
                mLastSmsCode.put(phone, sms.code);
                System.out.println("[sms] to " + phone + ": " + String.format(template, sms.code));
                Map<String, Object> result = ok(null);
                result.put("code", key);
                return result;
            }
            case "/user/phoneLogin": {
                String error = checkSms(p.get("tel"), p.get("smscode"), p.get("smskey"));
                if (error != null) {
                    return fail(error);
                }
                User found = null;
                for (User u : mUsers.values()) {
                    if (u.tel.equals(p.get("tel"))) {
                        found = u;
                    }
                }
                if (found == null) {
                    found = newUser();
                    found.tel = p.get("tel");
                }
                return ok(login(found));
            }
            case "/user/wechatLogin": {
                String code = p.get("code");
                if (code == null || code.isEmpty()) {
                    return fail("微信授权失败");
                }
                // WeChat sign-in stand-in: the code stands for one WeChat account, whose openid is
                // derived from it.
                String openid = "wx_" + sha256(code).substring(0, 24);
                User found = null;
                for (User u : mUsers.values()) {
                    if (u.openid.equals(openid)) {
                        found = u;
                    }
                }
                if (found == null) {
                    found = newUser();
                    found.openid = openid;
                    found.nickname = "微信用户" + openid.substring(openid.length() - 4);
                    found.headimg = host + "oss/avatar/wechat.png";
                }
                return ok(login(found));
            }
            case "/user/phoneLogoff": {
                if (user == null) {
                    return fail("请先登录");
                }
                if (!user.tel.equals(p.get("tel"))) {
                    return fail("手机号与当前账号不符");
                }
                String error = checkSms(p.get("tel"), p.get("smscode"), p.get("smskey"));
                if (error != null) {
                    return fail(error);
                }
                mUsers.remove(user.id);
                return ok(null);
            }
            case "/user/wechatLogoff": {
                if (user == null) {
                    return fail("请先登录");
                }
                if (user.openid.isEmpty() || !user.openid.equals(p.get("openid"))) {
                    return fail("微信账号与当前账号不符");
                }
                mUsers.remove(user.id);
                return ok(null);
            }
            case "/user/config":
                return ok(userConfig(user, host));
            case "/pay/createOrder": {
                if (user == null) {
                    return fail("请先登录");
                }
                Good good = null;
                for (Good g : mGoods) {
                    if (String.valueOf(g.gid).equals(p.get("gid"))) {
                        good = g;
                    }
                }
                if (good == null) {
                    return fail("商品不存在");
                }
                if (p.get("payway") == null || !good.payway.contains(p.get("payway"))) {
                    return fail("不支持的支付方式");
                }
                Order order = new Order();
                order.no = "O" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (mNextId++);
                order.userId = user.id;
                order.good = good;
                mOrders.put(order.no, order);
                mLastOrderNo = order.no;
                return ok(order.no);
            }
            case "/pay/orderState": {
                Order order = mOrders.get(p.get("orderno"));
                if (order == null || user == null || order.userId != user.id) {
                    return fail("订单不存在");
                }
                return ok(order.paid);
            }
            case "/feedback/add": {
                if (isEmpty(p.get("title")) || isEmpty(p.get("content"))) {
                    return fail("请填写标题和内容");
                }
                Feedback feedback = new Feedback();
                feedback.id = mNextId++;
                feedback.owner = owner(ex, user);
                feedback.title = p.get("title");
                feedback.describe = p.get("content");
                feedback.type = p.getOrDefault("type", "其他");
                feedback.addtime = now();
                feedback.imgs = names(p.get("imgurls"));
                mFeedbacks.add(feedback);
                return ok(null);
            }
            case "/feedback/info": {
                Feedback feedback = findFeedback(ex, user, p.get("id"));
                if (feedback == null) {
                    return fail("反馈不存在");
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("type", feedback.type);
                info.put("describe", feedback.describe);
                info.put("addtime", feedback.addtime);
                info.put("status", feedback.status);
                info.put("img", images(feedback.imgs, host));
                List<Object> replies = new ArrayList<>();
                for (Reply reply : feedback.replies) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("type", reply.type);
                    r.put("describe", reply.describe);
                    r.put("addtime", reply.addtime);
                    r.put("img", images(reply.imgs, host));
                    replies.add(r);
                }
                info.put("reply", replies);
                return ok(info);
            }
            case "/feedback/reply": {
                Feedback feedback = findFeedback(ex, user, p.get("id"));
                if (feedback == null) {
                    return fail("反馈不存在");
                }
                if (feedback.status == 99) {
                    return fail("本次反馈已结束");
                }
                if (isEmpty(p.get("content"))) {
                    return fail("请输入内容");
                }
                feedback.replies.add(newReply(1, p.get("content"), p.get("imgurls")));
                feedback.status = 1;
                return ok(null);
            }
            case "/feedback/finish": {
                Feedback feedback = findFeedback(ex, user, p.get("id"));
                if (feedback == null) {
                    return fail("反馈不存在");
                }
                feedback.status = 99;
                return ok(null);
            }
            default:
                return fail("接口不存在: " + path);
        }
    }

    private String checkSms(String tel, String code, String key) {
        Sms sms = key == null ? null : mSms.get(key);
        if (sms == null || sms.used || !sms.phone.equals(tel) || !sms.code.equals(code)) {
            return "验证码错误";
        }
        if (System.currentTimeMillis() > sms.expires) {
            return "验证码已过期";
        }
        sms.used = true;
        return null;
    }

    private User newUser() {
        User user = new User();
        user.id = mNextId++;
        mUsers.put(user.id, user);
        return user;
    }

    private Map<String, Object> login(User user) {
        user.token = UUID.randomUUID().toString();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tel", user.tel);
        data.put("openid", user.openid);
        data.put("nickname", user.nickname);
        data.put("headimg", user.headimg);
        data.put("token", user.token);
        return data;
    }

    private User userOf(String token) {
        if (token == null) {
            return null;
        }
        for (User user : mUsers.values()) {
            if (token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> userConfig(User user, String host) {
        Map<String, Object> vip = new LinkedHashMap<>();
        boolean isVip = user != null && user.vipUntil > System.currentTimeMillis();
        vip.put("isvip", isVip);
        vip.put("time", isVip ? mTimeFormat.format(new Date(user.vipUntil)) : "");
        Map<String, Object> contract = new LinkedHashMap<>();
        contract.put("num", mContractNum);
        List<Object> goods = new ArrayList<>();
        for (Good good : mGoods) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("gid", good.gid);
            g.put("name", good.name);
            g.put("price", good.price);
            g.put("original", good.original);
            g.put("payway", good.payway);
            goods.add(g);
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("vip", vip);
        config.put("contract", contract);
        config.put("share_url", host + "pages/share/index.html");
        config.put("goods", goods);
        return config;
    }

    /**
     * Feedback belongs to the signed-in user, or to the device for a guest.
     */
    private static String owner(HttpExchange ex, User user) {
        return user != null ? "u" + user.id : "d" + ex.getRequestHeaders().getFirst("deviceid");
    }

    private Feedback findFeedback(HttpExchange ex, User user, String id) {
        String owner = owner(ex, user);
        for (Feedback feedback : mFeedbacks) {
            if (String.valueOf(feedback.id).equals(id) && feedback.owner.equals(owner)) {
                return feedback;
            }
        }
        return null;
    }

    private Map<String, Object> listFeedback(String owner, int page, int limit) {
        List<Object> mine = new ArrayList<>();
        for (int i = mFeedbacks.size() - 1; i >= 0; i--) {
            Feedback feedback = mFeedbacks.get(i);
            if (feedback.owner.equals(owner)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", feedback.id);
                item.put("type", feedback.type);
                item.put("describe", feedback.describe);
                item.put("addtime", feedback.addtime);
                item.put("status", feedback.status);
                mine.add(item);
            }
        }
        int from = Math.min(Math.max(page - 1, 0) * limit, mine.size());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("items", mine.subList(from, Math.min(from + limit, mine.size())));
        return result;
    }

    private Reply newReply(int type, String content, String imgUrls) {
        Reply reply = new Reply();
        reply.type = type;
        reply.describe = content;
        reply.addtime = now();
        reply.imgs = names(imgUrls);
        return reply;
    }

    private static List<String> names(String joined) {
        List<String> names = new ArrayList<>();
        if (joined != null) {
            for (String name : joined.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return names;
    }

    private static List<Object> images(List<String> names, String host) {
        List<Object> images = new ArrayList<>();
        for (String name : names) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("path", host + "oss/" + name);
            images.add(image);
        }
        return images;
    }

    private String now() {
        return mTimeFormat.format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("issucc", true);
        result.put("msg", "");
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("issucc", false);
        result.put("msg", msg);
        return result;
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Query parameters and, for a form post, the body's fields.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
