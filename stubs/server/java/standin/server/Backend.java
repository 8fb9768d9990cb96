package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the stand-in backend and every route of the app's API. All state lives in memory
 * and is computed from the requests; the catalogue and the seed accounts come from {@link Seed}.
 * Handlers run one at a time ({@link #call} is synchronized).
 */
final class Backend {

    static final String OK = "200";
    static final String NOT_LOGGED_IN = "100007";
    static final String SESSION_INVALID = "100008";
    static final String ORDER_OTHER_STATE = "200002";
    static final String ORDER_UNPAID = "200003";
    static final String FAIL = "400";
    static final String NOT_FOUND = "404";

    /** A handled request: the JSON body (or multipart text parts), uploaded files and the URL base. */
    static final class Req {
        final JsonObject body;
        final Map<String, Upload> files;
        final String base;
        final int lang;

        Req(JsonObject body, Map<String, Upload> files, String base) {
            this.body = body;
            this.files = files;
            this.base = base;
            int l = 1;
            try {
                String v = s("language_type");
                if (v != null && !v.trim().isEmpty()) l = new BigDecimal(v.trim()).intValue();
            } catch (NumberFormatException ignored) {
            }
            this.lang = l;
        }

        /** Text in the request's language: 0 Chinese, anything else English. */
        String t(String en, String zh) {
            return lang == 0 ? zh : en;
        }

        String s(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) return null;
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String str(String k) {
            String v = s(k);
            return v == null ? "" : v.trim();
        }

        BigDecimal dec(String k) {
            String v = str(k);
            if (v.isEmpty()) return null;
            try {
                return new BigDecimal(v);
            } catch (NumberFormatException e) {
                throw fail(FAIL, "Invalid value for " + k);
            }
        }

        int i(String k, int def) {
            BigDecimal d = dec(k);
            return d == null ? def : d.intValue();
        }

        String need(String k, String msg) {
            String v = str(k);
            if (v.isEmpty()) throw fail(FAIL, msg);
            return v;
        }
    }

    static final class Upload {
        String filename;
        String contentType;
        byte[] data;
    }

    static final class Blob {
        final String contentType;
        final byte[] data;

        Blob(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    static final class ApiError extends RuntimeException {
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    static final class User {
        int id;
        String areaCode, mobile, password, nickname, email = "", avatar, created;
        int sex;
        BigDecimal balance = BigDecimal.ZERO.setScale(2), toppedUp = BigDecimal.ZERO.setScale(2);
    }

    static final class Address {
        int id, userId, sex, isDefault;
        String username, phone, address, detail, longitude, latitude;
    }

    static final class Line {
        Seed.Good good;
        int count;
    }

    static final class Order {
        int id, userId, shopId, status, payStatus, payType, isEvaluate;
        float score;
        String number, created, remark, receiverName, receiverPhone, receivingAddress, longitude, latitude;
        BigDecimal total;
        List<Line> lines = new ArrayList<Line>();
    }

    static final class Ledger {
        int id, userId, type, payType;
        BigDecimal amount, after;
        String desc, created, shopName = "", orderNumber = "";
    }

    static final class OAuth {
        int id, type, sex;
        String openid, nickname, avatar;
        Integer userId;
    }

    static final class Sms {
        String code;
        long expires;
        int attempts;
    }

    final Seed seed;
    final Map<String, Handler> routes = new HashMap<String, Handler>();
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    final Map<String, Sms> sms = new LinkedHashMap<String, Sms>();
    final Map<Integer, OAuth> oauths = new LinkedHashMap<Integer, OAuth>();
    final Map<Integer, Address> addresses = new LinkedHashMap<Integer, Address>();
    final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
    final List<Ledger> ledger = new ArrayList<Ledger>();
    /** Uploaded files by path below the server root, e.g. {@code files/avatars/u1-1.jpg}. */
    final Map<String, Blob> files = new HashMap<String, Blob>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextAddress = 1, nextOrder = 1, nextLedger = 1, nextOAuth = 1, nextFile = 1;

    Backend(Seed seed) {
        this.seed = seed;
        for (Seed.SeedUser su : seed.users) {
            User u = newUser(normArea(su.area_code), su.mobile);
            u.password = md5(su.password);
            if (su.nickname != null) u.nickname = su.nickname;
            if (su.email != null) u.email = su.email;
            u.sex = su.sex;
            BigDecimal b = su.balance == null ? BigDecimal.ZERO : new BigDecimal(su.balance);
            if (b.signum() > 0) topUp(u, b, "Opening balance");
            for (Seed.SeedAddress sa : su.addresses) {
                Address a = new Address();
                a.id = nextAddress++;
                a.userId = u.id;
                a.username = sa.username;
                a.phone = sa.phone;
                a.address = sa.address;
                a.detail = sa.detail_address == null ? "" : sa.detail_address;
                a.sex = sa.sex;
                a.longitude = sa.longitude;
                a.latitude = sa.latitude;
                addresses.put(a.id, a);
                if (sa.is_default == 1) setDefault(a);
            }
        }
        registerRoutes();
    }

    /** Runs a route; throws ApiError for business failures. Null when the route does not exist. */
    synchronized Object call(String route, Req r) {
        Handler h = routes.get(route);
        if (h == null) return null;
        Object out = h.handle(r);
        return out == null ? new LinkedHashMap<String, Object>() : out;
    }

    private void registerRoutes() {
        // A. account
        routes.put("v1/login", this::login);
        routes.put("v1/register", this::register);
        routes.put("v1/forgetPassword", this::forgetPassword);
        routes.put("v1/changePassword", this::changePassword);
        routes.put("v1/editUserInfo", this::editUserInfo);
        routes.put("v2/appOauth", this::appOauth);
        routes.put("v2/bind", this::bind);
        routes.put("v1/logout", this::logout);
        routes.put("v1/userCenter", r -> userInfo(r, auth(r), r.str("tokens")));
        routes.put("v1/myAmmount", this::myAmount);
        routes.put("v1/rules", this::rules);
        routes.put("v1/record", this::record);
        routes.put("v1/evaluate", this::evaluate);
        // B, H. home and food home
        routes.put("v3/category", r -> categoryTiles(r, 0, true));
        routes.put("v3/allCategorys", r -> categoryTiles(r, r.i("pid", 0), false));
        routes.put("v3/foodCategory", r -> categoryTiles(r, r.i("category_id", 1), true));
        routes.put("v3/banners", r -> banners(r, seed.banners));
        routes.put("v3/foodBanners", r -> banners(r, seed.foodBanners));
        routes.put("v1/advertisement", r -> banners(r, seed.foodBanners));
        routes.put("v3/recommend", this::recommend);
        routes.put("v3/foodHomeShops", this::foodHomeShops);
        routes.put("v1/like", this::foodHomeShops);
        routes.put("v3/foodFiery", this::fiery);
        routes.put("v3/topGoods", this::fiery);
        routes.put("v1/unread", r -> m("count", 0));
        // G. shops and goods
        routes.put("v3/shopsList", this::shopsList);
        routes.put("v3/searchShops", this::shopsList);
        routes.put("v1/searchGood", this::searchGoods);
        routes.put("v1/goodsList", this::searchGoods);
        routes.put("v1/shopDetail", this::shopDetail);
        routes.put("v1/getGoodByShopId", this::goodsByShop);
        routes.put("v1/goodDetail", this::goodDetail);
        // F. app base
        routes.put("v1/getVersion", this::version);
        routes.put("v1/initApp", this::version);
        routes.put("v1/sendMsg", this::sendMsg);
        routes.put("v1/getAddress", this::getAddress);
        routes.put("v1/getDefaultAddress", this::getDefaultAddress);
        routes.put("v1/changeAddress", this::changeAddress);
        routes.put("v1/delAddress", this::delAddress);
        routes.put("v1/", this::uploadFiles);
        // C, D. orders and payment
        routes.put("v1/createOrder", this::createOrder);
        routes.put("v1/orderDetail", r -> orderDetail(r, ownOrder(r, auth(r))));
        routes.put("v1/getOrdersList", this::ordersList);
        routes.put("v1/changeRemark", this::changeRemark);
        routes.put("v2/orderStatus", this::orderStatus);
        routes.put("v2/cancelOrder", this::cancelOrder);
        routes.put("v1/orderConfirm", this::orderConfirm);
        routes.put("v2/mpay", r -> payParams(r, 5, "MPAY"));
        routes.put("v2/malipay", r -> payParams(r, 2, "ALIPAY"));
        routes.put("v2/getPayParams", r -> m("pay_params", notifyUrl(r, payable(r, r.i("pay_type", 2)))));
        routes.put("v2/pipay", r -> m("pay_params", r.base + "pages/pipay.html?order_id=" + payable(r, 4).id));
        routes.put("v2/paySuccess", this::paySuccess);
        // admin (called by hand)
        routes.put("admin/accept", r -> advance(r, 1));
        routes.put("admin/dispatch", r -> advance(r, 2));
        routes.put("admin/complete", r -> advance(r, 4));
        routes.put("admin/pay", this::paySuccess);
        routes.put("admin/topup", this::adminTopUp);
        routes.put("admin/orders", this::adminOrders);
        routes.put("admin/users", this::adminUsers);
        routes.put("admin/sms", this::adminSms);
    }

    // ---------------------------------------------------------------- helpers

    static ApiError fail(String code, String msg) {
        return new ApiError(code, msg);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String normArea(String a) {
        String v = a == null ? "" : a.replace("+", "").replace(" ", "").trim();
        return v.isEmpty() ? "855" : v;
    }

    static String normMobile(Req r) {
        String v = r.str("mobile").replace(" ", "").replace("-", "");
        if (!v.matches("[0-9]{5,15}")) throw fail(FAIL, "Please enter a valid mobile number");
        return v;
    }

    /** The same pageNum and pageSize always give the same slice; pages are 1-based. */
    static Map<String, Object> page(Req r, List<?> all, int defaultSize) {
        int num = Math.max(1, r.i("pageNum", 1));
        int size = r.i("pageSize", defaultSize);
        if (size <= 0) size = defaultSize;
        size = Math.min(size, 100);
        long from = (long) (num - 1) * size;
        List<Object> slice = new ArrayList<Object>();
        for (long i = from; i < Math.min(all.size(), from + size); i++) slice.add(all.get((int) i));
        return m("list", slice, "count", all.size());
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int hhmm(String t) {
        return Integer.parseInt(t.replace(":", "").trim());
    }

    /** The client's rule: is_open 0 and start_time <= now <= end_time (HHmm, inclusive; an end before the start is past midnight). */
    static boolean openNow(Seed.Shop s) {
        LocalTime t = LocalTime.now();
        int now = t.getHour() * 100 + t.getMinute();
        int start = hhmm(s.start_time), end = hhmm(s.end_time);
        return s.is_open == 0 && (start <= end ? start <= now && now <= end : start <= now || now <= end);
    }

    // ---------------------------------------------------------------- accounts

    private User newUser(String area, String mobile) {
        User u = new User();
        u.id = nextUser++;
        u.areaCode = area;
        u.mobile = mobile;
        u.nickname = "User " + mobile.substring(Math.max(0, mobile.length() - 4));
        u.created = now();
        users.put(u.id, u);
        return u;
    }

    User findUser(String area, String mobile) {
        for (User u : users.values()) if (u.areaCode.equals(area) && u.mobile.equals(mobile)) return u;
        return null;
    }

    /** The user named by user_id + tokens: "100007" when none is sent, "100008" when it is not valid. */
    User auth(Req r) {
        String uid = r.str("user_id"), tok = r.str("tokens");
        if (uid.isEmpty() || tok.isEmpty()) throw fail(NOT_LOGGED_IN, "Please log in first");
        Integer id = tokens.get(tok);
        if (id == null || !String.valueOf(id).equals(uid) || !users.containsKey(id)) {
            throw fail(SESSION_INVALID, "Your session has expired, please log in again");
        }
        return users.get(id);
    }

    private String issueToken(User u) {
        String t = randomHex(16);
        tokens.put(t, u.id);
        return t;
    }

    private void dropTokens(User u) {
        tokens.values().removeIf(id -> id == u.id);
    }

    static int vipType(User u) {
        double t = u.toppedUp.doubleValue();
        return t >= 1000 ? 4 : t >= 500 ? 3 : t >= 200 ? 2 : t >= 50 ? 1 : 0;
    }

    String avatarUrl(Req r, User u) {
        return u.avatar == null ? Seed.url(r.base, "avatar_default") : u.avatar.startsWith("http") ? u.avatar : r.base + u.avatar;
    }

    Map<String, Object> userInfo(Req r, User u, String token) {
        Map<String, Object> infos = m("user_id", String.valueOf(u.id), "avatar", avatarUrl(r, u), "nickname", u.nickname,
                "mobile", u.mobile, "area_code", u.areaCode, "email", u.email, "sex", u.sex, "vip_type", vipType(u));
        OAuth bound = null;
        for (OAuth o : oauths.values()) if (o.userId != null && o.userId == u.id) bound = o;
        return m("uidAndTokens", m("user_id", String.valueOf(u.id), "tokens", token), "user_infos", infos,
                "is_bind", 1, "insert_id", bound == null ? 0 : bound.id);
    }

    private Object login(Req r) {
        String area = normArea(r.s("area_code"));
        String mobile = normMobile(r);
        String pw = r.need("password", "Please enter the password");
        User u = findUser(area, mobile);
        if (u == null) throw fail(FAIL, "This mobile number is not registered");
        if (u.password == null || !u.password.equalsIgnoreCase(pw)) throw fail(FAIL, "Wrong mobile number or password");
        return userInfo(r, u, issueToken(u));
    }

    private Object sendMsg(Req r) {
        String area = normArea(r.s("area_code"));
        String mobile = normMobile(r);
        int type = r.i("msg_type", 1);
        if (type < 1 || type > 3) throw fail(FAIL, "Unknown message type");
        User u = findUser(area, mobile);
        if (type == 1 && u != null) throw fail(FAIL, "This mobile number is already registered");
        if (type == 2 && u == null) throw fail(FAIL, "This mobile number is not registered");
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.expires = System.currentTimeMillis() + 10 * 60 * 1000L;
        sms.put(area + "|" + mobile + "|" + type, s);
        String[] purpose = {"", "register", "reset password", "bind phone"};
        StandInServer.log("SMS to +" + area + " " + mobile + " (" + purpose[type] + "): verification code " + s.code);
        return m("expires_in", 600);
    }

    private void checkCode(Req r, String area, String mobile, int type) {
        String code = r.need("code", "Please enter the verification code");
        String key = area + "|" + mobile + "|" + type;
        Sms s = sms.get(key);
        if (s == null || s.expires < System.currentTimeMillis()) {
            sms.remove(key);
            throw fail(FAIL, "Please get a verification code first");
        }
        if (!s.code.equals(code)) {
            if (++s.attempts >= 5) sms.remove(key);
            throw fail(FAIL, "Wrong verification code");
        }
        sms.remove(key);
    }

    private Object register(Req r) {
        String area = normArea(r.s("area_code"));
        String mobile = normMobile(r);
        String pw = r.need("password", "Please enter the password");
        if (findUser(area, mobile) != null) throw fail(FAIL, "This mobile number is already registered");
        checkCode(r, area, mobile, 1);
        User u = newUser(area, mobile);
        u.password = pw.toLowerCase();
        return m("user_id", String.valueOf(u.id));
    }

    private Object forgetPassword(Req r) {
        String area = normArea(r.s("area_code"));
        String mobile = normMobile(r);
        String pw = r.need("password", "Please enter the new password");
        User u = findUser(area, mobile);
        if (u == null) throw fail(FAIL, "This mobile number is not registered");
        checkCode(r, area, mobile, 2);
        u.password = pw.toLowerCase();
        dropTokens(u);
        return m("user_id", String.valueOf(u.id));
    }

    private Object changePassword(Req r) {
        User u = auth(r);
        String old = r.need("old_password", "Please enter the old password");
        String pw = r.need("new_password", "Please enter the new password");
        if (u.password == null || !u.password.equalsIgnoreCase(old)) throw fail(FAIL, "The old password is wrong");
        u.password = pw.toLowerCase();
        dropTokens(u);
        return m("user_id", String.valueOf(u.id));
    }

    private Object editUserInfo(Req r) {
        User u = auth(r);
        int flag = r.i("flag", r.files.containsKey("avatar") ? 0 : -1);
        String v = r.str("newValue");
        switch (flag) {
            case 0: {
                Upload up = r.files.get("avatar");
                if (up == null || up.data.length == 0) throw fail(FAIL, "No image was uploaded");
                if (up.data.length > 5 * 1024 * 1024) throw fail(FAIL, "The image is too large");
                String ext = up.filename != null && up.filename.toLowerCase().endsWith(".png") ? "png" : "jpg";
                String path = "files/avatars/u" + u.id + "-" + (nextFile++) + "." + ext;
                files.put(path, new Blob(ext.equals("png") ? "image/png" : "image/jpeg", up.data));
                u.avatar = path;
                break;
            }
            case 1:
                if (v.isEmpty() || v.length() > 32) throw fail(FAIL, "The nickname must have 1 to 32 characters");
                u.nickname = v;
                break;
            case 2:
                if (!v.equals("0") && !v.equals("1") && !v.equals("2")) throw fail(FAIL, "Invalid gender");
                u.sex = Integer.parseInt(v);
                break;
            case 4:
                if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(FAIL, "Please enter a valid email address");
                u.email = v;
                break;
            default:
                throw fail(FAIL, "Unknown field to edit");
        }
        return m("nickname", u.nickname, "sex", String.valueOf(u.sex), "avatar", avatarUrl(r, u), "email", u.email);
    }

    private Object uploadFiles(Req r) {
        List<String> urls = new ArrayList<String>();
        for (Map.Entry<String, Upload> e : r.files.entrySet()) {
            String path = "files/uploads/" + (nextFile++) + "-" + e.getValue().filename.replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(path, new Blob(e.getValue().contentType, e.getValue().data));
            urls.add(r.base + path);
        }
        if (urls.isEmpty()) throw fail(FAIL, "No file was uploaded");
        return urls;
    }

    private Object appOauth(Req r) {
        int type = r.i("type", 0);
        if (type != 1 && type != 2) throw fail(FAIL, "Unknown login platform");
        String openid = r.need("openid", "Missing openid");
        OAuth o = null;
        for (OAuth x : oauths.values()) if (x.type == type && x.openid.equals(openid)) o = x;
        if (o == null) {
            o = new OAuth();
            o.id = nextOAuth++;
            o.type = type;
            o.openid = openid;
            oauths.put(o.id, o);
        }
        if (!r.str("nickname").isEmpty()) o.nickname = r.str("nickname");
        if (!r.str("avatar").isEmpty()) o.avatar = r.str("avatar");
        o.sex = r.i("sex", o.sex);
        if (o.userId != null && users.containsKey(o.userId)) {
            User u = users.get(o.userId);
            return userInfo(r, u, issueToken(u));
        }
        return m("is_bind", 0, "insert_id", o.id, "user_infos", m("nickname", o.nickname == null ? "" : o.nickname,
                "avatar", o.avatar == null ? Seed.url(r.base, "avatar_default") : o.avatar, "sex", o.sex, "vip_type", 0));
    }

    private Object bind(Req r) {
        String area = normArea(r.s("area_code"));
        String mobile = normMobile(r);
        OAuth o = oauths.get(r.i("id", 0));
        if (o == null) throw fail(FAIL, "Unknown third-party account, please log in again");
        int type = r.i("type", o.type);
        if (type != o.type) throw fail(FAIL, "The platform does not match the account");
        User u = findUser(area, mobile);
        if (o.userId != null && (u == null || o.userId != u.id)) {
            throw fail(FAIL, "This account is already bound to another mobile number");
        }
        checkCode(r, area, mobile, 3);
        if (u == null) {
            u = newUser(area, mobile);
            if (o.nickname != null && !o.nickname.isEmpty()) u.nickname = o.nickname;
            if (o.avatar != null && !o.avatar.isEmpty()) u.avatar = o.avatar;
            u.sex = o.sex;
        }
        for (OAuth x : oauths.values()) if (x.type == o.type && x.userId != null && x.userId == u.id) x.userId = null;
        o.userId = u.id;
        return userInfo(r, u, issueToken(u));
    }

    private Object logout(Req r) {
        auth(r);
        tokens.remove(r.str("tokens"));
        return m("logout", 1);
    }

    private void topUp(User u, BigDecimal amount, String desc) {
        u.balance = u.balance.add(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        u.toppedUp = u.toppedUp.add(amount);
        addLedger(u, 0, -1, amount, desc, null);
    }

    private Ledger addLedger(User u, int type, int payType, BigDecimal amount, String desc, Order o) {
        Ledger l = new Ledger();
        l.id = nextLedger++;
        l.userId = u.id;
        l.type = type;
        l.payType = payType;
        l.amount = amount;
        l.after = u.balance;
        l.desc = desc;
        l.created = now();
        if (o != null) {
            l.shopName = seed.shopById.get(o.shopId).name;
            l.orderNumber = o.number;
        }
        ledger.add(l);
        return l;
    }

    private Object myAmount(Req r) {
        User u = auth(r);
        String month = now().substring(0, 7);
        BigDecimal spent = BigDecimal.ZERO;
        for (Ledger l : ledger) {
            if (l.userId != u.id || !l.created.startsWith(month)) continue;
            if (l.type == 1) spent = spent.add(l.amount);
            if (l.type == 2) spent = spent.subtract(l.amount);
        }
        return m("vip_type", vipType(u), "month_ammount_record", money(spent), "ammount", money(u.balance),
                "vip_card", String.format("8855%08d", u.id));
    }

    private Object rules(Req r) {
        Seed.Rule rule = seed.rules.get(r.lang == 0 ? "zh" : "en");
        if (rule == null) rule = seed.rules.get("en");
        return m("id", rule.id, "name", rule.name, "rule", rule.rule, "create_time", "2020-01-01 00:00:00",
                "update_time", "2020-01-01 00:00:00");
    }

    private Object record(Req r) {
        User u = auth(r);
        List<Object> rows = new ArrayList<Object>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Ledger l = ledger.get(i);
            if (l.userId != u.id) continue;
            rows.add(m("id", l.id, "ammount", money(l.amount), "now_ammount", money(l.after), "symbol", seed.symbol,
                    "type", l.type, "desc", l.desc, "create_time", l.created, "shop_name", l.shopName,
                    "pay_type", l.payType, "order_number", l.orderNumber));
        }
        return page(r, rows, 10);
    }

    // ---------------------------------------------------------------- addresses

    private void setDefault(Address a) {
        for (Address x : addresses.values()) if (x.userId == a.userId) x.isDefault = 0;
        a.isDefault = 1;
    }

    static Map<String, Object> addressJson(Address a) {
        return m("id", a.id, "username", a.username, "phone", a.phone, "address", a.address, "detail_address", a.detail,
                "longitude", a.longitude == null ? "" : a.longitude, "latitude", a.latitude == null ? "" : a.latitude,
                "sex", a.sex, "is_default", a.isDefault);
    }

    private Object getAddress(Req r) {
        User u = auth(r);
        List<Object> rows = new ArrayList<Object>();
        List<Address> mine = new ArrayList<Address>();
        for (Address a : addresses.values()) if (a.userId == u.id) mine.add(a);
        Collections.reverse(mine);
        for (Address a : mine) if (a.isDefault == 1) rows.add(addressJson(a));
        for (Address a : mine) if (a.isDefault != 1) rows.add(addressJson(a));
        return page(r, rows, 16);
    }

    private Object getDefaultAddress(Req r) {
        User u = auth(r);
        for (Address a : addresses.values()) if (a.userId == u.id && a.isDefault == 1) return addressJson(a);
        throw fail(FAIL, "No default delivery address yet");
    }

    private Object changeAddress(Req r) {
        User u = auth(r);
        Address a;
        int id = r.i("id", 0);
        if (id > 0) {
            a = addresses.get(id);
            if (a == null || a.userId != u.id) throw fail(NOT_FOUND, "Address not found");
        } else {
            a = new Address();
            a.userId = u.id;
        }
        String name = r.need("username", "Please enter the receiver's name");
        String phone = r.need("phone", "Please enter the phone number");
        String addr = r.need("address", "Please choose the address");
        BigDecimal lon = r.dec("longitude"), lat = r.dec("latitude");
        if ((lon == null) != (lat == null)) throw fail(FAIL, "Incomplete location");
        if (lat != null && (Math.abs(lat.doubleValue()) > 90 || Math.abs(lon.doubleValue()) > 180)) {
            throw fail(FAIL, "Invalid location");
        }
        a.username = name;
        a.phone = phone;
        a.address = addr;
        a.detail = r.str("detail_address");
        a.sex = r.i("sex", 0);
        a.longitude = lon == null ? a.longitude : lon.toPlainString();
        a.latitude = lat == null ? a.latitude : lat.toPlainString();
        boolean hasDefault = false;
        for (Address x : addresses.values()) if (x.userId == u.id && x.isDefault == 1 && x != a) hasDefault = true;
        if (a.id == 0) {
            a.id = nextAddress++;
            addresses.put(a.id, a);
        }
        if (r.i("is_default", 0) == 1 || !hasDefault) setDefault(a);
        else a.isDefault = 0;
        return m("id", a.id, "is_default", a.isDefault);
    }

    private Object delAddress(Req r) {
        User u = auth(r);
        Address a = addresses.get(r.i("id", 0));
        if (a == null || a.userId != u.id) throw fail(NOT_FOUND, "Address not found");
        addresses.remove(a.id);
        return m("id", a.id);
    }

    // ---------------------------------------------------------------- catalogue

    private Map<Integer, Integer> soldByGood() {
        Map<Integer, Integer> sold = new HashMap<Integer, Integer>();
        for (Order o : orders.values()) {
            if (o.status == -1) continue;
            for (Line l : o.lines) {
                Integer c = sold.get(l.good.id);
                sold.put(l.good.id, (c == null ? 0 : c) + l.count);
            }
        }
        return sold;
    }

    private int goodSales(Seed.Good g, Map<Integer, Integer> sold) {
        Integer c = sold.get(g.id);
        return g.month_sale + (c == null ? 0 : c);
    }

    private int shopSales(Seed.Shop s, Map<Integer, Integer> sold) {
        int n = s.month_sale;
        for (Seed.MenuCategory mc : s.menu) for (Seed.Good g : mc.goods) n += goodSales(g, sold) - g.month_sale;
        return n;
    }

    /** Seed score, weighted as ten seed votes, averaged with the scores of evaluated orders. */
    private double shopScore(Seed.Shop s) {
        double sum = s.score * 10;
        int n = 10;
        for (Order o : orders.values()) {
            if (o.shopId == s.id && o.isEvaluate == 1) {
                sum += o.score;
                n++;
            }
        }
        return Math.round(sum / n * 10) / 10.0;
    }

    private String cateName(Seed.Shop s) {
        Seed.Category c = seed.categoryById.get(s.category_id);
        return c == null ? "" : c.name;
    }

    private Object categoryTiles(Req r, int pid, boolean withMore) {
        List<Seed.Category> list = seed.children(pid);
        List<Object> out = new ArrayList<Object>();
        boolean more = withMore && list.size() > 7;
        for (int i = 0; i < list.size() && (!more || i < 7); i++) {
            Seed.Category c = list.get(i);
            out.add(m("id", c.id, "category_name", c.name, "module_type", c.module_type, "pic", Seed.url(r.base, c.pic),
                    "isLocalSrc", false, "iconSrc", 0, "pid", c.pid));
        }
        if (more) {
            out.add(m("id", pid, "category_name", "More", "module_type", 8, "pic", Seed.url(r.base, "cat_more"),
                    "isLocalSrc", false, "iconSrc", 0, "pid", pid));
        }
        return out;
    }

    private Object banners(Req r, List<Seed.Banner> list) {
        List<Object> out = new ArrayList<Object>();
        for (Seed.Banner b : list) {
            out.add(m("type", b.type, "id_url", b.id_url.replace("{base}", r.base), "shop_id", b.shop_id,
                    "title", b.title, "pic", Seed.url(r.base, b.pic)));
        }
        return out;
    }

    private Map<String, Object> shopJson(Req r, Seed.Shop s, Map<Integer, Integer> sold) {
        return m("id", s.id, "shop_id", s.id, "name", s.name, "shop_name", s.name, "pic", Seed.url(r.base, s.pic),
                "logo", Seed.url(r.base, s.logo), "score", shopScore(s), "month_sale", shopSales(s, sold),
                "longitude", s.longitude, "latitude", s.latitude, "is_open", s.is_open, "start_time", s.start_time,
                "end_time", s.end_time, "area_id", s.area_id, "area_name", s.area_name, "cate_name", cateName(s),
                "is_hot", s.is_hot, "desc", s.desc, "distance", s.distance);
    }

    private Object recommend(Req r) {
        Map<Integer, Integer> sold = soldByGood();
        List<Seed.Shop> shops = new ArrayList<Seed.Shop>(seed.shops);
        Collections.sort(shops, (a, b) -> rank(a) != rank(b) ? rank(a) - rank(b) : a.id - b.id);
        List<Object> rows = new ArrayList<Object>();
        for (Seed.Shop s : shops) {
            List<Object> goods = new ArrayList<Object>();
            for (Seed.MenuCategory mc : s.menu) {
                for (Seed.Good g : mc.goods) {
                    if (goods.size() < 3) goods.add(m("goods_name", g.name, "good_id", g.id, "shop_id", s.id, "pic", Seed.url(r.base, g.pic)));
                }
            }
            Seed.Category top = seed.topLevel(s.category_id);
            rows.add(m("longitude", s.longitude, "latitude", s.latitude, "is_hot", s.is_hot,
                    "module_type", top == null ? 0 : top.module_type, "shop_name", s.name, "desc", s.desc,
                    "area_id", s.area_id, "area_name", s.area_name, "cate_name", cateName(s), "score", shopScore(s),
                    "shop_id", s.id, "sale_num", shopSales(s, sold), "pic", Seed.url(r.base, s.pic), "goods", goods));
        }
        return page(r, rows, 10);
    }

    private static int rank(Seed.Shop s) {
        return s.is_hot == 0 ? 3 : s.is_hot;
    }

    private Object foodHomeShops(Req r) {
        Map<Integer, Integer> sold = soldByGood();
        List<Seed.Shop> shops = new ArrayList<Seed.Shop>();
        for (Seed.Shop s : seed.shops) {
            Seed.Category top = seed.topLevel(s.category_id);
            if (top != null && top.module_type == 1) shops.add(s);
        }
        Collections.sort(shops, (a, b) -> Double.compare(b.score, a.score) != 0 ? Double.compare(b.score, a.score) : a.id - b.id);
        List<Object> rows = new ArrayList<Object>();
        for (Seed.Shop s : shops) rows.add(shopJson(r, s, sold));
        return page(r, rows, 10);
    }

    private Map<String, Object> goodJson(Req r, Seed.Good g, Map<Integer, Integer> sold) {
        Seed.Shop s = g.shop;
        return m("id", g.id, "good_id", g.id, "shop_id", s.id, "shop_name", s.name, "name", g.name, "goods_name", g.name,
                "desc", g.desc, "pic", Seed.url(r.base, g.pic), "price", money(g.priceValue),
                "original_price", g.original_price, "symbol", seed.symbol, "score", g.score,
                "month_sale", goodSales(g, sold), "longitude", s.longitude, "latitude", s.latitude);
    }

    private Object fiery(Req r) {
        Map<Integer, Integer> sold = soldByGood();
        List<Object> out = new ArrayList<Object>();
        for (Seed.Good g : seed.goodById.values()) if (g.fiery == 1) out.add(goodJson(r, g, sold));
        return out;
    }

    private static boolean matches(String keyword, String... texts) {
        if (keyword.isEmpty()) return true;
        String k = keyword.toLowerCase();
        for (String t : texts) if (t != null && t.toLowerCase().contains(k)) return true;
        return false;
    }

    private Object shopsList(Req r) {
        String kw = r.str("keyword");
        int cat = r.i("category_id", 0);
        Map<Integer, Integer> sold = soldByGood();
        List<Object> rows = new ArrayList<Object>();
        for (Seed.Shop s : seed.shops) {
            if (cat > 0 && !seed.inCategory(s.category_id, cat)) continue;
            if (!matches(kw, s.name, s.desc, cateName(s), s.area_name)) continue;
            rows.add(shopJson(r, s, sold));
        }
        return page(r, rows, 10);
    }

    private Object searchGoods(Req r) {
        String kw = r.str("keyword");
        int cat = r.i("category_id", 0), shop = r.i("shop_id", 0);
        Map<Integer, Integer> sold = soldByGood();
        List<Object> rows = new ArrayList<Object>();
        for (Seed.Good g : seed.goodById.values()) {
            if (cat > 0 && !seed.inCategory(g.shop.category_id, cat)) continue;
            if (shop > 0 && g.shop.id != shop) continue;
            if (!matches(kw, g.name, g.desc)) continue;
            rows.add(goodJson(r, g, sold));
        }
        return page(r, rows, 10);
    }

    private Seed.Shop shop(Req r, int id) {
        Seed.Shop s = seed.shopById.get(id);
        if (s == null) throw fail(NOT_FOUND, "Shop not found");
        return s;
    }

    private Object shopDetail(Req r) {
        Seed.Shop s = shop(r, r.i("id", 0));
        Map<String, Object> out = shopJson(r, s, soldByGood());
        List<String> env = new ArrayList<String>();
        for (String p : s.pics) env.add(Seed.url(r.base, p));
        out.put("sales_num", out.get("month_sale"));
        out.put("tels", s.tels);
        out.put("address", s.address);
        out.put("environment_thumbs", env);
        out.put("symbol", seed.symbol);
        return out;
    }

    private Object goodsByShop(Req r) {
        Seed.Shop s = shop(r, r.i("id", 0));
        Map<Integer, Integer> sold = soldByGood();
        List<Object> out = new ArrayList<Object>();
        for (Seed.MenuCategory mc : s.menu) {
            if (mc.goods.isEmpty()) continue;
            List<Object> goods = new ArrayList<Object>();
            for (Seed.Good g : mc.goods) {
                Map<String, Object> j = goodJson(r, g, sold);
                j.put("selectCount", 0);
                goods.add(j);
            }
            out.add(m("names", mc.names, "goods", goods));
        }
        return out;
    }

    private Object goodDetail(Req r) {
        Seed.Good g = seed.goodById.get(r.i("id", 0));
        if (g == null) throw fail(NOT_FOUND, "Goods not found");
        return goodJson(r, g, soldByGood());
    }

    private Object version(Req r) {
        String v = System.getProperty("standin.newVersion", "").trim();
        if (v.isEmpty()) return m("android", null);
        int must = Integer.getInteger("standin.versionMust", 0);
        String desc = System.getProperty("standin.versionDesc", "Bug fixes and improvements");
        return m("android", m("id", 1, "version", v, "desc", desc, "app_path", r.base + "files/app-" + v + ".apk",
                "create_time", now(), "update_time", now(), "type", 1, "version_code", 1000, "is_must", must));
    }

    // ---------------------------------------------------------------- orders

    private Order ownOrder(Req r, User u) {
        Order o = orders.get(r.i("order_id", r.i("id", 0)));
        if (o == null || o.userId != u.id) throw fail(NOT_FOUND, "Order not found");
        return o;
    }

    private Object createOrder(Req r) {
        User u = auth(r);
        Seed.Shop s = shop(r, r.i("shop_id", 0));
        if (!openNow(s)) throw fail(FAIL, "The shop is closed now");
        JsonElement gl = r.body.get("goodsList");
        JsonArray items;
        try {
            if (gl != null && gl.isJsonPrimitive()) gl = new JsonParser().parse(gl.getAsString());
            items = gl != null && gl.isJsonArray() ? gl.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            throw fail(FAIL, "Invalid goods list");
        }
        Order o = new Order();
        Map<Integer, Line> byGood = new LinkedHashMap<Integer, Line>();
        BigDecimal total = BigDecimal.ZERO;
        int num = 0;
        for (JsonElement e : items) {
            Req item = new Req(e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(), r.files, r.base);
            Seed.Good g = seed.goodById.get(item.i("id", 0));
            int count = item.i("count", 0);
            if (g == null || g.shop != s) throw fail(FAIL, "Some goods do not belong to this shop");
            if (count < 1 || count > 99) throw fail(FAIL, "Invalid quantity for " + g.name);
            Line l = byGood.get(g.id);
            if (l == null) {
                l = new Line();
                l.good = g;
                byGood.put(g.id, l);
                o.lines.add(l);
            }
            l.count += count;
            num += count;
            total = total.add(g.priceValue.multiply(BigDecimal.valueOf(count)));
        }
        if (o.lines.isEmpty()) throw fail(FAIL, "Please choose some goods");
        BigDecimal fees = BigDecimal.ZERO;
        if (r.dec("table_fee") != null) fees = fees.add(r.dec("table_fee"));
        if (r.dec("distributionFee") != null) fees = fees.add(r.dec("distributionFee"));
        total = total.add(fees).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (r.i("num", num) != num) throw fail(FAIL, "The number of items does not match the cart");
        BigDecimal claimed = r.dec("ammount");
        if (claimed != null && claimed.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(total) != 0) {
            throw fail(FAIL, "Prices have changed, the total is now " + seed.symbol + money(total));
        }
        String name = r.need("receiverName", "Please choose a delivery address");
        String phone = r.need("receiverPhone", "Please choose a delivery address");
        String addr = r.need("receivingAddress", "Please choose a delivery address");
        BigDecimal lon = r.dec("longitude"), lat = r.dec("latitude");
        if (lon == null || lat == null) throw fail(FAIL, "The delivery address has no location");
        double d = km(lat.doubleValue(), lon.doubleValue(), Double.parseDouble(s.latitude), Double.parseDouble(s.longitude));
        if (d > s.distance) {
            throw fail(FAIL, String.format("The address is %.1f km away, beyond the delivery range of %.1f km", d, s.distance));
        }
        int payType = r.i("pay_type", 2);
        if (payType < 0 || payType > 5) throw fail(FAIL, "Unknown payment method");
        if (payType == 0 && u.balance.compareTo(total) < 0) {
            throw fail(FAIL, "Your balance (" + seed.symbol + money(u.balance) + ") is not enough");
        }
        o.id = nextOrder++;
        o.userId = u.id;
        o.shopId = s.id;
        o.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", o.id);
        o.created = now();
        o.remark = r.str("remark");
        o.receiverName = name;
        o.receiverPhone = phone;
        o.receivingAddress = addr;
        o.longitude = lon.toPlainString();
        o.latitude = lat.toPlainString();
        o.total = total;
        o.payType = payType;
        orders.put(o.id, o);
        if (payType == 0) {
            u.balance = u.balance.subtract(total);
            o.payStatus = 1;
            addLedger(u, 1, 0, total, "Order payment", o);
        }
        StandInServer.log("order " + o.id + " (" + o.number + ") created: " + seed.symbol + money(total) + ", pay_type " + payType);
        return m("order_id", o.id);
    }

    private String describe(Order o) {
        StringBuilder sb = new StringBuilder();
        for (Line l : o.lines) sb.append(sb.length() == 0 ? "" : ", ").append(l.good.name).append(" x").append(l.count);
        return sb.toString();
    }

    private Map<String, Object> orderJson(Req r, Order o) {
        Seed.Shop s = seed.shopById.get(o.shopId);
        return m("id", o.id, "order_number", o.number, "status", o.status, "pay_type", o.payType, "pay_status", o.payStatus,
                "desc", describe(o), "ammount", money(o.total), "create_time", o.created, "shop_id", o.shopId,
                "shop_name", s.name, "good_pic", Seed.url(r.base, o.lines.get(0).good.pic), "is_evaluate", o.isEvaluate,
                "symbol", seed.symbol);
    }

    private Object orderDetail(Req r, Order o) {
        Seed.Shop s = seed.shopById.get(o.shopId);
        Map<String, Object> out = orderJson(r, o);
        List<Object> goods = new ArrayList<Object>();
        for (Line l : o.lines) {
            goods.add(m("id", l.good.id, "name", l.good.name, "img", Seed.url(r.base, l.good.pic),
                    "price", money(l.good.priceValue), "num", l.count, "symbol", seed.symbol));
        }
        out.put("shop_id", String.valueOf(o.shopId));
        out.put("remark", o.remark);
        out.put("score", o.score);
        out.put("address", m("receiverName", o.receiverName, "receiverPhone", o.receiverPhone, "receivingAddress", o.receivingAddress));
        out.put("shop_tels", s.tels);
        out.put("goods", goods);
        return out;
    }

    private Object ordersList(Req r) {
        User u = auth(r);
        int type = r.i("type", 0);
        List<Object> rows = new ArrayList<Object>();
        List<Order> all = new ArrayList<Order>(orders.values());
        Collections.reverse(all);
        for (Order o : all) {
            if (o.userId != u.id) continue;
            if (type == 1 && (o.status < 0 || o.status > 2)) continue;
            if (type == 2 && o.status != 3 && o.status != 4) continue;
            rows.add(orderJson(r, o));
        }
        return page(r, rows, 10);
    }

    private Object changeRemark(Req r) {
        Order o = ownOrder(r, auth(r));
        String remark = r.s("remark");
        if (remark == null || remark.trim().isEmpty()) throw fail(FAIL, "Please enter a remark");
        if (o.status != 0 || o.payStatus != 0) throw fail(FAIL, "The remark can only be changed before payment");
        o.remark = remark.trim();
        return m("order_id", o.id, "remark", o.remark);
    }

    private Object orderStatus(Req r) {
        Order o = ownOrder(r, auth(r));
        if (o.status != -1 && o.payStatus == 1) return m("order_id", o.id, "pay_status", o.payStatus);
        if (o.status == 0 && o.payStatus == 0) throw fail(ORDER_UNPAID, "The order has not been paid yet");
        throw fail(ORDER_OTHER_STATE, "The order can no longer be paid");
    }

    private Object cancelOrder(Req r) {
        User u = auth(r);
        Order o = ownOrder(r, u);
        if (o.status != 0 || (o.payStatus != 0 && o.payStatus != 1)) {
            throw fail(FAIL, "This order can no longer be cancelled");
        }
        o.status = -1;
        if (o.payStatus == 1) {
            if (o.payType == 0) u.balance = u.balance.add(o.total);
            addLedger(u, 2, o.payType, o.total, "Refund for a cancelled order", o);
            o.payStatus = 2;
        }
        StandInServer.log("order " + o.id + " cancelled by the user");
        return m("order_id", o.id, "status", o.status, "pay_status", o.payStatus);
    }

    private Object orderConfirm(Req r) {
        Order o = ownOrder(r, auth(r));
        if (o.status != 2) throw fail(FAIL, "The order is not being delivered");
        o.status = 3;
        if (o.payStatus == 0) markPaid(o); // pay on delivery: collected by the rider
        return m("order_id", o.id, "status", o.status);
    }

    private Object evaluate(Req r) {
        User u = auth(r);
        Order o = ownOrder(r, u);
        BigDecimal score = r.dec("score");
        if (score == null || score.doubleValue() < 1 || score.doubleValue() > 5) {
            throw fail(FAIL, "Please give a score from 1 to 5");
        }
        if (o.status != 3 && o.status != 4) throw fail(FAIL, "Only completed orders can be evaluated");
        if (o.isEvaluate == 1) throw fail(FAIL, "This order has already been evaluated");
        o.isEvaluate = 1;
        o.score = score.floatValue();
        return m("order_id", o.id, "score", o.score);
    }

    /** The unpaid order named by order_id; the owner is checked when a token is sent. */
    private Order payable(Req r, int payType) {
        Order o;
        if (!r.str("tokens").isEmpty() || !r.str("user_id").isEmpty()) o = ownOrder(r, auth(r));
        else o = orders.get(r.i("order_id", 0));
        if (o == null) throw fail(NOT_FOUND, "Order not found");
        if (o.status != 0 || o.payStatus != 0) throw fail(FAIL, "This order cannot be paid");
        if (payType == 0) throw fail(FAIL, "Balance payment is only possible when ordering");
        o.payType = payType;
        return o;
    }

    private String notifyUrl(Req r, Order o) {
        return r.base + "api/v2/paySuccess?status=0000&orderID=" + o.number;
    }

    private Object payParams(Req r, int payType, String name) {
        Order o = payable(r, payType);
        return m("orderAmt", money(o.total), "merchId", "STANDIN-MERCHANT", "merchKey", "standin-merchant-key",
                "GoodsDetail", describe(o), "outOrderNo", o.number, "remark", o.remark == null ? "" : o.remark,
                "notifyUrl", notifyUrl(r, o), "payType", name);
    }

    private void markPaid(Order o) {
        User u = users.get(o.userId);
        o.payStatus = 1;
        addLedger(u, 1, o.payType, o.total, "Order payment", o);
    }

    /** Payment notification (what the provider calls) and admin/pay: orderID (number) or order_id. */
    private Object paySuccess(Req r) {
        String number = r.str("orderID");
        Order o = null;
        for (Order x : orders.values()) if (x.number.equals(number) || (number.isEmpty() && x.id == r.i("order_id", 0))) o = x;
        if (o == null) throw fail(NOT_FOUND, "Order not found");
        String status = r.str("status");
        if (!status.isEmpty() && !status.equals("0000")) throw fail(FAIL, "Payment failed");
        if (o.status != 0 || o.payStatus != 0) throw fail(FAIL, "This order cannot be paid");
        markPaid(o);
        StandInServer.log("order " + o.id + " paid (pay_type " + o.payType + ")");
        return m("order_id", o.id, "order_number", o.number, "pay_status", o.payStatus);
    }

    // ---------------------------------------------------------------- admin

    /** Merchant steps: accept (0 to 1), dispatch (1 to 2), complete (2 or 3 to 4). */
    private Object advance(Req r, int to) {
        Order o = orders.get(r.i("order_id", r.i("id", 0)));
        if (o == null) throw fail(NOT_FOUND, "Order not found");
        if (to == 1) {
            if (o.status != 0) throw fail(FAIL, "Only a pending order (status 0) can be accepted; this one has status " + o.status);
            if (o.payStatus != 1 && o.payType != 3) throw fail(FAIL, "The order is not paid yet (pay_type " + o.payType + ")");
        } else if (to == 2 && o.status != 1) {
            throw fail(FAIL, "Only an accepted order (status 1) can be dispatched; this one has status " + o.status);
        } else if (to == 4 && o.status != 2 && o.status != 3) {
            throw fail(FAIL, "Only a dispatched or confirmed order (status 2 or 3) can be completed; this one has status " + o.status);
        }
        o.status = to;
        if (to == 4 && o.payStatus == 0) markPaid(o);
        StandInServer.log("order " + o.id + " now has status " + to);
        return m("order_id", o.id, "status", o.status, "pay_status", o.payStatus);
    }

    private Object adminTopUp(Req r) {
        User u = r.i("user_id", 0) > 0 ? users.get(r.i("user_id", 0)) : findUser(normArea(r.s("area_code")), r.str("mobile"));
        if (u == null) throw fail(NOT_FOUND, "User not found (give user_id, or mobile and area_code)");
        BigDecimal amount = r.dec("amount");
        if (amount == null) amount = r.dec("ammount");
        if (amount == null || amount.signum() <= 0 || amount.compareTo(new BigDecimal("100000")) > 0) {
            throw fail(FAIL, "Give an amount between 0 and 100000");
        }
        topUp(u, amount.setScale(2, BigDecimal.ROUND_HALF_UP), "Top-up");
        return m("user_id", u.id, "ammount", money(u.balance), "vip_type", vipType(u));
    }

    private Object adminOrders(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Order o : orders.values()) {
            Map<String, Object> j = orderJson(r, o);
            j.put("user_id", o.userId);
            j.put("mobile", users.get(o.userId).mobile);
            out.add(j);
        }
        return out;
    }

    private Object adminUsers(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (User u : users.values()) {
            out.add(m("user_id", u.id, "area_code", u.areaCode, "mobile", u.mobile, "nickname", u.nickname,
                    "ammount", money(u.balance), "vip_type", vipType(u)));
        }
        return out;
    }

    private Object adminSms(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Sms> e : sms.entrySet()) {
            String[] k = e.getKey().split("\\|");
            if (!r.str("mobile").isEmpty() && !k[1].equals(r.str("mobile"))) continue;
            out.add(m("area_code", k[0], "mobile", k[1], "msg_type", Integer.parseInt(k[2]), "code", e.getValue().code));
        }
        return out;
    }

    /** The newest code sent to a mobile number for a purpose (1 register, 2 password, 3 bind), or null. */
    synchronized String smsCode(String mobile, int msgType) {
        for (Map.Entry<String, Sms> e : sms.entrySet()) {
            if (e.getKey().endsWith("|" + mobile + "|" + msgType)) return e.getValue().code;
        }
        return null;
    }
}
