/*
 * Part of the stub server (stands in for the app's backend): the course endpoints of bklib's ApiAskService
 * (CourseListsActivity, CourseDetailsActivity, CourseStudyFragment), seeded from data/courses.json in the shape
 * of CourseBean (plus categoryItemId, the list a course is in, and each content's videoUrl). A course counts as
 * bought (isBuy) for a user who has a paid course order (type 4) for it; the orders are PayApi's. Playing a
 * content records a study: it counts into the content's and the course's stuNum.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

class CourseApi {
    private final State state;
    private JsonArray courses;

    private CourseApi(State state) {
        this.state = state;
    }

    static void register(StubServer server) {
        CourseApi api = new CourseApi(server.state());
        server.route("office/v1/course/lists", api::lists);
        server.route("office/v1/course/details", api::details);
        server.route("office/v1/course/contents/stu", api::contentsStu);
    }

    /** courseLists, query categoryItemId: the courses of that list, without their chapters. */
    synchronized void lists(Request req) throws IOException {
        int categoryItemId = parseInt(req.param("categoryItemId"));
        JsonArray list = new JsonArray();
        for (JsonElement e : courses()) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("categoryItemId").getAsInt() == categoryItemId) {
                JsonObject item = course.deepCopy();
                item.remove("chapters");
                list.add(item);
            }
        }
        req.ok(list);
    }

    /** getCourseDetails, query id: the course with its lecturer and chapters, isBuy for the asking user. */
    synchronized void details(Request req) throws IOException {
        JsonObject course = course(parseInt(req.param("id")));
        if (course == null) {
            req.fail(40004, "课程不存在");
            return;
        }
        JsonObject data = course.deepCopy();
        State.User user = req.user();
        data.addProperty("isBuy", user != null
                && state.hasPaidOrder(user.unionid, PayApi.COURSE_ORDER, course.get("id").getAsLong()));
        req.ok(data);
    }

    /** cotentsStu, query id (a content): records a study of it. */
    synchronized void contentsStu(Request req) throws IOException {
        int id = parseInt(req.param("id"));
        for (JsonElement e : courses()) {
            JsonObject course = e.getAsJsonObject();
            for (JsonElement chapter : course.getAsJsonArray("chapters")) {
                for (JsonElement c : chapter.getAsJsonObject().getAsJsonArray("contents")) {
                    JsonObject content = c.getAsJsonObject();
                    if (content.get("id").getAsInt() == id) {
                        content.addProperty("stuNum", content.get("stuNum").getAsInt() + 1);
                        course.addProperty("stuNum", course.get("stuNum").getAsInt() + 1);
                        req.ok(null);
                        return;
                    }
                }
            }
        }
        req.fail(40004, "课程内容不存在");
    }

    private JsonObject course(int id) throws IOException {
        for (JsonElement e : courses()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The courses, read from data/courses.json on first use; the study counts are kept here. */
    private JsonArray courses() throws IOException {
        if (courses == null) {
            courses = state.data("courses.json").getAsJsonArray();
        }
        return courses;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
