// Backend replacement (a stand-in for the app's real server): in-memory state and business rules.
package server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class Store {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final double BASE_FEE = 8, BASE_KM = 3, PER_KM = 2, CAR_FEE = 10, VALUABLES = 2, RADIUS_KM = 5;
    static final int SIGN_POINTS = 10;
    static final int[][] TIERS = {{100, 110}, {200, 230}, {500, 600}, {1000, 1250}};
    static final int[] LEVELS = {1000, 3000, 5000};
    static final String[] ITEMS = {"食物", "文件", "易碎", "贵重物品", "鲜花", "其他"};
    static final String SERVICE_PHONE = "010-12345678";

    public static class User {
        public String token = "", id = "", phone = "", nickname = "", realname = "", cardnum = "", birthday = "", sex = "",
                headimgurl = "", overplus = "0.00", registered = "", level = "1", integral = "0", sign = "0",
                payPassword = "", payState = "2", money = "0.00", continuous = "0";
        transient String password = "", payHash = "", city = "";
        public transient long lastSign;
    }

    public static class Order {
        public String addlat = "", addlng = "", address = "", badweather = "", base_fee = "", bountymoney = "0", carmoney = "",
                collectId = "", createtime = "", customerid = "", distance = "", distancecustomer = "", duration = "",
                evaluation = "0", goodweight = "", headimgurl = "", id = "", invoice_state = "0", isdelete = "0", items = "1",
                kmmoney = "", message = "", moneyway = "0", orderid = "", original_price = "", phone = "", preferential = "0.00",
                preferentialid = "", read_num = "0", realname = "", reciveaddress = "", recivedetail = "", recivelat = "",
                recivelng = "", recivemoblie = "", reciverealname = "", resttime = "", riderid = "", senddetail = "",
                sendmoblie = "", sendrealname = "", state = "", stateweather = "", status = "", timeIsh = "", tools = "0", total = "";
        transient double paid;
        public transient Map<String, String> comment;
    }

    public static class Coupon {
        public int id;
        public String money, endtime, limit;
        transient String userId;
        transient boolean used;
        transient long expires;
    }

    public static class Record {
        public int type;
        public long datetime;
        public String money, giving = "0";
        transient String userId;
    }

    public static class Msg {
        public String id, title, content, createDate;
        transient String userId;
    }

    public static class Rider {
        public String id, realname, phone;
        public double lat, lng;
    }

    static class Invite {
        String recommender, realname;
        int type;
        long createDate;
        double reward;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Rider> riders = new ArrayList<>();
    final List<Invite> invites = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Long> codeTimes = new HashMap<>(), verified = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Random rnd = new Random();
    final Map<String, Integer> seqs = new HashMap<>();
    String weather = "晴天", version = "1", service = SERVICE_PHONE;

    static long now() { return System.currentTimeMillis() / 1000; }
    static String m(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static double d(String s) {
        try { return Double.parseDouble(s); } catch (RuntimeException e) { return 0; }
    }
    static String fmt(long secs, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(secs).atZone(ZONE));
    }
    static LocalDate day(long secs) { return Instant.ofEpochSecond(secs).atZone(ZONE).toLocalDate(); }
    String next(String kind) { return String.valueOf(seqs.merge(kind, 1, Integer::sum)); }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    User byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) if (token.equals(u.token)) return u;
        return null;
    }

    User register(String phone, String passHash) {
        User u = new User();
        u.id = next("user");
        u.phone = phone;
        u.password = passHash;
        u.registered = String.valueOf(now());
        users.put(u.id, u);
        msg(u, "注册成功", "欢迎加入，您的账号已注册成功。");
        int[][] gifts = {{5, 20}, {3, 10}, {2, 0}};
        for (int[] g : gifts) coupon(u, g[0], g[1], 30);
        msg(u, "新人优惠券", "您获得了新人优惠券共10元，已放入您的账户。");
        return u;
    }

    Coupon coupon(User u, int money, int limit, int days) {
        Coupon c = new Coupon();
        c.id = Integer.parseInt(next("coupon"));
        c.userId = u.id;
        c.money = m(money);
        c.limit = String.valueOf(limit);
        c.expires = now() + days * 86400L;
        c.endtime = fmt(c.expires, "yyyy.MM.dd");
        coupons.add(c);
        return c;
    }

    List<Coupon> usable(User u) {
        List<Coupon> l = new ArrayList<>();
        for (Coupon c : coupons) if (c.userId.equals(u.id) && !c.used && c.expires > now()) l.add(c);
        return l;
    }

    void msg(User u, String title, String content) {
        Msg x = new Msg();
        x.id = next("msg");
        x.userId = u == null ? null : u.id;
        x.title = title;
        x.content = content;
        x.createDate = fmt(now(), "yyyy-MM-dd HH:mm");
        msgs.add(0, x);
    }

    List<Msg> msgs(String userId) {
        List<Msg> l = new ArrayList<>();
        for (Msg x : msgs) if (Objects.equals(userId, x.userId)) l.add(x);
        return l;
    }

    Record record(User u, int type, double money, double giving) {
        Record r = new Record();
        r.userId = u.id;
        r.type = type;
        r.datetime = now();
        r.money = m(money);
        r.giving = m(giving);
        records.add(r);
        if (type <= 1 || type >= 5) u.overplus = m(d(u.overplus) + money + giving);
        if (type == 4) u.overplus = m(d(u.overplus) - money);
        if (type >= 2 && type != 5) level(u);
        return r;
    }

    void level(User u) {
        double spent = 0;
        for (Record r : records) if (r.userId.equals(u.id)) spent += r.type >= 2 && r.type <= 4 ? d(r.money) : r.type == 6 ? -d(r.money) : 0;
        int lv = 1;
        for (int t : LEVELS) if (spent >= t) lv++;
        u.level = String.valueOf(lv);
        u.money = m(spent);
    }

    double spent(User u) { return d(u.money); }

    static double bonus(double money) {
        int b = 0;
        for (int[] t : TIERS) if (money >= t[0]) b = t[1] - t[0];
        return b;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180, a = Math.sin((lat2 - lat1) * p / 2), b = Math.sin((lng2 - lng1) * p / 2);
        return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * p) * Math.cos(lat2 * p) * b * b));
    }

    static double weatherFee(String w) { return "中雨".equals(w) ? 5 : "小雨".equals(w) ? 3 : 0; }

    void price(Order o) {
        double km = km(d(o.addlat), d(o.addlng), d(o.recivelat), d(o.recivelng));
        double kmFee = Math.ceil(Math.max(0, km - BASE_KM)) * PER_KM, car = "1".equals(o.tools) ? CAR_FEE : 0, w = weatherFee(weather);
        o.distance = m(km);
        o.base_fee = m(BASE_FEE);
        o.kmmoney = m(kmFee);
        o.carmoney = m(car);
        o.stateweather = weather;
        o.badweather = m(w);
        o.original_price = m(BASE_FEE + kmFee + car + d(o.bountymoney) + ("4".equals(o.items) ? VALUABLES : 0) + w);
        discount(o, null);
    }

    void discount(Order o, Coupon c) {
        double pref = c == null ? 0 : Math.min(d(c.money), d(o.original_price));
        o.preferentialid = c == null ? "" : String.valueOf(c.id);
        o.preferential = m(pref);
        o.total = m(d(o.original_price) - pref);
    }

    Order add(Order o, User u) {
        o.id = next("order");
        o.customerid = u.id;
        o.createtime = String.valueOf(now());
        o.orderid = fmt(now(), "yyyyMMddHHmmss") + o.id;
        orders.put(o.id, o);
        price(o);
        return o;
    }

    Coupon couponById(String id) {
        for (Coupon c : coupons) if (String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    void status(Order o, String status, String title) {
        o.status = status;
        User u = users.get(o.customerid);
        if (u != null) msg(u, title, "订单 " + o.orderid + " " + title + "。");
    }

    boolean signedToday(User u) { return u.lastSign > 0 && day(u.lastSign).equals(day(now())); }

    void sign(User u) {
        long t = now();
        boolean streak = u.lastSign > 0 && day(u.lastSign).plusDays(1).equals(day(t));
        u.sign = String.valueOf(streak ? Integer.parseInt(u.sign) + 1 : 1);
        u.continuous = u.sign;
        u.integral = String.valueOf(Integer.parseInt(u.integral) + SIGN_POINTS);
        u.lastSign = t;
    }

    Invite invite(User rec, int type, String realname) {
        Invite i = new Invite();
        i.recommender = rec.id;
        i.type = type;
        i.realname = realname == null ? "" : realname;
        i.createDate = now();
        i.reward = type == 2 ? 10 : 20;
        invites.add(i);
        record(rec, 5, i.reward, 0);
        msg(rec, "邀请奖励", "您邀请的" + (type == 2 ? "骑手" : "商家") + "已注册，奖励" + m(i.reward) + "元已到账。");
        return i;
    }

    Rider rider(String name, String phone, double lat, double lng) {
        Rider r = new Rider();
        r.id = next("rider");
        r.realname = name;
        r.phone = phone;
        r.lat = lat;
        r.lng = lng;
        riders.add(r);
        return r;
    }
}
