// Backend replacement (a stand-in for the app's real server): the POST endpoints the app calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import server.BackendServer.Req;
import server.Store.Coupon;
import server.Store.Order;
import server.Store.Record;
import server.Store.Rider;
import server.Store.User;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalTime;
import java.util.*;

import static server.BackendServer.fail;
import static server.Store.d;
import static server.Store.m;
import static server.Store.now;

final class Routes {
    static final String[][] CITIES = {
            {"鞍山", "0412", "0", "A", "41.1106", "122.9956"}, {"本溪", "0414", "0", "B", "41.2942", "123.7708"},
            {"朝阳", "0421", "0", "C", "41.5735", "120.4510"}, {"大连", "0411", "0", "D", "38.9140", "121.6147"},
            {"丹东", "0415", "0", "D", "40.1290", "124.3540"}, {"抚顺", "0413", "0", "F", "41.8808", "123.9572"},
            {"阜新", "0418", "0", "F", "42.0219", "121.6700"}, {"葫芦岛", "0429", "0", "H", "40.7110", "120.8370"},
            {"锦州", "0416", "0", "J", "41.0951", "121.1270"}, {"辽阳", "0419", "0", "L", "41.2694", "123.1724"},
            {"盘锦", "0427", "0", "P", "41.1199", "122.0707"}, {"沈阳", "024", "1", "S", "41.8057", "123.4315"},
            {"铁岭", "0410", "0", "T", "42.2906", "123.8444"}, {"营口", "0417", "0", "Y", "40.6670", "122.2350"}};
    static final String[] ORDER_KEYS = {"items", "sendmoblie", "sendrealname", "addlat", "addlng", "address", "senddetail",
            "recivemoblie", "reciverealname", "recivelat", "recivelng", "reciveaddress", "recivedetail", "tools", "goodweight",
            "bountymoney", "message"};
    static final String[] PROFILE = {"headimgurl", "nickname", "realname", "birthday", "sex", "cardnum"};
    static final String[] PROFILE_RULES = {"/upload/.+", ".{1,20}", ".{1,20}", "\\d{4}\\.\\d{1,2}\\.\\d{1,2}", "男|女", "\\d{17}[\\dXx]"};
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], BackendServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static User login(User u) {
        if (u.token.isEmpty()) u.token = UUID.randomUUID().toString().replace("-", "");
        return u;
    }

    static String phone(Req r) {
        String p = r.need("phone");
        if (!p.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return p;
    }

    static void code(Store st, String phone, String code) {
        String c = st.codes.get(phone);
        if (c == null || st.codeTimes.get(phone) < now() - 300) throw fail("验证码已过期，请重新获取");
        if (!c.equals(code)) throw fail("验证码错误");
        st.codes.remove(phone);
    }

    static void verified(Store st, String phone) {
        Long t = st.verified.remove(phone);
        if (t == null || t < now() - 600) throw fail("请先验证手机号");
    }

    static void payPass(Req r) {
        if (r.u.payHash.isEmpty()) throw fail("请先设置支付密码");
        if (!r.u.payHash.equalsIgnoreCase(r.need("payPassword"))) throw fail("支付密码错误");
    }

    static void freePay(Req r) {
        if (!"1".equals(r.u.payState)) throw fail("未开启免密支付，请输入支付密码");
    }

    static Order own(Store st, Req r, String key) {
        Order o = st.orders.get(r.s(key));
        if (o == null || !o.customerid.equals(r.u.id)) throw fail("订单不存在");
        return o;
    }

    static void account(BackendServer b) {
        Store st = b.st;
        b.on("/user/login", false, r -> {
            User u = st.byPhone(phone(r));
            if (u == null) throw fail("该手机号未注册");
            if (!u.password.equalsIgnoreCase(r.need("password"))) throw fail("密码错误");
            r.mag = "登录成功";
            return login(u);
        });
        b.on("/addUser/code", false, r -> {
            String p = phone(r), c = String.format("%06d", st.rnd.nextInt(1000000));
            st.codes.put(p, c);
            st.codeTimes.put(p, now());
            r.mag = "验证码已发送：" + c;
            return null;
        });
        b.on("/user/verificationLogin", false, r -> {
            String p = phone(r);
            User u = st.byPhone(p);
            if (u == null) throw fail("该手机号未注册，请先注册");
            code(st, p, r.need("validations"));
            r.mag = "登录成功";
            return login(u);
        });
        b.on("/addUser/validation", false, r -> {
            String p = phone(r);
            code(st, p, r.need("validations"));
            st.verified.put(p, now());
            r.mag = "验证成功";
            return null;
        });
        b.on("/user/forgotPass", false, r -> {
            User u = st.byPhone(phone(r));
            if (u == null) throw fail("该手机号未注册");
            String pw = r.need("password");
            verified(st, u.phone);
            u.password = pw;
            u.token = "";
            r.mag = "密码设置成功，请重新登录";
            return null;
        });
        b.on("/user/addUser", false, r -> {
            String p = phone(r), pw = r.need("password");
            if (st.byPhone(p) != null) throw fail("该手机号已注册");
            verified(st, p);
            st.register(p, pw);
            r.mag = "注册成功";
            return null;
        });
        b.on("/theUser/selectNearby", false, r -> {
            double lat = r.d("latitude"), lng = r.d("longitude");
            int n = 0;
            for (Rider x : st.riders) if (Store.km(lat, lng, x.lat, x.lng) <= Store.RADIUS_KM) n++;
            int h = LocalTime.now(Store.ZONE).getHour();
            return obj("freight", st.weather, "day", h >= 6 && h < 18 ? "1" : "2", "data", String.valueOf(n));
        });
        b.on("/systemMassage/edition", false, r -> obj("candroid", st.version));
        b.on("/city/list", false, r -> {
            JsonArray a = new JsonArray();
            for (String[] c : CITIES) a.add(obj("name", c[0], "cityCode", c[1], "status", c[2], "first", c[3], "lat", c[4], "lon", c[5]));
            return a;
        });
        b.on("/city/select", false, r -> {
            String code = r.need("cityCode");
            String[] city = null;
            for (String[] c : CITIES) if (c[1].equals(code)) city = c;
            if (city == null) throw fail("城市不存在");
            if ("0".equals(city[2])) throw fail(city[0] + " 未开通服务，请选择其他城市");
            if (r.u == null) r.u = login(st.register("", ""));
            boolean first = r.u.city.isEmpty();
            r.u.city = code;
            JsonObject o = obj("customer", r.u, "isFirst", first);
            if (first) {
                JsonArray l = new JsonArray();
                double t = 0;
                for (Coupon c : st.usable(r.u)) {
                    t += d(c.money);
                    l.add(obj("price", (int) d(c.money), "limit", d(c.limit) > 0 ? "满" + c.limit + "元可用" : "任意金额可用",
                            "explain", "新用户奖励", "time", c.endtime));
                }
                o.addProperty("total", m(t));
                o.add("coupon", l);
            }
            return o;
        });
        b.on("/theUser/theUserSelect", true, r -> obj("data", r.u, "customerService", st.service,
                "sign", st.signedToday(r.u) ? "0" : "1", "singTime", r.u.lastSign > 0 ? "上次签到：" + Store.fmt(r.u.lastSign, "yyyy-MM-dd HH:mm") : ""));
        b.on("/upload/upload", true, r -> {
            if (r.file == null || r.file.length == 0) throw fail("请选择要上传的图片");
            try {
                if (ImageIO.read(new ByteArrayInputStream(r.file)) == null) throw fail("只能上传图片");
            } catch (IOException e) {
                throw fail("只能上传图片");
            }
            String ext = r.fileName != null && r.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
            String path = "/upload/" + st.next("file") + ext.toLowerCase(Locale.ROOT);
            st.files.put(path, r.file);
            r.mag = "上传成功";
            return Collections.singletonList(path);
        });
        b.on("/theUser/userUpdate", true, r -> {
            int n = 0;
            for (int i = 0; i < PROFILE.length; i++) {
                if (!r.p.containsKey(PROFILE[i])) continue;
                String v = r.s(PROFILE[i]);
                if (!v.matches(PROFILE_RULES[i]) || i == 0 && !st.files.containsKey(v)) throw fail("参数" + PROFILE[i] + "不正确");
                try {
                    User.class.getField(PROFILE[i]).set(r.u, v);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                n++;
            }
            if (n == 0) throw fail("没有要修改的内容");
            r.mag = "修改成功";
            return r.u;
        });
        b.on("/orderDemo/updatePay", true, r -> {
            r.u.payHash = r.need("payPassword");
            r.u.payPassword = "1";
            r.mag = "支付密码设置成功";
            return r.u;
        });
        b.on("/theUser/openClose", true, r -> {
            payPass(r);
            r.u.payState = "1";
            r.mag = "免密支付已开启";
            return null;
        });
        b.on("/theUser/closePayState", true, r -> {
            payPass(r);
            r.u.payState = "2";
            r.mag = "免密支付已关闭";
            return null;
        });
        b.on("/theUser/sign", true, r -> {
            if (st.signedToday(r.u)) throw fail("今日已签到");
            st.sign(r.u);
            r.mag = "签到成功，积分+" + Store.SIGN_POINTS;
            return r.u;
        });
        b.on("/theUser/falseSign", true, r -> obj("sign", st.signedToday(r.u) ? "0" : "1"));
        b.on("/clientrecord/upgrade", true, r -> {
            st.level(r.u);
            double s = st.spent(r.u);
            return obj("level", Integer.parseInt(r.u.level), "number", 0, "silver", need(1000, s), "gold", need(3000, s), "black", need(5000, s));
        });
        b.on("/invite/qrcodeSelect", true, r -> obj("qrcode", "/invite/qrcode/" + r.u.id + ".png"));
        b.on("/invite/initeGet", true, r -> {
            JsonArray a = new JsonArray();
            for (Store.Invite i : st.invites) {
                if (!i.recommender.equals(r.u.id)) continue;
                JsonObject money = obj("money", m(i.reward));
                a.add(obj("createDate", i.createDate, "invite_type", i.type, "riderUser",
                        obj("headimgurl", b.url() + "/demo/file/icon/rider.png", "realname", i.realname), "withdrawalOrder", money, "Clientrecord", money));
            }
            return a;
        });
        b.on("/systemMassage/number", true, r -> {
            r.top.addProperty("data", st.msgs(r.u.id).size());
            r.top.addProperty("data1", st.msgs(null).size());
            return null;
        });
        b.on("/systemMassage/findAll", true, r -> st.msgs(null));
        b.on("/systemMassage/userIDFind", true, r -> st.msgs(r.u.id));
        b.on("/price/priceSelect", true, r -> {
            JsonArray a = new JsonArray();
            for (int[] t : Store.TIERS) a.add(obj("filling", t[0], "rebates", t[1]));
            return obj("money", a, "user", r.u);
        });
        b.on("/price/custom_money", true, r -> {
            double v = r.d("money");
            if (v <= 0) throw fail("充值金额不正确");
            return obj("money", m(v), "moneys", m(v + Store.bonus(v)));
        });
        b.on("/order/detail_balance", true, r -> {
            double in = 0, out = 0, over = d(r.u.overplus), frozen = 0;
            for (Order o : st.orders.values())
                if (o.customerid.equals(r.u.id) && o.status.matches("[0-2]") && !"1".equals(o.isdelete)) frozen += o.paid;
            for (Record x : st.records) {
                if (!x.userId.equals(r.u.id) || !Store.day(x.datetime).equals(Store.day(now()))) continue;
                if (x.type <= 1 || x.type >= 5) in += d(x.money) + d(x.giving);
                else out += d(x.money);
            }
            return obj("total_money", over + frozen, "money", m(frozen), "overplus", r.u.overplus, "day_revenue", in, "day_spending", out);
        });
        b.on("/order/months_record", true, r -> {
            String[] ym = r.need("months").split("-");
            if (ym.length != 2 || !ym[0].matches("\\d{4}") || !ym[1].matches("\\d{1,2}")) throw fail("月份格式不正确");
            List<Record> l = new ArrayList<>();
            for (Record x : st.records) {
                String k = Store.fmt(x.datetime, "yyyy-M");
                if (x.userId.equals(r.u.id) && k.equals(ym[0] + "-" + Integer.parseInt(ym[1]))) l.add(0, x);
            }
            l.sort((x, y) -> Long.compare(y.datetime, x.datetime));
            return l;
        });
        b.on("/webapi/alPay/aliTopUp", true, r -> aliPay(r, "R" + r.u.id + now(), "账户充值", m(topUpMoney(r))));
        b.on("/webapi/wsPay/wxTopUp", true, r -> wxPay(r, "R" + r.u.id + now() + "-" + topUpMoney(r)));
    }

    static int topUpMoney(Req r) {
        int v = r.i("money");
        if (v <= 0) throw fail("充值金额不正确");
        return v;
    }

    static int need(int threshold, double spent) { return (int) Math.ceil(Math.max(0, threshold - spent)); }

    static Order form(Req r) {
        JsonObject j = new JsonObject();
        for (String k : ORDER_KEYS) j.addProperty(k, r.s(k));
        Order o = BackendServer.GSON.fromJson(j, Order.class);
        if (o.items.isEmpty()) o.items = "1";
        if (o.bountymoney.isEmpty()) o.bountymoney = "0";
        if (o.tools.isEmpty()) o.tools = "0";
        if (!o.items.matches("[1-6]")) throw fail("物品类型不正确");
        if (!o.tools.matches("[01]")) throw fail("配送工具不正确");
        if (!o.goodweight.matches("\\d{1,2}") || r.i("goodweight") < 3 || r.i("goodweight") > 30) throw fail("物品重量需在3-30公斤之间");
        if (!o.bountymoney.matches("\\d{1,5}")) throw fail("小费金额不正确");
        if (o.address.isEmpty() || o.reciveaddress.isEmpty() || o.sendmoblie.isEmpty() || o.recivemoblie.isEmpty()) throw fail("请填写完整的寄件和收件信息");
        if (r.d("addlat") == 0 || r.d("addlng") == 0 || r.d("recivelat") == 0 || r.d("recivelng") == 0) throw fail("地址坐标不正确");
        if (o.addlat.equals(o.recivelat) && o.addlng.equals(o.recivelng)) throw fail("寄件地址和收件地址不能相同");
        return o;
    }

    static void pay(Store st, Req r) {
        Order o = payable(st, r);
        Coupon c = st.couponById(o.preferentialid);
        if (c != null && (c.used || c.expires < now())) throw fail("优惠券已失效，请重新选择");
        double t = d(o.total);
        if (d(r.u.overplus) < t) throw fail("余额不足，请先充值");
        st.record(r.u, 4, t, 0);
        o.paid = t;
        if (c != null) c.used = true;
        st.status(o, "0", "已支付，等待骑手接单");
        r.mag = "支付成功";
    }

    static Order tippable(Store st, Req r, String key, int t) {
        Order o = own(st, r, key);
        if (t < 1) throw fail("打赏金额不正确");
        if (!o.status.matches("[0-3]") || "1".equals(o.isdelete)) throw fail("该订单不可打赏");
        if ("1".equals(o.moneyway) && !"3".equals(o.status)) throw fail("到付订单不可以打赏");
        return o;
    }

    static void tip(Store st, Req r) {
        int t = r.i("exceptional");
        Order o = tippable(st, r, "ids", t);
        if (d(r.u.overplus) < t) throw fail("余额不足，请先充值");
        st.record(r.u, 4, t, 0);
        o.bountymoney = String.valueOf(Integer.parseInt(o.bountymoney) + t);
        o.original_price = m(d(o.original_price) + t);
        o.total = m(d(o.total) + t);
        o.paid += t;
        r.mag = "打赏成功";
    }

    static Order payable(Store st, Req r) {
        Order o = own(st, r, "id");
        if (!"5".equals(o.status) || "1".equals(o.isdelete)) throw fail("订单不是待支付状态");
        return o;
    }

    /** Provider payloads only: an Alipay order string (data) or the WeChat PayReq fields (top level); nothing is booked. */
    static String aliPay(Req r, String no, String subject, String amount) {
        JsonObject biz = obj("out_trade_no", no, "total_amount", amount, "subject", subject, "product_code", "QUICK_MSECURITY_PAY");
        r.mag = "支付宝订单已生成";
        // The sign parameter is the literal text unsigned rather than an RSA2 signature over the
        // other parameters, and Alipay only accepts an app payment order string whose signature it
        // can verify, so this string cannot open a real Alipay payment.
        return "app_id=2021000000000000&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + Store.fmt(now(), "yyyy-MM-dd HH:mm:ss") + "&version=1.0&sign=unsigned";
    }

    static Object wxPay(Req r, String no) {
        // The sign entry is the literal text unsigned rather than a signature computed over the
        // other PayReq fields, and WeChat Pay only accepts a PayReq whose signature it can verify,
        // so these fields cannot open a real WeChat payment.
        String[][] kv = {{"appid", WX_APP_ID}, {"partnerid", "1900000109"}, {"prepayid", "wx" + no}, {"package", "Sign=WXPay"},
                {"noncestr", UUID.randomUUID().toString().replace("-", "")}, {"timestamp", String.valueOf(now())}, {"sign", "unsigned"}};
        for (String[] p : kv) r.top.addProperty(p[0], p[1]);
        r.mag = "微信支付订单已生成";
        return null;
    }

    static void orders(BackendServer b) {
        Store st = b.st;
        b.on("/orderDemo/distribution", true, r -> {
            JsonArray a = new JsonArray();
            for (int i = 1; i <= Store.ITEMS.length; i++)
                a.add(obj("id", i, "items_class", Store.ITEMS[i - 1], "img_url", "/demo/file/icon/" + i + ".png", "img_url_tag", "/demo/file/icon/" + i + "_tag.png"));
            return a;
        });
        b.on("/collect/collectSele", true, r -> addresses(st, r, true));
        b.on("/collect/delivery", true, r -> addresses(st, r, false));
        b.on("/order/addOrder", true, r -> {
            Order o = form(r);
            o.status = "5";
            o.moneyway = "0";
            r.mag = "下单成功";
            return st.add(o, r.u);
        });
        b.on("/order/orderToPay", true, r -> {
            Order o = form(r);
            o.status = "0";
            o.moneyway = "1";
            st.add(o, r.u);
            st.msg(r.u, "下单成功", "订单 " + o.orderid + " 已提交（到付），等待骑手接单。");
            r.mag = "下单成功";
            return o;
        });
        b.on("/orderDemo/orderClassSele", true, r -> {
            String s = r.s("status");
            int page = r.s("page").isEmpty() ? 1 : r.i("page"), size = r.s("pageSize").isEmpty() ? 5 : r.i("pageSize");
            List<Order> l = new ArrayList<>();
            for (Order o : st.orders.values())
                if (o.customerid.equals(r.u.id) && !"1".equals(o.isdelete) && (s.isEmpty() || s.equals(o.status))) l.add(o);
            int from = Math.max(0, (page - 1) * size);
            return from >= l.size() ? Collections.emptyList() : l.subList(from, Math.min(l.size(), from + size));
        });
        b.on("/orderDemo/orderClassFind", true, r -> own(st, r, "id"));
        b.on("/order/cancelOrder", true, r -> {
            String no = r.need("orderid");
            Order o = null;
            for (Order x : st.orders.values()) if (x.orderid.equals(no) && x.customerid.equals(r.u.id)) o = x;
            if (o == null) throw fail("订单不存在");
            if ("1".equals(o.isdelete)) throw fail("订单已取消");
            if (!"5".equals(o.status) && !"0".equals(o.status) && !"1".equals(o.status)) throw fail("订单当前状态不可取消");
            o.isdelete = "1";
            o.state = r.s("text");
            if (o.paid > 0) {
                st.record(r.u, 6, o.paid, 0);
                o.paid = 0;
                Coupon c = st.couponById(o.preferentialid);
                if (c != null) c.used = false;
            }
            st.status(o, "4", "已取消");
            r.mag = "订单已取消";
            return null;
        });
        b.on("/orderDemo/userComments", true, r -> {
            Order o = own(st, r, "orderid");
            if (!"3".equals(o.status)) throw fail("订单完成后才能评价");
            if (!o.evaluation.isEmpty() && !"0".equals(o.evaluation)) throw fail("该订单已评价");
            o.comment = new HashMap<>(r.p);
            o.evaluation = "1";
            r.mag = "评价成功";
            return null;
        });
        b.on("/order/returnOrder", true, r -> {
            Order s = own(st, r, "id");
            if (!"2".equals(s.status)) throw fail("当前订单不能返程");
            Order o = new Order();
            o.items = s.items;
            o.tools = s.tools;
            o.goodweight = s.goodweight;
            o.address = s.reciveaddress; o.senddetail = s.recivedetail; o.addlat = s.recivelat; o.addlng = s.recivelng;
            o.sendmoblie = s.recivemoblie; o.sendrealname = s.reciverealname;
            o.reciveaddress = s.address; o.recivedetail = s.senddetail; o.recivelat = s.addlat; o.recivelng = s.addlng;
            o.recivemoblie = s.sendmoblie; o.reciverealname = s.sendrealname;
            o.message = "返程订单，原订单号" + s.orderid;
            o.status = "5";
            r.mag = "返程订单已生成";
            return st.add(o, r.u);
        });
        b.on("/orderAll/couponSelects", true, r -> st.usable(r.u));
        b.on("/orderAll/couponSelect", true, r -> {
            Order o = own(st, r, "id");
            List<Coupon> l = new ArrayList<>();
            for (Coupon c : st.usable(r.u)) if (d(c.limit) <= d(o.original_price)) l.add(c);
            return l;
        });
        b.on("/balancePay/preferential", true, r -> {
            Order o = payable(st, r);
            Coupon c = null;
            for (Coupon x : st.usable(r.u)) if (String.valueOf(x.id).equals(r.s("preferentialid"))) c = x;
            if (c == null) throw fail("优惠券不可用");
            if (d(c.limit) > d(o.original_price)) throw fail("订单金额未满" + c.limit + "元");
            st.discount(o, c);
            r.mag = "优惠券使用成功";
            return o;
        });
        b.on("/balancePay/balancePay", true, r -> { freePay(r); pay(st, r); return null; });
        b.on("/balancePay/passBalancePay", true, r -> { payPass(r); pay(st, r); return null; });
        b.on("/balancePay/userMoney", true, r -> { freePay(r); tip(st, r); return null; });
        b.on("/balancePay/userMoneys", true, r -> { payPass(r); tip(st, r); return null; });
        b.on("/webapi/alPay/pay", true, r -> { Order o = payable(st, r); return aliPay(r, o.orderid, "订单支付", o.total); });
        b.on("/webapi/wsPay/wxPay", true, r -> wxPay(r, payable(st, r).orderid));
        b.on("/webapi/alPay/userMoney", true, r -> {
            int t = r.i("money");
            Order o = tippable(st, r, "ordid", t);
            return aliPay(r, o.orderid + "T" + st.next("tip"), "骑手打赏", m(t));
        });
        b.on("/webapi/wsPay/userMoney", true, r -> wxPay(r, tippable(st, r, "ordid", r.i("money")).orderid + "T" + st.next("tip")));
    }

    static List<Object> addresses(Store st, Req r, boolean receive) {
        Map<String, Object> seen = new LinkedHashMap<>();
        List<Order> mine = new ArrayList<>();
        for (Order o : st.orders.values()) if (o.customerid.equals(r.u.id)) mine.add(0, o);
        for (Order o : mine) {
            Object a = receive ? obj("reciveaddress", o.reciveaddress, "recivedetail", o.recivedetail, "recivelat", o.recivelat, "recivelng", o.recivelng)
                    : obj("address", o.address, "senddetail", o.senddetail, "addlat", o.addlat, "addlng", o.addlng);
            seen.putIfAbsent(a.toString(), a);
        }
        return new ArrayList<>(seen.values());
    }
}
