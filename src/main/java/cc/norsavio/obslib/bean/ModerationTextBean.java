/*
 * Builds a text moderation body with the text nested under data. initData only returns a new
 * DataBean and does not attach it, so setData must be called with it afterwards.
 */
package cc.norsavio.obslib.bean;

/**
 * 文本审核请求体
 */
public class ModerationTextBean {
    private String event_type;
    private DataBean data;

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public DataBean initData() {
        return new DataBean();
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }
}
