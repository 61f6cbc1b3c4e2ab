/*
 * Part of the stub server (stands in for the app's backend): everything the server knows, in memory, seeded
 * from the plain files under stubs/server/data. Users and orders are made by the requests; the catalogue seeds
 * (templates, products, albums, themes, courses, goods) are read from data files by the API classes that serve them.
 * Field names of the entities are those of the app's beans, so they go out through Gson as they are.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
    /** Seconds a user token stays valid; the app restores a stored user only with 1800 s or more left. */
    static final long USER_TTL = 30L * 24 * 3600;
    /** Seconds a storage token stays valid; the storage SDK wrappers refresh one with under 60 s left. */
    static final long STORAGE_TTL = 3600;

    private final StubServer server;
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Long> storageTokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private long lastOrderId;
    private long lastCouponId;
    private Catalogue catalogue;
    private Accounts accounts;

    State(StubServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    // ------------------------------------------------ seed data

    /**
     * A JSON data file of stubs/server/data with every "${base}" replaced by the server's own base URL, so
     * each address it names is on this machine.
     */
    public JsonElement data(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${base}", server.baseUrl()));
    }

    /** The app configuration (AppInfoBean) of a project from projects.json, or null for an unknown project. */
    public JsonObject project(String project) throws IOException {
        JsonObject all = data("projects.json").getAsJsonObject();
        return project != null && all.has(project) ? all.getAsJsonObject(project) : null;
    }

    /** The catalogue (Catalogue), read from its data files on first use. */
    public synchronized Catalogue catalogue() throws IOException {
        if (catalogue == null) {
            catalogue = new Catalogue(this);
        }
        return catalogue;
    }

    // ------------------------------------------------ users

    /**
     * A new user for a device that sends no known unionid: a new unionid and token, and the coupons of
     * data/coupons.json, each valid for its days from now.
     */
    public synchronized User newUser() {
        User u = new User();
        u.unionid = hex(16);
        u.token = hex(24);
        u.nickname = "用户" + u.unionid.substring(0, 6);
        u.status = 1;
        u.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        u.expireTime = now() + USER_TTL;
        try {
            for (JsonElement e : data("coupons.json").getAsJsonArray()) {
                Coupon c = Request.GSON.fromJson(e, Coupon.class);
                c.id = ++lastCouponId;
                c.vaildTime = now() + e.getAsJsonObject().get("days").getAsLong() * 24 * 3600;
                u.coupons.add(c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.put(u.unionid, u);
        usersByToken.put(u.token, u);
        return u;
    }

    public synchronized User user(String unionid) {
        return unionid != null ? users.get(unionid) : null;
    }

    /** The user of an unexpired token, else null. */
    public synchronized User userByToken(String token) {
        User u = token != null ? usersByToken.get(token) : null;
        return u != null && u.expireTime > now() ? u : null;
    }

    /** Keeps a user's session going: the same token, valid for USER_TTL from now. */
    public synchronized void renew(User u) {
        u.expireTime = now() + USER_TTL;
        u.isQuit = false;
    }

    /** A deleted account (withdraw): its unionid and token are no longer known. */
    public synchronized void removeUser(User u) {
        users.remove(u.unionid);
        usersByToken.remove(u.token);
    }

    /** Phone login codes, phone bindings and feedback (Accounts). */
    public synchronized Accounts accounts() throws IOException {
        if (accounts == null) {
            accounts = new Accounts(this);
        }
        return accounts;
    }

    // ------------------------------------------------ storage tokens

    /** A new security token for the object storage, valid for STORAGE_TTL; returns its expiration (s). */
    public synchronized long issueStorageToken(String securityToken) {
        long expiration = now() + STORAGE_TTL;
        storageTokens.put(securityToken, expiration);
        return expiration;
    }

    /** null when the security token is known and unexpired, else the storage error code for it. */
    public synchronized String checkStorageToken(String securityToken) {
        Long expiration = securityToken != null ? storageTokens.get(securityToken) : null;
        if (expiration == null) {
            return "InvalidAccessKeyId";
        }
        return expiration > now() ? null : "SecurityTokenExpired";
    }

    // ------------------------------------------------ orders

    public synchronized void addOrder(Order order) {
        orders.put(order.no, order);
    }

    /** Whether the user has a paid order of this type for this item (e.g. a bought course: type 4, its id). */
    public synchronized boolean hasPaidOrder(String unionid, int type, long keyId) {
        for (Order order : orders.values()) {
            if (unionid != null && unionid.equals(order.unionid) && order.type == type && order.keyId == keyId
                    && order.status == 1) {
                return true;
            }
        }
        return false;
    }

    /** A user's orders, the newest first. */
    public synchronized List<Order> orders(String unionid) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.unionid != null && order.unionid.equals(unionid)) {
                list.add(order);
            }
        }
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    public synchronized Order order(String no) {
        return no != null ? orders.get(no) : null;
    }

    public synchronized Order orderById(long id) {
        for (Order order : orders.values()) {
            if (order.id == id) {
                return order;
            }
        }
        return null;
    }

    public synchronized long nextOrderId() {
        return ++lastOrderId;
    }

    /**
     * Sets an order's pay status. No HTTP route calls this: pay and billing answers stay unpaid, and only
     * test code (StubServerRule.markOrderPaid) marks an order paid.
     */
    public synchronized void setOrderStatus(String no, int status) {
        Order order = orders.get(no);
        if (order == null) {
            throw new IllegalArgumentException("no order " + no);
        }
        order.status = status;
        if (status == 1) {
            PayApi.paid(this, order);
        }
    }

    // ------------------------------------------------ helpers

    /** Epoch seconds, the unit of the app's expireTime and token expirations. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** A user as bklib's UserBean reads it (UserLoginBean.data). */
    public static class User {
        public String unionid;
        public String token;
        public String nickname;
        public int type;
        /** 0 makes the app drop its stored user; a started user is 1. */
        public int status;
        public String createTime;
        public long expireTime;
        public boolean isQuit;
        public List<Vip> vip = new ArrayList<>();
        public Info info = new Info();
        /** UserBean.binding: the phone the user logged in with, else null. */
        public Binding binding;
        /** The user's coupons (CouponBean), a new user's from data/coupons.json; not part of the user's JSON. */
        public transient List<Coupon> coupons = new ArrayList<>();
    }

    public static class Binding {
        public String mobile;
    }

    /** UserVipBean: a VIP entry counts while endTime (s) is ahead of now. */
    public static class Vip {
        public long vipId;
        public int type;
        public long endTime;
        public int record;
    }

    public static class Info {
        public String imgUrl = "";
    }

    /** An order; status 0 is unpaid, 1 paid. */
    public static class Order {
        public long id;
        public String no;
        public String unionid;
        public int type;
        public long keyId;
        public int status;
        /** What the order buys (OrderDetailsBean.info), its creation time and the coupon used for it. */
        public String title;
        public float price;
        public String imgUrl;
        public String createTime;
        public Coupon coupon;
        /** The VIP entry paying the order granted (a temporary order has no user to hold it). */
        public Vip vip;
    }

    /** A coupon as CouponBean reads it; vaildTime is its end (s), status 1 once a paid order used it. */
    public static class Coupon {
        public long id;
        public float faceVal;
        public float fullVal;
        public int type;
        public String description;
        public long vaildTime;
        public int status;
    }
}
