/*
 * Part of the stub server (stands in for the app's backend): the course and article endpoints of cn/cytara's
 * appkey-era API (cn.cytara.api.ApiAskService) under "cytara/", answered from data/cytara/courses.json and
 * articles.json in CytaraApi's {code, msg, data} (the lists, course/lists and chapter/lists, are CytaraApi's).
 * The lessons a logged-in user has taken (course/addCatalogsStu) are kept per account.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

public class CytaraCourseApi {
    static final int NOT_FOUND = 10004;

    /** The ids of the lessons each account (by id) has taken. */
    private final Map<Integer, Set<Integer>> studies = new HashMap<>();
    private static final Map<StubServer, CytaraCourseApi> instances = Collections.synchronizedMap(new WeakHashMap<StubServer, CytaraCourseApi>());

    static void register(StubServer server) {
        CytaraCourseApi api = new CytaraCourseApi();
        instances.put(server, api);
        server.route("cytara/course/catalogs", CytaraCourseApi::courseCatalogs);
        server.route("cytara/course/addCatalogsStu", api::addCatalogsStu);
        server.route("cytara/chapter/details", CytaraCourseApi::chapterDetails);
    }

    /** The ids of the lessons the account has taken on that server, in order. */
    public static Set<Integer> studied(StubServer server, int accountId) {
        CytaraCourseApi api = instances.get(server);
        synchronized (api) {
            Set<Integer> ids = api.studies.get(accountId);
            return ids != null ? new TreeSet<>(ids) : new TreeSet<Integer>();
        }
    }

    /** course/catalogs (courseId): the course's lessons and its lecturer. */
    static void courseCatalogs(Request req) throws IOException {
        if (!CytaraApi.appkey(req)) {
            return;
        }
        JsonObject course = find(req, "cytara/courses.json", CytaraApi.intParam(req, "courseId", -1));
        if (course == null) {
            CytaraApi.reply(req, NOT_FOUND, "课程不存在", null);
            return;
        }
        JsonObject data = new JsonObject();
        data.add("courseCatalogs", course.get("courseCatalogs"));
        data.add("lecturer", course.get("lecturer"));
        CytaraApi.reply(req, CytaraApi.OK, "success", data);
    }

    /** course/addCatalogsStu (id): the logged-in user takes the lesson. */
    synchronized void addCatalogsStu(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        int id = CytaraApi.intParam(req, "id", -1);
        for (JsonElement c : req.state().data("cytara/courses.json").getAsJsonArray()) {
            if (find(c.getAsJsonObject().getAsJsonArray("courseCatalogs"), id) != null) {
                int accountId = account.get("id").getAsInt();
                if (!studies.containsKey(accountId)) {
                    studies.put(accountId, new TreeSet<Integer>());
                }
                studies.get(accountId).add(id);
                CytaraApi.reply(req, CytaraApi.OK, "领取成功", null);
                return;
            }
        }
        CytaraApi.reply(req, NOT_FOUND, "课时不存在", null);
    }

    /** chapter/details (id): the article with its author, text and images. */
    static void chapterDetails(Request req) throws IOException {
        if (!CytaraApi.appkey(req)) {
            return;
        }
        JsonObject article = find(req, "cytara/articles.json", CytaraApi.intParam(req, "id", -1));
        if (article == null) {
            CytaraApi.reply(req, NOT_FOUND, "文章不存在", null);
        } else {
            CytaraApi.reply(req, CytaraApi.OK, "success", article);
        }
    }

    private static JsonObject find(Request req, String file, int id) throws IOException {
        return find(req.state().data(file), id);
    }

    private static JsonObject find(JsonElement list, int id) {
        for (JsonElement e : list.getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
