/*
 * Part of the stub server (stands in for the app's backend): the configuration endpoints of bklib's
 * ApiAskService.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

class ConfigApi {

    static void register(StubServer server) {
        server.route("config/v1/project/info", ConfigApi::projectInfo);
    }

    /**
     * projectInfo (StartActivity.appConfig, project = the package name): the project's AppInfoBean from
     * data/projects.json, whose addresses (API bases, images, storage, pages) are this server's own.
     */
    static void projectInfo(Request req) throws IOException {
        JsonObject config = req.state().project(req.param("project"));
        if (config == null) {
            req.fail(40004, "项目不存在");
        } else {
            req.ok(config);
        }
    }
}
