// Backend replacement (a stand-in for the app's real server): HTTP plumbing, JSON envelope, GET files, hooks.
package server;

import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[][] PAGES = {
            {"merchantsdistributionrule.html", "商家配送规则", "起步价8元（含3公里），超出部分每公里2元；汽车配送加收10元；贵重物品加收2元；小雨加收3元，中雨加收5元。"},
            {"runner", "成为骑士", "欢迎加入骑手团队，请联系客服 %s 报名。"},
            {"platformagreement.html", "平台服务协议", "使用本平台下单即表示您同意本协议。"},
            {"privacyagreement.html", "隐私协议", "我们仅为完成配送服务收集和使用您的信息。"},
            {"disclaimer.html", "免责声明", "因不可抗力造成的延误或损失，平台不承担责任。"},
            {"avoidpaymentprotocol.html", "免密支付协议", "开启免密支付后，订单将直接从余额扣款，无需输入支付密码。"},
            {"coupons.html", "优惠券说明", "优惠券在订单支付时使用，订单金额需满足使用条件，每单限用一张，过期作废。"},
            {"membershiprules.html", "会员规则", "累计消费满1000元为白银会员，满3000元为黄金会员，满5000元为黑金会员。"},
            {"top-upserviceagreement.html", "充值服务协议", "充值满100元赠10元，满200元赠30元，满500元赠100元，满1000元赠250元。"}};
    static final int[] COLORS = {0xF5A623, 0x4A90E2, 0x7ED321, 0xD0021B, 0xE91E63, 0x9B9B9B};

    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String mag) { super(mag); this.code = code; }
    }

    static Fail fail(String mag) { return new Fail("1", mag); }

    static class Req {
        Map<String, String> p = new HashMap<>();
        Store.User u;
        String mag = "操作成功", fileName;
        byte[] file;
        JsonObject top = new JsonObject();
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k) { String v = s(k); if (v.isEmpty()) throw fail("缺少参数" + k); return v; }
        int i(String k) {
            try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { throw fail("参数" + k + "不正确"); }
        }
        double d(String k) {
            try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { throw fail("参数" + k + "不正确"); }
        }
    }

    interface Handler { Object on(Req r); }

    final Store st = new Store();
    final Map<String, Handler> routes = new HashMap<>();
    final Set<String> open = new HashSet<>();
    final Map<String, byte[]> icons = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    void on(String path, boolean token, Handler h) {
        routes.put(path, h);
        if (!token) open.add(path);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        b.http.setExecutor(b.pool);
        b.http.createContext("/", b::serve);
        b.http.start();
        b.seed();
        return b;
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + b.url() + " (demo user 13800000000 / 123456)");
    }

    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private BackendServer() {
        Routes.account(this);
        Routes.orders(this);
        for (int i = 0; i < COLORS.length; i++) {
            int c = COLORS[i], light = 0xFFFFFF & (((c >> 1) & 0x7F7F7F) + 0x808080);
            icons.put((i + 1) + ".png", square(light));
            icons.put((i + 1) + "_tag.png", square(c));
        }
        icons.put("rider.png", square(0x2E7D32));
    }

    private void seed() {
        synchronized (st) {
            Store.User u = st.register("13800000000", "e10adc3949ba59abbe56e057f20f883e");
            u.nickname = "演示用户";
            u.payHash = u.password;
            u.payPassword = "1";
            st.record(u, 0, 500, Store.bonus(500));
            st.rider("张师傅", "13900000001", 41.8057, 123.4315);
            st.rider("李师傅", "13900000002", 41.8120, 123.4400);
            st.rider("王师傅", "13900000003", 41.7960, 123.4200);
            st.msg(null, "平台公告", "欢迎使用同城配送服务，沈阳市区已开通。");
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && routes.containsKey(path)) api(ex, path);
            else get(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Req r = new Req();
        JsonObject out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(r, body, ct);
            else form(r.p, new String(body, StandardCharsets.UTF_8));
            synchronized (st) {
                r.u = st.byToken(ex.getRequestHeaders().getFirst("token"));
                if (r.u == null && !open.contains(path)) throw new Fail("403", "登录失效，请重新登录");
                Object data = routes.get(path).on(r);
                out = r.top;
                out.addProperty("success", "0");
                out.addProperty("mag", r.mag);
                if (data != null) out.add("data", GSON.toJsonTree(data));
            }
        } catch (Fail f) {
            out = new JsonObject();
            out.addProperty("success", f.code);
            out.addProperty("mag", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = new JsonObject();
            out.addProperty("success", "500");
            out.addProperty("mag", "服务器错误");
        }
        send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void get(HttpExchange ex, String path) throws IOException {
        byte[] b = null;
        String type = "image/png";
        synchronized (st) {
            if (path.startsWith("/demo/file/html/")) {
                for (String[] pg : PAGES) if (path.equals("/demo/file/html/" + pg[0])) b = html(pg[1], String.format(pg[2], st.service));
                type = "text/html;charset=UTF-8";
            } else if (path.equals("/demo/file/index.html")) {
                String id = String.valueOf(query(ex).get("id")).replaceAll("\\D", "");
                b = html("邀请您加入", "您的好友（ID " + id + "）邀请您成为骑手或商家，注册后双方均可获得奖励。客服电话 " + st.service + "。");
                type = "text/html;charset=UTF-8";
            } else if (path.startsWith("/demo/file/icon/")) {
                b = icons.get(path.substring(16));
            } else if (path.startsWith("/upload/")) {
                b = st.files.get(path);
                if (b != null) type = String.valueOf(java.net.URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(b)));
            } else if (path.matches("/invite/qrcode/\\d+\\.png") && st.users.containsKey(path.replaceAll("\\D", ""))) {
                b = qr(url() + "/demo/file/index.html?push=1&id=" + path.replaceAll("\\D", ""));
            }
        }
        if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void form(Map<String, String> p, String s) throws UnsupportedEncodingException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    private static Map<String, String> query(HttpExchange ex) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(p, q);
        return p;
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(Req r, byte[] body, String ct) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) throw fail("上传格式不正确");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + bm.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (!n.find()) continue;
            if (f.find()) {
                r.fileName = f.group(1);
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else r.p.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] html(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            return o.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] square(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        return png(img);
    }

    static byte[] qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            return png(img);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- hooks for runs and tests ----

    private Store.Order step(String orderId, String from, String to, String title) {
        synchronized (st) {
            Store.Order o = st.orders.get(orderId);
            if (o == null || !from.equals(o.status) || "1".equals(o.isdelete))
                throw new IllegalStateException("order " + orderId + " is not in status " + from);
            st.status(o, to, title);
            return o;
        }
    }

    /** A held rider (the nearest to the pickup point) takes the order: 0 -> 1. */
    public Store.Rider take(String orderId) {
        synchronized (st) {
            Store.Order o = st.orders.get(orderId);
            if (o == null || st.riders.isEmpty()) throw new IllegalStateException("no order or no rider");
            Store.Rider best = null;
            for (Store.Rider r : st.riders)
                if (best == null || Store.km(r.lat, r.lng, Store.d(o.addlat), Store.d(o.addlng)) < Store.km(best.lat, best.lng, Store.d(o.addlat), Store.d(o.addlng))) best = r;
            step(orderId, "0", "1", "骑手已接单");
            o.riderid = best.id;
            o.realname = best.realname;
            o.phone = best.phone;
            o.headimgurl = url() + "/demo/file/icon/rider.png";
            return best;
        }
    }

    /** The rider has picked up the goods: 1 -> 2. */
    public void deliver(String orderId) { step(orderId, "1", "2", "骑手已取件，配送中"); }

    /** The order is delivered: 2 -> 3. */
    public void finish(String orderId) { step(orderId, "2", "3", "订单已完成"); }

    /** A rider (type 2) or merchant (type 1) registers with the user of that id as recommender; books the reward. */
    public void registerInvited(String recommenderId, int type, String realname) {
        synchronized (st) {
            Store.User u = st.users.get(recommenderId);
            if (u == null) throw new IllegalArgumentException("no user " + recommenderId);
            st.invite(u, type, realname);
        }
    }

    public void postNotice(String title, String content) { synchronized (st) { st.msg(null, title, content); } }

    /** The platform takes all its system notices down. */
    public void withdrawNotices() { synchronized (st) { st.msgs.removeIf(x -> x.userId == null); } }

    public void setVersion(String candroid) { synchronized (st) { st.version = candroid; } }

    public void setWeather(String weather) { synchronized (st) { st.weather = weather; } }

    public void setServicePhone(String phone) { synchronized (st) { st.service = phone; } }

    public Store.Rider addRider(String name, String phone, double lat, double lng) { synchronized (st) { return st.rider(name, phone, lat, lng); } }

    /** Stands in for a payment provider's recharge confirmation: credits money plus the tier bonus (record type 0 or 1); returns the record. */
    public Store.Record topUp(String phone, double money, boolean wechat) {
        synchronized (st) {
            Store.User u = st.byPhone(phone);
            if (u == null) throw new IllegalArgumentException("no user " + phone);
            return st.record(u, wechat ? 0 : 1, money, Store.bonus(money));
        }
    }

    public String smsCode(String phone) { synchronized (st) { return st.codes.get(phone); } }

    public Store.User user(String phone) { synchronized (st) { return st.byPhone(phone); } }

    public Store.Order order(String id) { synchronized (st) { return st.orders.get(id); } }

    public double balance(String phone) { synchronized (st) { return Store.d(st.byPhone(phone).overplus); } }
}
