package cc.norsavio.slidelib.bean;

/**
 * One font: family name and the font file's absolute path (or the page's url).
 */
public class FontBean {
    private String family;
    private String url;

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
