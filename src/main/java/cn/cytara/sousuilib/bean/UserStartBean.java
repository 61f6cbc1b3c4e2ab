/*
 * Start-up reply: a state code and a data block that nests three parts, the user record, the app
 * settings and the way files are opened. AppBean's fields line up with SharedUtils' key, suffix
 * and share-address setters, and OpenWayBean's with its openApp*, cloud and openMaxSize setters.
 * Each nested getter returns null when its part was not filled in.
 */
package cn.cytara.sousuilib.bean;

public class UserStartBean {
    private int stateCode;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Reuses the shared UserBean, the same type SharedUtils.getUserInfo rebuilds from stored
         * JSON.
         */
        private UserBean user;
        private AppBean app;
        private OpenWayBean openWay;

        public UserBean getUser() {
            return user;
        }

        public AppBean getApp() {
            return app;
        }

        public OpenWayBean getOpenWay() {
            return openWay;
        }

        /**
         * Under Gson's default mapping, as SharedUtils uses for UserBean, each field name,
         * snake_case included, must equal its JSON key, so renaming one leaves that field null.
         */
        public static class AppBean {
            private String key;
            private String master_suffix;
            private String list_zcool_suffix;
            private String base_images_url;
            private String list_banner_suffix;
            private String list_suffix;
            private String details_suffix;
            private String details_zcool_suffix;
            private String app_share_base_url;
            private String app_goods_share_url;
            private String album_share_url;

            public String getKey() {
                return key;
            }

            public String getMaster_suffix() {
                return master_suffix;
            }

            public String getList_zcool_suffix() {
                return list_zcool_suffix;
            }

            public String getBase_images_url() {
                return base_images_url;
            }

            public String getList_banner_suffix() {
                return list_banner_suffix;
            }

            public String getList_suffix() {
                return list_suffix;
            }

            public String getDetails_suffix() {
                return details_suffix;
            }

            public String getDetails_zcool_suffix() {
                return details_zcool_suffix;
            }

            public String getApp_share_base_url() {
                return app_share_base_url;
            }

            public String getApp_goods_share_url() {
                return app_goods_share_url;
            }

            public String getAlbum_share_url() {
                return album_share_url;
            }
        }

        /**
         * Names the editor app (package and optionally class) that OpenUtils.openEdit targets once
         * stored in SharedUtils.
         */
        public static class OpenWayBean {
            private String appLogoUrl;
            private String appName;
            private String className;
            private String packageName;
            /**
             * isCloud and maxSize are boxed and stay null when absent; check them before passing
             * to SharedUtils.setCloud(boolean) or setOpenMaxSize(long), whose unboxing would throw
             * NullPointerException.
             */
            private Boolean isCloud;
            private Long maxSize;

            public String getAppLogoUrl() {
                return appLogoUrl;
            }

            public String getAppName() {
                return appName;
            }

            public String getClassName() {
                return className;
            }

            public String getPackageName() {
                return packageName;
            }

            public Boolean getIsCloud() {
                return isCloud;
            }

            public Long getMaxSize() {
                return maxSize;
            }
        }
    }
}
