/*
 * Part of the stub server (stands in for the app's backend): the user endpoints of bklib's ApiAskService.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class UserApi {

    static void register(StubServer server) {
        server.route("office/v1/user/start", UserApi::start);
    }

    /**
     * userStart (StartActivity.startUser): a device that sends no unionid gets a new user with a unionid and
     * token. A device that sends its unionid must send the "state" header that bk-lib's getState builds,
     * "sys.timestamp.h" with h the FNV-1a 32 hash of the JSON of the sorted [project, unionid]; it then gets
     * the same user again (a unionid the server does not know gets a new user).
     */
    static void start(Request req) throws IOException {
        String unionid = req.param("unionid");
        State state = req.state();
        if (unionid == null || unionid.isEmpty()) {
            req.ok(state.newUser());
            return;
        }
        String[] sorted = {String.valueOf(req.param("project")), unionid};
        Arrays.sort(sorted);
        String expected = req.header("sys") + "." + req.header("timestamp") + "." + fnv1a(new Gson().toJson(sorted));
        if (!expected.equals(req.header("state"))) {
            req.fail(40001, "state 校验失败");
            return;
        }
        State.User user = state.user(unionid);
        if (user == null) {
            user = state.newUser();
        } else {
            state.renew(user);
        }
        req.ok(user);
    }

    /** FNV-1a 32-bit of the UTF-8 bytes, as 8 lower-case hex digits (stubs/native/bk-lib.c). */
    static String fnv1a(String s) {
        int h = 0x811c9dc5;
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            h ^= b & 0xff;
            h *= 16777619;
        }
        return String.format("%08x", h);
    }
}
