/*
 * Read-only reply holder: a status code plus a nested DataBean of five strings, reached through
 * getters only. Nothing in the class assigns a field, so values are set from outside, for instance
 * by reflection, and any absent field keeps its default of 0 or null.
 */
package cn.cytara.bean;

public class BaseBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String appKey;
        private String middleImgSuffix;
        private String smallImgSuffix;
        private String baseImagesUrl;
        private String bbsCover;

        public String getAppKey() {
            return appKey;
        }

        public String getMiddleImgSuffix() {
            return middleImgSuffix;
        }

        public String getSmallImgSuffix() {
            return smallImgSuffix;
        }

        public String getBaseImagesUrl() {
            return baseImagesUrl;
        }

        public String getBbsCover() {
            return bbsCover;
        }
    }
}
