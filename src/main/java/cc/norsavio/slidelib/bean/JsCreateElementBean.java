/*
 * Write-only holder of an element type to create, its string value and an id; it has setters only.
 */
package cc.norsavio.slidelib.bean;

/**
 * Create-element payload: {type, value, id}.
 */
public class JsCreateElementBean {
    private String type;
    private String value;
    private String id;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setId(String id) {
        this.id = id;
    }
}
