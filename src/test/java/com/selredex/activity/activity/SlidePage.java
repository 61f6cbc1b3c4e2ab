/*
 * Plays the web page's half of the editor bridge inside a Robolectric test. With debug on, the app
 * logs every exec under the trigger tag. answer reads new entries from a saved index, decodes the
 * base64 JSON, records it in received and reacts to it. Reactions change the kept slides and reply
 * through the static send, which hands a JSON message to JsCallbackReceiver.onMessage. runUntil
 * alternates answering with 20 ms looper steps and real sleeps, so app callbacks and page replies
 * interleave. The constructor needs the activity's views to exist already.
 */
package com.selredex.activity.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import cc.norsavio.slidelib.web.JsCallbackReceiver;
import cc.norsavio.slidelib.web.SlideWebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The editor page's side, as the stand-in page src/main/assets/index.html plays it (a WebView runs no
 * JavaScript here): it reads every exec('group','base64') the app hands the WebView (the web view's debug
 * log), keeps the slides it was loaded with, and answers through JsCallbackReceiver.onMessage.
 */
final class SlidePage {
    /**
     * Group 1 is the word group and group 2 the quoted base64 text, which cannot contain a quote;
     * anything else in the log is ignored.
     */
    private static final Pattern EXEC = Pattern.compile("^exec\\('(\\w+)','([^']*)'\\)$");

    final SlideWebView webView;
    String title = "";
    /**
     * Replaced by a json load, appended to by other loads, and changed by creates, updates and
     * edits.
     */
    JsonArray slides = new JsonArray();
    /**
     * Set only by done; tests wait on it to know a load finished.
     */
    boolean loaded;
    /** Every exec the app handed the page: "group target {data}". */
    final List<String> received = new ArrayList<>();
    /**
     * The element created last, which an image replace command updates; null until a create
     * arrives.
     */
    private JsonObject selected;
    /**
     * Index of the next unread trigger entry; starting at the current count skips exec calls
     * logged for earlier editors.
     */
    private int read;

    SlidePage(Activity activity) {
        webView = activity.findViewById(cc.norsavio.slidelib.R.id.slideWebview);
        // every exec is logged under "trigger" in debug mode, so none is missed
        webView.setDebug(true);
        read = ShadowLog.getLogsForTag("trigger").size();
        // Reports the page as finished through the web view client, as the WebView would after
        // loading the asset.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
    }

    /** Runs the main looper, its clock going with real time, answering the app until done. */
    void runUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds without failing; the tests' own asserts then catch whatever
        // never happened.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Answers before checking done, so a condition met by a reply ends the loop on the
            // same pass.
            answer();
            if (done.getAsBoolean()) {
                return;
            }
            // Moves the looper 20 ms and also sleeps 20 ms, keeping looper time and the wall clock
            // roughly together for code that reads either.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Answers the app until the deadline passes.
        runUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The page's message to the app: {target, data: {target, data}}. */
    static void send(String target, String sub, Object data) {
        JsonObject inner = new JsonObject();
        inner.addProperty("target", sub);
        // Strings go in unchanged, while any other object is serialised to JSON text, so the inner
        // data is always a string.
        inner.addProperty("data", data instanceof String ? (String) data : new Gson().toJson(data));
        JsonObject msg = new JsonObject();
        msg.addProperty("target", target);
        msg.add("data", inner);
        JsCallbackReceiver.create().onMessage(msg.toString());
    }

