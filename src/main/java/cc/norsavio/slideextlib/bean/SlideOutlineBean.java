/*
 * Carries one outline item: k, mk, a title, an int type and a string-to-string elements map. The
 * map is stored and returned as the same reference, so changes made through getElements change
 * this bean.
 */
package cc.norsavio.slideextlib.bean;

import java.util.Map;

/**
 * 生成页面用的大纲项：模板页 key、母版 key、标题、类型、内容键值
 */
public class SlideOutlineBean {
    private String k;
    private String mk;
    private String title;
    private int type;
    private Map<String, String> elements;

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getMk() {
        return mk;
    }

    public void setMk(String mk) {
        this.mk = mk;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Map<String, String> getElements() {
        return elements;
    }

    public void setElements(Map<String, String> elements) {
        this.elements = elements;
    }
}
