/*
 * Part of the stub server (stands in for the app's backend): the details of a user's cloud document that the
 * slide editor and the outline screen load before reading the document's data from the object storage
 * (bklib ApiAskService getDocDetails, both forms). The documents are the documents area's (DocApi). A
 * slide's position is where the next record goes in its diff file, data.diff/<unionid>/<k>.DIFF in the
 * "data" bucket, that is the file's length.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

class DocDetailsApi {

    static void register(StubServer server) {
        server.route("api/v1/auth/doc/details", DocDetailsApi::details);
        server.route("doc/lists/{unionID}/{key}", DocDetailsApi::docOfUser);
    }

    /** getDocDetails(id), with the user's token: {mkey, position} of the user's document. */
    static void details(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已失效，请重新登录");
            return;
        }
        DocApi.CloudDoc doc;
        try {
            doc = DocApi.of(req.server()).doc(user, Long.parseLong(req.param("id")));
        } catch (NumberFormatException e) {
            doc = null;
        }
        if (doc == null) {
            req.fail(40004, "文档不存在");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("mkey", doc.mkey);
        data.addProperty("position", position(req, user.unionid, doc));
        req.ok(data);
    }

    /**
     * getDocDetails(unionID, key, v) on the storage address: the document as DocBean (not wrapped), the way
     * a published file of the storage answers; 404 when the user has no document of that key.
     */
    static void docOfUser(Request req) throws IOException {
        State.User user = req.state().user(req.pathParam("unionID"));
        DocApi.CloudDoc doc = user != null ? DocApi.of(req.server()).doc(user, req.pathParam("key")) : null;
        if (doc == null) {
            req.send(404, null, null);
            return;
        }
        JsonObject bean = Request.GSON.toJsonTree(doc).getAsJsonObject();
        bean.addProperty("position", position(req, user.unionid, doc));
        req.sendJson(200, bean);
    }

    private static long position(Request req, String unionid, DocApi.CloudDoc doc) {
        File diff = req.server().store().file("data", "data.diff/" + unionid + "/" + doc.k + ".DIFF");
        return diff.isFile() ? diff.length() : doc.position;
    }
}
