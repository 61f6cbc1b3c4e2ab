/*
 * Status code and a list of course summaries, each a nested DataBean holding id, cover, title and
 * three int counters.
 */
package cn.cytara.bean;

import java.util.List;

public class CourseListsBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Read-only entry; commentNum, collectNum and stuNum default to 0 when absent.
     */
    public static class DataBean {
        private int id;
        private String cover;
        private String title;
        private int commentNum;
        private int collectNum;
        /**
         * stuNum stands where ChapterBean has browseNum.
         */
        private int stuNum;

        public int getId() {
            return id;
        }

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public int getCollectNum() {
            return collectNum;
        }

        public int getStuNum() {
            return stuNum;
        }
    }
}
