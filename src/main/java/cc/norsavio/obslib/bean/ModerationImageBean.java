/*
 * Request body for image moderation, filled only through setters and with no getters. A serializer
 * reads its fields directly, and event_type keeps its underscore so the field name doubles as the
 * wire key.
 */
package cc.norsavio.obslib.bean;

import java.util.List;

/**
 * 图片审核请求体
 */
public class ModerationImageBean {
    private String event_type;
    private String url;
    private List<String> categories;

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }
}
