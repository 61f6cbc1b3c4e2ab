/*
 * Write-only key/value pair whose value is an Object, so it may be of any type, not only text.
 */
package cc.norsavio.slidelib.bean;

/**
 * Setting payload: {key, value}.
 */
public class JsSettingBean {
    private String key;
    private Object value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
