/*
 * Write-only key/value pair where, unlike JsSettingBean, the value is limited to a string.
 */
package cc.norsavio.slidelib.bean;

/**
 * Config payload: {key, value}.
 */
public class JsConfigBean {
    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
