/*
 * Write-only holder with setters and no getters; value is an Object, so it can be a number,
 * string, boolean or nested object.
 */
package cc.norsavio.slidelib.bean;

/**
 * Handle payload: {action, type, value}.
 */
public class JsActionBean {
    private String action;
    private String type;
    private Object value;

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
