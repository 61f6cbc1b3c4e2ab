package cc.norsavio.slidelib.bean;

/**
 * Message to the page: {target, data}.
 */
public class JsDataBean {
    private String target;
    private Object data;

    public void setTarget(String target) {
        this.target = target;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
