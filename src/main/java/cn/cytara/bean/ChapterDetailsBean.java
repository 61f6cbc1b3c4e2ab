/*
 * Reply for one chapter: a status code and a DataBean with author, createTime, title, content and
 * a list of ImagesBean, all reached through getters.
 */
package cn.cytara.bean;

import java.util.List;

public class ChapterDetailsBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The nested UserBean carries only avatar and name; this field is null when nothing filled
         * it.
         */
        private UserBean user;
        /**
         * createTime is kept as a String and is not parsed here.
         */
        private String createTime;
        private String title;
        private String content;
        /**
         * Each ImagesBean carries its own width and height, which callers can set.
         */
        private List<ImagesBean> images;

        public UserBean getUser() {
            return user;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public List<ImagesBean> getImages() {
            return images;
        }

        public static class UserBean {
            private String avatar;
            private String name;

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }
        }
    }
}