    private void answer() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("trigger");
        while (read < logs.size()) {
            // read advances before matching, so an entry that does not match is skipped for good.
            Matcher m = EXEC.matcher(logs.get(read++).msg);
            if (m.matches()) {
                // Group 2 decodes to a JSON object with target and data members.
                JsonObject msg = JsonParser.parseString(new String(Base64.decode(m.group(2), Base64.DEFAULT),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                // Stored as group, target and the raw data JSON, the form the tests compare
                // against.
                received.add(m.group(1) + " " + msg.get("target").getAsString() + " " + msg.get("data"));
                exec(m.group(1), msg.get("target").getAsString(), msg.get("data"));
            }
        }
    }

    private void exec(String group, String target, JsonElement d) {
        if (group.equals("all") && target.equals("handle")) {
            handle(d.getAsJsonObject());
        } else if (group.equals("all") && target.equals("fonts")) {
            // the page loads the fonts it is given and reports them
            send("font", "fonts", d.toString());
        } else if (group.equals("element") && target.equals("create")) {
            JsonObject c = d.getAsJsonObject();
            JsonObject el = new JsonObject();
            // Keeps an id the app supplies; otherwise makes one from System.nanoTime.
            el.addProperty("id", c.has("id") ? c.get("id").getAsString() : "el" + System.nanoTime());
            el.addProperty("type", c.get("type").getAsString());
            // Every created element gets a fixed 200 by 120 size.
            el.addProperty("width", 200);
            el.addProperty("height", 120);
            if (c.get("type").getAsString().equals("image")) {
                // Only image elements take their src from the create's value.
                el.add("src", c.get("value"));
            }
            // With no slides yet, a first slide with an empty elements list is made to hold the
            // element.
            if (slides.size() == 0) {
                JsonObject slide = new JsonObject();
                slide.add("elements", new JsonArray());
                slides.add(slide);
            }
            slides.get(slides.size() - 1).getAsJsonObject().getAsJsonArray("elements").add(el);
            selected = el;
            // Every change is reported back as the whole slides array under json.
            send("all", "json", slides.toString());
        } else if (group.equals("element") && target.equals("image") && selected != null
                && d.getAsJsonObject().get("command").getAsString().equals("replace")) {
            // A replace may rename the selected element, and its src is replaced every time.
            if (d.getAsJsonObject().has("id")) {
                selected.add("id", d.getAsJsonObject().get("id"));
            }
            selected.add("src", d.getAsJsonObject().get("value"));
            send("all", "json", slides.toString());
        }
    }

    private void handle(JsonObject d) {
        String action = d.get("action").getAsString();
        String type = d.has("type") ? d.get("type").getAsString() : "";
        JsonElement v = d.get("value");
        if (action.equals("load")) {
            JsonObject value = v.getAsJsonObject();
            // Keeps the previous title when the load carries none.
            title = value.has("title") ? value.get("title").getAsString() : title;
            JsonArray data = parse(value.get("data"));
            // A json load replaces every slide and finishes loading; any other type appends its
            // data and sends loadslided, leaving loaded false until a later loaded handle arrives.
            if (type.equals("json")) {
                slides = data;
                send("all", "json", slides.toString());
                done();
            } else {
                slides.addAll(data);
                send("all", "json", slides.toString());
                send("all", "handle", "loadslided");
            }
        } else if (action.equals("loaded")) {
            done();
        } else if (action.equals("update")) {
            JsonObject value = v.getAsJsonObject();
            // Nothing changes and nothing is sent when no element has the id.
            JsonObject el = find(value.get("id").getAsString());
            if (el != null) {
                el.add(value.get("key").getAsString(), value.get("data"));
                send("all", "json", slides.toString());
            }
        } else if (action.equals("save")) {
            // A json save only reports the slides, while any other type is answered with a built
            // file.
            if (type.equals("json")) {
                send("all", "json", slides.toString());
            } else {
                String text = slides.toString();
                if (v != null && v.isJsonObject()) {
                    // Each entry of value replaces its key, written as a quoted JSON string, with
                    // the value's JSON; for example, key a with value 1 turns "a" into 1.
                    for (Map.Entry<String, JsonElement> e : v.getAsJsonObject().entrySet()) {
                        text = text.replace(new Gson().toJson(e.getKey()), e.getValue().toString());
                    }
                }
                // The file is a type header, a title line, the slides text and a newline, sent
                // base64 without wrapping under the type as target.
                String file = "stand-in " + type + " file\ntitle: " + title + "\n" + text + "\n";
                send("all", type, Base64.encodeToString(file.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            }
        }
    }

    /**
     * Marks loaded first, then tells the app the page is loaded.
     */
    private void done() {
        loaded = true;
        send("all", "handle", "loaded");
    }

    /** The user edits an element on the page: the page reports its slides. */
    void edit(String id, String key, String value) {
        // Throws NullPointerException when no element has this id.
        find(id).addProperty(key, value);
        send("all", "json", slides.toString());
    }

    /**
     * Searches every slide's elements in order, and the first element with a matching id wins.
     */
    JsonObject find(String id) {
        for (JsonElement s : slides) {
            JsonObject slide = s.getAsJsonObject();
            if (slide.has("elements")) {
                for (JsonElement e : slide.getAsJsonArray("elements")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        // No slide holds an element with this id.
        return null;
    }

    /**
     * Accepts data as null, as an array, or as a string holding an array; null and an empty string
     * both give an empty array.
     */
    private static JsonArray parse(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return new JsonArray();
        }
        if (v.isJsonArray()) {
            return v.getAsJsonArray();
        }
        String s = v.getAsString();
        return s.isEmpty() ? new JsonArray() : JsonParser.parseString(s).getAsJsonArray();
    }
}
