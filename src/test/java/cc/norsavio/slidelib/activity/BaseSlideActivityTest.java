/*
 * Exercises BaseSlideActivity against its editor page without running any JavaScript. The first
 * test presses a toolbar button before the page has loaded, fires onPageFinished, and then decodes
 * the script the activity evaluated in the WebView. The second test feeds page messages through
 * JsCallbackReceiver and checks the activity's toolbars, selected element and JSON data after the
 * main looper has run. Every check waits for the main looper, because the activity applies its
 * work there.
 */
package cc.norsavio.slidelib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.web.JsCallbackReceiver;
import cc.norsavio.slidelib.web.SlideWebView;

/**
 * The editor shell against its page: a WebView runs no JavaScript here, so the test plays the
 * page's side (page finished, system.onMessage) and reads the script the app hands the WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSlideActivityTest {

    /**
     * A concrete subclass that keeps the last onJsonData value so the test can assert on it.
     */
    public static class EditorActivity extends BaseSlideActivity {
        String jsonData;

        @Override
        public void onJsonData(String jsonData) {
            this.jsonData = jsonData;
        }
    }

    /**
     * Matches a whole exec call: group 1 is the target word, and group 2 is the Base64 payload,
     * which may not contain a quote.
     */
    private static final Pattern EXEC = Pattern.compile("^javascript:exec\\('(\\w+)','([^']*)'\\)$");

    @Test
    public void toolbarActionIsQueuedUntilThePageFinishedThenExecuted() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        SlideWebView webView = activity.findViewById(R.id.slideWebview);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("file:///android_asset/index.html", shadowWebView.getLastLoadedUrl());

        // bold in the font panel, before the page has finished loading: nothing reaches it yet
        activity.findViewById(R.id.fontToolbarView).findViewById(R.id.rlToolBold).performClick();
        // The click is held back because the page has not finished, so nothing has been evaluated
        // yet.
        assertNull(shadowWebView.getLastEvaluatedJavascript());

        shadowWebView.getWebViewClient().onPageFinished(webView, "file:///android_asset/index.html");
        // Advancing the main looper by 100 ms lets any work posted after page load run, so the
        // queued bold command is evaluated.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);

        Matcher m = EXEC.matcher(shadowWebView.getLastEvaluatedJavascript());
        assertEquals(true, m.matches());
        assertEquals("element", m.group(1));
        // The payload decodes to the command JSON; comparing parsed trees makes key order and
        // spacing irrelevant.
        String json = new String(Base64.decode(m.group(2), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertEquals(JsonParser.parseString("{\"target\":\"command\",\"data\":{\"command\":\"bold\"}}"),
                JsonParser.parseString(json));
    }

    @Test
    public void pageMessagesReachTheirHandlers() {
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class).setup().get();
        JsCallbackReceiver receiver = JsCallbackReceiver.create();

        receiver.onMessage(message("all", "mode", "{\"type\":\"editor\",\"action\":\"complete\"}"));
        receiver.onMessage(message("element", "select", "{\"type\":\"text\",\"width\":200,\"height\":120}"));
        receiver.onMessage(message("element", "attrs", "{\"bold\":true,\"fontsize\":\"18px\",\"color\":\"#FF3300\"}"));
        receiver.onMessage(message("all", "json", "[{\"id\":\"s1\",\"elements\":[]}]"));
        // Runs the work the messages posted to the main thread before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBottomToolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llToolStyle).getVisibility());
        assertEquals(120f, activity.element.getHeight(), 0f);
        // The attrs message carried "18px" and the font size field shows 18; likewise "#FF3300"
        // becomes the opaque colour 0xFFFF3300.
        assertEquals("18", ((TextView) activity.findViewById(R.id.fontToolbarView)
                .findViewById(R.id.tvFontSize)).getText().toString());
        assertEquals(0xFFFF3300, ((ColorDrawable) activity.findViewById(R.id.viewToolFontColor)
                .getBackground()).getColor());
        assertEquals("[{\"id\":\"s1\",\"elements\":[]}]", activity.jsonData);

        // the page reports an element without attributes: the bars reset instead of crashing
        receiver.onMessage(message("element", "attrs", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.elementAttrs);
    }

    /**
     * Builds the page envelope: the outer target names the channel, the inner target the action,
     * and data is embedded as a JSON string through Gson, so "" arrives as the quoted empty
     * string.
     */
    private static String message(String target, String action, String data) {
        return "{\"target\":\"" + target + "\",\"data\":{\"target\":\"" + action + "\",\"data\":"
                + new Gson().toJson(data) + "}}";
    }
}
