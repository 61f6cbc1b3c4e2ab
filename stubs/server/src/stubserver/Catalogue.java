/*
 * Part of the stub server (stands in for the app's backend): the catalogue, seeded from the plain files
 * stubs/server/data/{products,albums,themes,categories,banners,home}.json, and the users' browse and collect
 * records of its items. Items go out in the shape of the app's beans: ProductBean, BannerItemBean (albums,
 * themes, banners, menus), BannerDataBean (home sections), CategoryItemBean. Browsing and collecting count into
 * a product's broNum and colNum.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalogue {
    /** Record kinds (addRecord "record": 1 browse, 2 collect, 3 cancel the collect). */
    public static final int BROWSE = 1, COLLECT = 2;
    /** Item types of records, as the app's banners and lists name them: 2 product, 3 album, 4 course. */
    public static final int PRODUCT = 2, ALBUM = 3;

    private final State state;
    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> themes = new LinkedHashMap<>();
    private final List<Record> records = new ArrayList<>();

    Catalogue(State state) throws IOException {
        this.state = state;
        for (JsonElement e : state.data("products.json").getAsJsonArray()) {
            products.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : state.data("albums.json").getAsJsonArray()) {
            albums.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : state.data("themes.json").getAsJsonArray()) {
            themes.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    // ------------------------------------------------ products

    public synchronized JsonObject product(int id) {
        return products.get(id);
    }

    /**
     * The products that pass every given filter (null or 0: no filter), in the given order ("broNum",
     * "colNum" most first, "price" cheapest first, else "recTime" newest first), ties by id.
     */
    public synchronized List<JsonObject> products(Map<String, String> filter) {
        int categoryId = num(filter.get("categoryId"));
        int categoryItemId = num(filter.get("categoryItemId"));
        int bannerItemId = num(filter.get("bannerItemId"));
        int tabId = num(filter.get("tabId"));
        int minPrice = num(filter.get("minPrice"));
        int maxPrice = num(filter.get("maxPrice"));
        String color = filter.get("color");
        String keyword = filter.get("keyword");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.values()) {
            if (categoryId > 0 && p.get("categoryId").getAsInt() != categoryId
                    || categoryItemId > 0 && p.get("categoryItemId").getAsInt() != categoryItemId
                    || bannerItemId > 0 && !has(p.getAsJsonArray("themes"), bannerItemId)
                    || tabId > 0 && !has(p.getAsJsonArray("tabs"), tabId)
                    || minPrice > 0 && p.get("price").getAsInt() < minPrice
                    || maxPrice > 0 && p.get("price").getAsInt() > maxPrice
                    || color != null && !color.isEmpty() && !p.get("color").getAsString().equalsIgnoreCase(color)
                    || keyword != null && !keyword.trim().isEmpty()
                    && !p.get("title").getAsString().toLowerCase().contains(keyword.trim().toLowerCase())) {
                continue;
            }
            list.add(p);
        }
        String order = filter.get("order");
        Comparator<JsonObject> byId = Comparator.comparingInt(p -> p.get("id").getAsInt());
        Comparator<JsonObject> cmp;
        if ("broNum".equals(order) || "colNum".equals(order)) {
            cmp = Comparator.<JsonObject>comparingInt(p -> -p.get(order).getAsInt()).thenComparing(byId);
        } else if ("price".equals(order)) {
            cmp = Comparator.<JsonObject>comparingInt(p -> p.get("price").getAsInt()).thenComparing(byId);
        } else {
            cmp = Comparator.<JsonObject>comparingLong(p -> -p.get("recTime").getAsLong()).thenComparing(byId);
        }
        list.sort(cmp);
        return list;
    }

    /** ProductBean of a list: id, title, imgUrl, broNum, colNum. */
    public static JsonObject productBean(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "imgUrl", "broNum", "colNum"}) {
            o.add(k, p.get(k));
        }
        return o;
    }

    public static JsonArray productBeans(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) {
            a.add(productBean(p));
        }
        return a;
    }

    /**
     * ProductBean of the details screen: the list fields and its images, its video, the albums holding it, up to
     * four products of its category item, and whether the user (or null) collects it.
     */
    public synchronized JsonObject productDetails(JsonObject p, State.User user) {
        int id = p.get("id").getAsInt();
        JsonObject o = productBean(p);
        o.add("imgs", p.get("imgs"));
        if (p.has("video")) {
            o.add("video", p.get("video"));
        }
        JsonArray inAlbums = new JsonArray();
        for (JsonObject a : albums.values()) {
            if (has(a.getAsJsonArray("products"), id)) {
                inAlbums.add(albumBean(a, false));
            }
        }
        o.add("albums", inAlbums);
        JsonArray recommends = new JsonArray();
        for (JsonObject r : products.values()) {
            if (r != p && recommends.size() < 4 && r.get("categoryItemId").equals(p.get("categoryItemId"))) {
                recommends.add(productBean(r));
            }
        }
        o.add("recommends", recommends);
        o.addProperty("isCollect", user != null && find(user.unionid, COLLECT, PRODUCT, id) != null);
        return o;
    }

    // ------------------------------------------------ albums, themes, banners, categories

    public synchronized JsonObject album(int id) {
        return albums.get(id);
    }

    public synchronized List<JsonObject> albums() {
        return new ArrayList<>(albums.values());
    }

    /** An album as BannerItemBean (type 3), with its products as data when asked for. */
    public synchronized JsonObject albumBean(JsonObject a, boolean withProducts) {
        JsonObject o = new JsonObject();
        o.add("id", a.get("id"));
        o.add("keyId", a.get("id"));
        o.add("name", a.get("name"));
        o.addProperty("type", ALBUM);
        for (String k : new String[]{"imgUrl", "price", "broNum", "colNum"}) {
            o.add(k, a.get(k));
        }
        if (withProducts) {
            JsonArray data = new JsonArray();
            for (JsonElement pid : a.getAsJsonArray("products")) {
                JsonObject p = products.get(pid.getAsInt());
                if (p != null) {
                    data.add(productBean(p));
                }
            }
            o.add("data", data);
        }
        return o;
    }

    /** A theme as BannerItemBean (type 8, a banner to a product list): id and keyId are the theme's id. */
    public synchronized JsonObject themeBean(int id) {
        JsonObject t = themes.get(id);
        if (t == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.add("id", t.get("id"));
        o.add("keyId", t.get("id"));
        o.add("name", t.get("name"));
        o.addProperty("type", 8);
        o.add("imgUrl", t.get("imgUrl"));
        return o;
    }

    /** The items of banner id (banners.json): its own items, or all themes or all albums; null if unknown. */
    public synchronized List<JsonObject> bannerItems(int id) throws IOException {
        JsonObject all = state.data("banners.json").getAsJsonObject();
        if (!all.has(String.valueOf(id))) {
            return null;
        }
        JsonObject banner = all.getAsJsonObject(String.valueOf(id));
        List<JsonObject> list = new ArrayList<>();
        String source = banner.has("source") ? banner.get("source").getAsString() : "";
        if (source.equals("themes")) {
            for (Integer t : themes.keySet()) {
                list.add(themeBean(t));
            }
        } else if (source.equals("albums")) {
            for (JsonObject a : albums.values()) {
                list.add(albumBean(a, true));
            }
        } else {
            for (JsonElement e : banner.getAsJsonArray("items")) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** CategoryItemBean of every category item. */
    public JsonArray categoryItems() throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : state.data("categories.json").getAsJsonObject().getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.remove("categoryId");
            out.add(o);
        }
        return out;
    }

    public JsonArray colors() throws IOException {
        return state.data("categories.json").getAsJsonObject().getAsJsonArray("colors");
    }

    // ------------------------------------------------ records

    /**
     * Records that a user browsed (kind BROWSE) or collects (kind COLLECT) an item of a type. A browse moves
     * the item to the top of the user's browsing and counts into the product's broNum; a collect counts into
     * its colNum once. Returns false when there is no such item.
     */
    public synchronized boolean addRecord(String unionid, int kind, int type, int keyId) {
        JsonObject item = type == PRODUCT ? products.get(keyId) : type == ALBUM ? albums.get(keyId) : null;
        if (item == null) {
            return false;
        }
        Record old = find(unionid, kind, type, keyId);
        if (kind == COLLECT && old != null) {
            return true;
        }
        records.remove(old);
        Record r = new Record();
        r.unionid = unionid;
        r.kind = kind;
        r.type = type;
        r.keyId = keyId;
        r.time = State.now();
        records.add(0, r);
        String count = kind == BROWSE ? "broNum" : "colNum";
        item.addProperty(count, item.get(count).getAsInt() + 1);
        return true;
    }

    /** Ends a user's collect of an item; its colNum drops by one. */
    public synchronized void removeCollect(String unionid, int type, int keyId) {
        Record old = find(unionid, COLLECT, type, keyId);
        if (old != null) {
            records.remove(old);
            JsonObject item = type == PRODUCT ? products.get(keyId) : albums.get(keyId);
            item.addProperty("colNum", item.get("colNum").getAsInt() - 1);
        }
    }

    /** The ids of the items of a type a user browsed or collects, latest first. */
    public synchronized List<Integer> records(String unionid, int kind, int type) {
        List<Integer> ids = new ArrayList<>();
        for (Record r : records) {
            if (r.unionid.equals(unionid) && r.kind == kind && r.type == type) {
                ids.add(r.keyId);
            }
        }
        return ids;
    }

    private Record find(String unionid, int kind, int type, int keyId) {
        for (Record r : records) {
            if (r.unionid.equals(unionid) && r.kind == kind && r.type == type && r.keyId == keyId) {
                return r;
            }
        }
        return null;
    }

    // ------------------------------------------------ helpers

    /** The part of a list on a page (page from 1, num items a page). */
    public static <T> List<T> page(List<T> list, int page, int num) {
        int from = Math.max(0, (page - 1) * num);
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + num)));
    }

    /** A whole number parameter; missing or not a number gives 0. */
    static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean has(JsonArray a, int id) {
        for (JsonElement e : a) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static class Record {
        String unionid;
        int kind;
        int type;
        int keyId;
        long time;
    }
}
