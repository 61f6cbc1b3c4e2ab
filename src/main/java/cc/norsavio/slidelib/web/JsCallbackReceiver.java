/*
 * Receives JSON messages from the page's JavaScript and turns them into OnSlideListener callbacks.
 * Each message is an outer object with a target and a nested data object, and that nested object
 * holds its own target and a string payload. onMessage picks one of four handlers by the outer
 * target ("all", "slide", "element", "font"). The handler picks the callback by the inner target
 * and, where needed, parses the payload with Gson into a bean. create() returns one shared
 * instance, so the listener set on it is the only one. Every handler returns without calling
 * anything while that listener is null.
 */
package cc.norsavio.slidelib.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;
import cc.norsavio.slidelib.callback.OnSlideListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsCallbackReceiver {

    /**
     * Built lazily by create(). SlideWebViewAbstract registers this same object for every view it
     * constructs, so the last listener set receives messages from all of them.
     */
    private static JsCallbackReceiver jsCallbackReceiver = null;
    /**
     * While null, messages are still parsed but then dropped in each handler.
     */
    private OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * The null check is not synchronized. First use creates the instance and every later call
     * returns it.
     */
    public static JsCallbackReceiver create() {
        if (jsCallbackReceiver == null) {
            jsCallbackReceiver = new JsCallbackReceiver();
        }
        return jsCallbackReceiver;
    }

    /**
     * Entry point exposed to the page through addJavascriptInterface. For example,
     * {"target":"all","data":{"target":"mode","data":"..."}} ends in handleAll("mode", "...").
     */
    @JavascriptInterface
    public void onMessage(String message) {
        try {
            JSONObject messageJson = new JSONObject(message);
            if (messageJson.has("target")) {
                String target = messageJson.getString("target");
                // A present but empty outer target ends the message here. An absent one skips the
                // whole block.
                if (TextUtils.isEmpty(target)) return;

                // Stays null when the outer data is missing. The has() call on it then throws a
                // NullPointerException, and the outer catch drops the message.
                JSONObject dataJson = null;
                if (messageJson.has("data")) dataJson = messageJson.getJSONObject("data");

                if (target.equals("all")) {

                    // 全局操作
                    String _target = "";
                    if (dataJson.has("target")) {
                        _target = dataJson.getString("target");
                    }
                    // An empty inner target means there is nothing to route to, so the message is
                    // ignored.
                    if (TextUtils.isEmpty(_target)) return;
                    // A missing inner payload is passed on as "". The handlers treat "" as absent:
                    // a null bean, an empty font list, or "" forwarded as is.
                    String _data = "";
                    if (dataJson.has("data")) {
                        _data = dataJson.getString("data");
                    }
                    handleAll(_target, _data);

                } else if (target.equals("slide")) {

                    // 页面操作
                    String _target = "";
                    if (dataJson.has("target")) {
                        _target = dataJson.getString("target");
                    }
                    if (TextUtils.isEmpty(_target)) return;
                    String _data = "";
                    if (dataJson.has("data")) {
                        _data = dataJson.getString("data");
                    }
                    handleSlide(_target, _data);

                } else if (target.equals("element")) {

                    // 元素操作
                    String _target = "";
                    if (dataJson.has("target")) {
                        _target = dataJson.getString("target");
                    }
                    if (TextUtils.isEmpty(_target)) return;
                    String _data = "";
                    if (dataJson.has("data")) {
                        _data = dataJson.getString("data");
                    }
                    handleElement(_target, _data);

                } else if (target.equals("font")) {
                    String _target = "";
                    if (dataJson.has("target")) {
                        _target = dataJson.getString("target");
                    }
                    if (TextUtils.isEmpty(_target)) return;
                    String _data = "";
                    if (dataJson.has("data")) {
                        _data = dataJson.getString("data");
                    }
                    handleFonts(_target, _data);
                }

            }
        } catch (Exception e) {
            // Malformed JSON, a payload of the wrong type, or a missing data object all end here,
            // and the page gets no signal of it.
            return;
        }
    }

    /**
     * "select" and "attrs" each map to a bean, which is null when the payload is empty. Any other
     * inner target is ignored. A Gson parse error skips the callback entirely.
     */
    private void handleElement(String target, String data) {
        if (onSlideListener == null) return;
        try {
            if (target.equals("select")) {
                ElementBean element = null;
                if (!TextUtils.isEmpty(data)) {
                    element = new Gson().fromJson(data, ElementBean.class);
                }
                onSlideListener.onSelectElement(element);
            } else if (target.equals("attrs")) {
                ElementAttrsBean elementAttrsBean = null;
                if (!TextUtils.isEmpty(data)) {
                    elementAttrsBean = new Gson().fromJson(data, ElementAttrsBean.class);
                }
                onSlideListener.onElementAttr(elementAttrsBean);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Only "paste" is forwarded, and it carries no payload.
     */
    private void handleSlide(String target, String data) {
        if (onSlideListener == null) return;
        if (target.equals("paste")) {
            onSlideListener.onSlidePaste();
        }
    }

    /**
     * "mode" is parsed into a HandleModeBean. The json, handle, pptx, image and pdf targets pass
     * the raw payload string through unchanged.
     */
    private void handleAll(String target, String data) {
        if (onSlideListener == null) return;
        try {
            if (target.equals("mode")) {
                HandleModeBean modeBean = null;
                if (!TextUtils.isEmpty(data)) {
                    modeBean = new Gson().fromJson(data, HandleModeBean.class);
                }
                onSlideListener.onHandleMode(modeBean);
            } else if (target.equals("json")) {
                onSlideListener.onJsonData(data);
            } else if (target.equals("handle")) {
                onSlideListener.onHandleAction(data);
            } else if (target.equals("pptx")) {
                onSlideListener.onPPTXData(data);
            } else if (target.equals("image")) {
                onSlideListener.onImageData(data);
            } else if (target.equals("pdf")) {
                onSlideListener.onPDFData(data);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * An empty payload yields an empty list rather than null. A payload that is not a JSON array
     * of font objects throws, so onHandleFonts is not called.
     */
    private void handleFonts(String target, String data) {
        if (onSlideListener == null) return;
        try {
            if (target.equals("fonts")) {
                List<FontBean> fonts = new ArrayList<>();
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds FontBean objects instead of plain maps.
                    Type listType = new TypeToken<List<FontBean>>() { }.getType();
                    fonts = gson.fromJson(data, listType);
                }
                onSlideListener.onHandleFonts(fonts);
            }
        } catch (Exception ignored) {

        }
    }

}
