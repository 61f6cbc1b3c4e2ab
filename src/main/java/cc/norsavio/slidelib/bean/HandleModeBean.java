package cc.norsavio.slidelib.bean;

/**
 * Mode report from the page (all/mode): type editor|player|preview, action switch|complete.
 */
public class HandleModeBean {
    private String type;
    private String action;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }
}
