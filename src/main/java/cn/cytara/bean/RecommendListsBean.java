/*
 * Status code and a list of entries, each a nested DataBean of cover, recomend, url and title.
 */
package cn.cytara.bean;

import java.util.List;

public class RecommendListsBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Read only; recomend is an int and the rest are Strings, each 0 or null when absent.
     */
    public static class DataBean {
        private String cover;
        private int recomend;
        private String url;
        private String title;

        public String getCover() {
            return cover;
        }

        public int getRecomend() {
            return recomend;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
