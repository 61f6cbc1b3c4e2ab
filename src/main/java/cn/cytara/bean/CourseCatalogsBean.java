/*
 * Reply for a course: a status code and a DataBean with a list of CatalogsBean entries and one
 * LecturerBean holding avatar, name and sign.
 */
package cn.cytara.bean;

import java.util.List;

public class CourseCatalogsBean {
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
         * Entries are CatalogsBean, whose play flag is the only writable value in this tree.
         */
        private List<CatalogsBean> courseCatalogs;
        /**
         * Getters only; null if nothing filled it.
         */
        private LecturerBean lecturer;

        public List<CatalogsBean> getCourseCatalogs() {
            return courseCatalogs;
        }

        public LecturerBean getLecturer() {
            return lecturer;
        }

        public static class LecturerBean {
            private String avatar;
            private String name;
            private String sign;

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}
