package cc.norsavio.slidelib.bean;

/**
 * One shape cell of GraphToolbarView: the shape id sent to the page and its icon drawable.
 */
public class GraphDrawableBean {
    private String id;
    private int res;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
