/*
 * Part of the stub server (stands in for the app's backend): the catalogue endpoints of bklib's ApiAskService
 * that the Home tab's screens call (home select/hots/tab pages, albums, banner items, product lists and search,
 * product details, categories and colours, browse and collect records), answered from Catalogue.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CatalogueApi {
    /** Page size when a list request names none (AlbumFragment sends only "page"). */
    static final int ALBUM_NUM = 3, NUM = 10;

    static void register(StubServer server) {
        server.route("office/v1/product/home/selects", CatalogueApi::homeSelects);
        server.route("office/v1/product/home/hots", CatalogueApi::homeHots);
        server.route("office/v1/product/tab/lists", CatalogueApi::homeTabs);
        server.route("office/v1/product/album/lists", CatalogueApi::albumLists);
        server.route("office/v1/product/album/details", CatalogueApi::albumDetails);
        server.route("office/v1/banner/item/lists", CatalogueApi::bannerItemLists);
        server.route("office/v1/product/lists", CatalogueApi::productLists);
        server.route("office/v1/product/details", CatalogueApi::productDetails);
        server.route("office/v1/category/lists", CatalogueApi::categoryLists);
        server.route("office/v1/color/lists", CatalogueApi::colorLists);
        server.route("office/v1/user/record", CatalogueApi::record);
    }

    /**
     * homeSelects: the select page's sections (BannerDataBean: type, title, total, data) from home.json
     * "selects": 6 the banner, 7 the menus, 1 themes, 3 albums, 4 albums with their products, 5 the title of
     * the product rows (the rows come from product/lists).
     */
    static void homeSelects(Request req) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : req.state().data("home.json").getAsJsonObject().getAsJsonArray("selects")) {
            out.add(section(req, e.getAsJsonObject()));
        }
        req.ok(out);
    }

    /** homeTabs: the sections of the home tab "id" (home.json "tabs"), as homeSelects. */
    static void homeTabs(Request req) throws IOException {
        JsonObject tabs = req.state().data("home.json").getAsJsonObject().getAsJsonObject("tabs");
        String id = req.param("id");
        if (id == null || !tabs.has(id)) {
            req.fail(40004, "栏目不存在");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : tabs.getAsJsonArray(id)) {
            out.add(section(req, e.getAsJsonObject()));
        }
        req.ok(out);
    }

    private static JsonObject section(Request req, JsonObject s) throws IOException {
        Catalogue c = req.state().catalogue();
        JsonObject o = new JsonObject();
        o.add("type", s.get("type"));
        if (s.has("title")) {
            o.add("title", s.get("title"));
        }
        JsonArray data = new JsonArray();
        int total = 0;
        if (s.has("banner")) {
            List<JsonObject> items = c.bannerItems(s.get("banner").getAsInt());
            total = items.size();
            int num = s.has("num") ? s.get("num").getAsInt() : total;
            for (JsonObject item : Catalogue.page(items, 1, num)) {
                data.add(item);
            }
        } else if (s.has("menus")) {
            data = s.getAsJsonArray("menus");
        } else if (s.has("themes")) {
            for (JsonElement t : s.getAsJsonArray("themes")) {
                data.add(c.themeBean(t.getAsInt()));
            }
        } else if (s.has("albums")) {
            for (JsonElement a : s.getAsJsonArray("albums")) {
                data.add(c.albumBean(c.album(a.getAsInt()), true));
            }
        }
        o.addProperty("total", total > 0 ? total : data.size());
        o.add("data", data);
        return o;
    }

    /** homeHots: ProductDataBean (title, data) per home.json "hots" entry: its first num products in its order. */
    static void homeHots(Request req) throws IOException {
        Catalogue c = req.state().catalogue();
        JsonArray out = new JsonArray();
        for (JsonElement e : req.state().data("home.json").getAsJsonObject().getAsJsonArray("hots")) {
            JsonObject h = e.getAsJsonObject();
            Map<String, String> filter = new HashMap<>();
            filter.put("order", h.get("order").getAsString());
            JsonObject o = new JsonObject();
            o.add("title", h.get("title"));
            o.add("data", Catalogue.productBeans(Catalogue.page(c.products(filter), 1, h.get("num").getAsInt())));
            out.add(o);
        }
        req.ok(out);
    }

    /** albumLists: a page of the albums (BannerItemBean with their products); num defaults to ALBUM_NUM. */
    static void albumLists(Request req) throws IOException {
        Catalogue c = req.state().catalogue();
        int num = Catalogue.num(req.param("num"));
        JsonArray out = new JsonArray();
        for (JsonObject a : Catalogue.page(c.albums(), Math.max(1, Catalogue.num(req.param("page"))),
                num > 0 ? num : ALBUM_NUM)) {
            out.add(c.albumBean(a, true));
        }
        req.ok(out);
    }

    /** getAlbumDetails: the album "id" with all its products. */
    static void albumDetails(Request req) throws IOException {
        Catalogue c = req.state().catalogue();
        JsonObject a = c.album(Catalogue.num(req.param("id")));
        if (a == null) {
            req.fail(40004, "专辑不存在");
        } else {
            req.ok(c.albumBean(a, true));
        }
    }

    /** getBannerItemLists: a page of the items of banner "id". */
    static void bannerItemLists(Request req) throws IOException {
        List<JsonObject> items = req.state().catalogue().bannerItems(Catalogue.num(req.param("id")));
        if (items == null) {
            req.fail(40004, "广告位不存在");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonObject item : Catalogue.page(items, Math.max(1, Catalogue.num(req.param("page"))), num(req))) {
            out.add(item);
        }
        req.ok(out);
    }

    /**
     * getProductLists: a page of the products that pass the filters categoryId, categoryItemId, bannerItemId
     * (a theme), tabId, color, minPrice, maxPrice and keyword (the search), in the order "order".
     */
    static void productLists(Request req) throws IOException {
        List<JsonObject> list = req.state().catalogue().products(req.query());
        req.ok(Catalogue.productBeans(Catalogue.page(list, Math.max(1, Catalogue.num(req.param("page"))), num(req))));
    }

    /** getProductDetails: the product "id" with its images, video, albums, recommends and collect state. */
    static void productDetails(Request req) throws IOException {
        Catalogue c = req.state().catalogue();
        JsonObject p = c.product(Catalogue.num(req.param("id")));
        if (p == null) {
            req.fail(40004, "商品不存在");
        } else {
            req.ok(c.productDetails(p, req.user()));
        }
    }

    static void categoryLists(Request req) throws IOException {
        req.ok(req.state().catalogue().categoryItems());
    }

    static void colorLists(Request req) throws IOException {
        req.ok(req.state().catalogue().colors());
    }

    /**
     * addRecord: the user of the token browsed ("record" 1) or collects (2) or no longer collects (3) the item
     * "id" of "type" (2 product, 3 album).
     */
    static void record(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(40003, "请先登录");
            return;
        }
        Catalogue c = req.state().catalogue();
        int record = Catalogue.num(req.param("record"));
        int type = Catalogue.num(req.param("type"));
        int id = Catalogue.num(req.param("id"));
        if (record == 3) {
            c.removeCollect(user.unionid, type, id);
        } else if (record != Catalogue.BROWSE && record != Catalogue.COLLECT
                || !c.addRecord(user.unionid, record, type, id)) {
            req.fail(40004, "记录无效");
            return;
        }
        req.ok(null);
    }

    private static int num(Request req) throws IOException {
        int num = Catalogue.num(req.param("num"));
        return num > 0 ? num : NUM;
    }
}
