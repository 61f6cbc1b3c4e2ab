/*
 * Implements every SlideJsListener call by sending one message into the page. Each call builds a
 * JsDataBean holding an inner target and a payload, usually through one of the private builders at
 * the end. It serializes that bean with Gson and hands it to exec(target, json) under an outer
 * area: "element", "slide" or "all". exec Base64-encodes the JSON and calls the page's exec
 * function through the parent's queued exec, so nothing reaches the page before the setup page has
 * loaded. This is the reverse direction of the envelope that JsCallbackReceiver unpacks.
 */
package cc.norsavio.slidelib.web;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;

import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.JsActionBean;
import cc.norsavio.slidelib.bean.JsCommandBean;
import cc.norsavio.slidelib.bean.JsConfigBean;
import cc.norsavio.slidelib.bean.JsCreateElementBean;
import cc.norsavio.slidelib.bean.JsDataBean;
import cc.norsavio.slidelib.bean.JsSettingBean;
import cc.norsavio.slidelib.callback.SlideJsListener;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class SlideWebView extends SlideWebViewAbstract implements SlideJsListener {

    public SlideWebView(Context context) {
        super(context);
    }

    public SlideWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * NO_WRAP Base64 yields one line of letters, digits, '+', '/' and '=', which can sit inside
     * single quotes with no escaping. For example, data "{}" becomes exec('element','e30='). The
     * target is inserted raw, so it must be one of the fixed names used in this class. Empty data
     * is passed through unencoded, and null data becomes the text "null" through string
     * concatenation.
     */
    @Override
    public void exec(String target, String data) {
        String base64 = data;
        if (!TextUtils.isEmpty(data)) {
            base64 = Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        super.exec("exec('" + target + "','" + base64 + "')");
    }

    @Override
    public void setBold() {
        // Like the other formatting calls with a null value, this sends the command name alone.
        // getCommand leaves the value unset when the value is empty.
        JsDataBean bean = getCommand("bold", null);
        exec("element", new Gson().toJson(bean));
    }

    /**
     * The list is sent directly as the payload of inner target "fonts" in the "all" area, not
     * wrapped in a command bean.
     */
    @Override
    public void loadFonts(List<FontBean> fontsList) {
        JsDataBean fontBean = new JsDataBean();
        fontBean.setTarget("fonts");
        fontBean.setData(fontsList);
        exec("all", new Gson().toJson(fontBean));
    }

    @Override
    public void setFontName(String fontName) {
        JsDataBean bean = getCommand("fontname", fontName);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setFontReduce() {
        JsDataBean bean = getCommand("fontsize-reduce", null);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setFontAdd() {
        JsDataBean bean = getCommand("fontsize-add", null);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setFontSize(int fontSize) {
        // Adds the CSS unit, so 16 is sent as "16px".
        JsDataBean bean = getCommand("fontsize", fontSize + "px");
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setFontColor(String fontColor) {
        JsDataBean bean = getCommand("color", fontColor);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setItalic() {
        JsDataBean bean = getCommand("em", null);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setUnderline() {
        JsDataBean bean = getCommand("underline", null);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setStrikethrough() {
        JsDataBean bean = getCommand("strikethrough", null);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setAlign(String align) {
        JsDataBean bean = getCommand("align", align);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setBulletList(String listStyleType) {
        JsDataBean bean = getCommand("bulletList", listStyleType);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setOrderList(String listStyleType) {
        JsDataBean bean = getCommand("orderedList", listStyleType);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setIndent() {
        // Indent and outdent share the command name. Only the signed step "+1" or "-1" tells them
        // apart.
        JsDataBean bean = getCommand("indent", "+1");
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setOutdent() {
        JsDataBean bean = getCommand("indent", "-1");
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setWordSpace(int wordSpace) {
        JsDataBean bean = getCommand("wordspace", String.valueOf(wordSpace));
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setLineHeight(float lineHeight) {
        // String.valueOf on a float gives text such as "1.5", or "2.0" for 2f.
        JsDataBean bean = getCommand("lineheight", String.valueOf(lineHeight));
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setParagraphSpace(int paragraphSpace) {
        JsDataBean bean = getCommand("paragraphspace", String.valueOf(paragraphSpace));
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setFill(String fill) {
        // Shape properties go under inner target "shape" rather than "command". The property name
        // is the command and the new value is the command's value.
        JsDataBean bean = getShape("fill", fill);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setBorderStyle(String style) {
        JsDataBean bean = getShape("style", style);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setBorderColor(String color) {
        JsDataBean bean = getShape("color", color);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setBorderWidth(int width) {
        JsDataBean bean = getShape("width", String.valueOf(width));
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setLineStyle(String style) {
        // Produces exactly the same message as setBorderStyle. The same holds for setLineColor
        // against setBorderColor and setLineWidth against setBorderWidth.
        JsDataBean bean = getShape("style", style);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setLineColor(String color) {
        JsDataBean bean = getShape("color", color);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setLineWidth(int width) {
        JsDataBean bean = getShape("width", String.valueOf(width));
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setOpacity(int opacity) {
        JsDataBean bean = getShape("opacity", String.valueOf(opacity));
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void createTextElement(int size) {
        // The size travels as the value. The empty key means no id is set on the new element.
        JsDataBean bean = getCreateElement("text", String.valueOf(size), "");
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void createImageElement(String key, String base64) {
        // The caller's key becomes the element id and the Base64 image data becomes the value.
        // Either one is omitted when empty.
        JsDataBean bean = getCreateElement("image", base64, key);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void replaceImageElement(String key, String base64) {
        // Same id and value rules as image creation, but sent under inner target "image" with
        // command "replace".
        JsDataBean bean = getImage("replace", base64, key);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void createShapeElement(String shape) {
        JsDataBean bean = getCreateElement("shape", shape, "");
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void createLineElement(String line) {
        JsDataBean bean = getCreateElement("line", line, "");
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void deleteElement() {
        // Delete is an "all"-area handle action with type "element". Its "" value is non-null, so
        // getAction still sets it.
        JsDataBean bean = getAction("delete", "element", "");
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void orderElement(String rev) {
        // The order direction string is the whole payload, not wrapped in a command bean.
        JsDataBean bean = new JsDataBean();
        bean.setTarget("order");
        bean.setData(rev);
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void setPasteSlide(String mode) {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("paste");
        bean.setData(mode);
        exec("slide", new Gson().toJson(bean));
    }

    @Override
    public void goEditor() {
        JsDataBean bean = new JsDataBean();
        // Mode switches send only the mode name ("editor", "player" or "preview") as the payload
        // of inner target "mode".
        bean.setTarget("mode");
        bean.setData("editor");
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void goPlayer() {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("mode");
        bean.setData("player");
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void goPreview() {
        JsDataBean bean = new JsDataBean();
        bean.setTarget("mode");
        bean.setData("preview");
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void setKeyboardStatus(int keyboardStatus) {
        // The status number is sent as text, for example 1 becomes "1".
        JsDataBean bean = getConfig("keyboardstatus", String.valueOf(keyboardStatus));
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void setCursorPosition() {
        // Because the value is empty, the command name alone is sent.
        JsDataBean bean = getCommand("cursorposition", "");
        exec("element", new Gson().toJson(bean));
    }

    @Override
    public void loadData(String mode, Object json) {
        // The json object is embedded inside the action and serialized by Gson along with it. A
        // String argument therefore arrives as a quoted JSON string, not as parsed JSON.
        JsDataBean bean = getAction("load", mode, json);
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void updateData(String mode, Object json) {
        JsDataBean bean = getAction("update", mode, json);
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void loadedData() {
        // Both type and value are "", and the value is set because getAction only skips null.
        JsDataBean bean = getAction("loaded", "", "");
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void goSave(String mode, Map<String, String> extra) {
        // The extra map is serialized as a JSON object nested in the action's value. A null map
        // leaves the value unset.
        JsDataBean bean = getAction("save", mode, extra);
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void setPreview(Boolean isPreview) {
        // A null Boolean leaves the setting's value unset, because getSetting checks only for
        // null.
        JsDataBean bean = getSetting("preview", isPreview);
        exec("all", new Gson().toJson(bean));
    }

    @Override
    public void setPreviewMore(Boolean isMore) {
        JsDataBean bean = getSetting("more", isMore);
        exec("all", new Gson().toJson(bean));
    }

    /**
     * The value and the id are each set only when non-empty, so an empty base64 or key is left out
     * of the command.
     */
    private JsDataBean getImage(String command, String value, String key) {
        JsDataBean dataBean = new JsDataBean();
        dataBean.setTarget("image");
        JsCommandBean commandBean = new JsCommandBean();
        commandBean.setCommand(command);
        if (!TextUtils.isEmpty(value)) {
            commandBean.setValue(value);
        }
        if (!TextUtils.isEmpty(key)) {
            commandBean.setId(key);
        }
        dataBean.setData(commandBean);
        return dataBean;
    }

    private JsDataBean getShape(String command, String value) {
        JsDataBean dataBean = new JsDataBean();
        dataBean.setTarget("shape");
        JsCommandBean commandBean = new JsCommandBean();
        commandBean.setCommand(command);
        if (!TextUtils.isEmpty(value)) {
            commandBean.setValue(value);
        }
        dataBean.setData(commandBean);
        return dataBean;
    }

    /**
     * Holds for every "command" message: a null or "" value is never set on the JsCommandBean.
     */
    private JsDataBean getCommand(String command, String value) {
        JsDataBean dataBean = new JsDataBean();
        dataBean.setTarget("command");
        JsCommandBean commandBean = new JsCommandBean();
        commandBean.setCommand(command);
        if (!TextUtils.isEmpty(value)) {
            commandBean.setValue(value);
        }
        dataBean.setData(commandBean);
        return dataBean;
    }

    private JsDataBean getConfig(String key, String value) {
        JsDataBean dataBean = new JsDataBean();
        dataBean.setTarget("config");
        JsConfigBean configBean = new JsConfigBean();
        configBean.setKey(key);
        if (!TextUtils.isEmpty(value)) {
            configBean.setValue(value);
        }
        dataBean.setData(configBean);
        return dataBean;
    }

    /**
     * The value is always set, even when empty. Only the id depends on the key being non-empty.
     */
    private JsDataBean getCreateElement(String type, String value, String key) {
        JsDataBean dataBean = new JsDataBean();
        dataBean.setTarget("create");
        JsCreateElementBean createElementBean = new JsCreateElementBean();
        createElementBean.setType(type);
        createElementBean.setValue(value);
        if (!TextUtils.isEmpty(key)) {
            createElementBean.setId(key);
        }
        dataBean.setData(createElementBean);
        return dataBean;
    }

    /**
     * Unlike the string builders, this checks only for null, so an empty string value is still
     * sent.
     */
    private JsDataBean getAction(String action, String type, Object json) {
        JsDataBean dataBean = new JsDataBean();
        dataBean.setTarget("handle");
        JsActionBean actionBean = new JsActionBean();
        actionBean.setAction(action);
        actionBean.setType(type);
        if (json != null) {
            actionBean.setValue(json);
        }
        dataBean.setData(actionBean);
        return dataBean;
    }

    private JsDataBean getSetting(String key, Object value) {
        JsDataBean dataBean = new JsDataBean();
        dataBean.setTarget("setting");
        JsSettingBean settingBean = new JsSettingBean();
        settingBean.setKey(key);
        if (value != null) {
            settingBean.setValue(value);
        }
        dataBean.setData(settingBean);
        return dataBean;
    }

}
