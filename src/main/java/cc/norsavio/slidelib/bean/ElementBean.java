package cc.norsavio.slidelib.bean;

/**
 * Selected element as the page reports it (element/select); width and height in page units.
 */
public class ElementBean {
    private String type;
    private float width;
    private float height;

    public String getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
