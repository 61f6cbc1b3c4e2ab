/*
 * Reply for one goods item: a status code, a recommends list of GoodsBean, and a DataBean holding
 * the item's details with four nested types. Inside DataBean the nested CategoryBean shadows the
 * package's CategoryBean, so getCategory returns the one-field nested type and not the
 * Serializable id and name pair. Every field is read only except collect.
 */
package cn.cytara.bean;

import java.util.List;

public class GoodsDetailsBean {
    private int code;
    /**
     * recommends sits beside data at the top level, so it can be filled even when data is null.
     */
    private List<GoodsBean> recommends;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public List<GoodsBean> getRecommends() {
        return recommends;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private GoodsInfoBean goodsInfo;
        private String cover;
        private String title;
        private String createTime;
        /**
         * vip and gold are ints that read as 0 when absent, the same types GoodsBean uses.
         */
        private int vip;
        private int gold;
        /**
         * Resolves to the nested CategoryBean below, which carries only parent_id.
         */
        private CategoryBean category;
        private UserBean user;
        /**
         * Changing collect locally leaves collectNum as it is, since the counters have no setters.
         */
        private boolean collect;
        private int browseNum;
        private int collectNum;
        private int downNum;
        /**
         * userId is a plain int kept apart from the UserBean object and is 0 when absent.
         */
        private int userId;
        /**
         * Entries are GoodsImagesBean, whose address and size can be edited in place.
         */
        private List<GoodsImagesBean> goodsImages;

        public GoodsInfoBean getGoodsInfo() {
            return goodsInfo;
        }

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getVip() {
            return vip;
        }

        public int getGold() {
            return gold;
        }

        public CategoryBean getCategory() {
            return category;
        }

        public UserBean getUser() {
            return user;
        }

        public boolean isCollect() {
            return collect;
        }

        public void setCollect(boolean collect) {
            this.collect = collect;
        }

        public int getBrowseNum() {
            return browseNum;
        }

        public int getCollectNum() {
            return collectNum;
        }

        public int getDownNum() {
            return downNum;
        }

        public int getUserId() {
            return userId;
        }

        public List<GoodsImagesBean> getGoodsImages() {
            return goodsImages;
        }

        /**
         * Every field is a String except pageNum, an int that reads 0 when absent.
         */
        public static class GoodsInfoBean {
            private String videoAddress;
            private String goodsMold;
            private String goodsFormat;
            private String goodsSize;
            private int pageNum;
            private String goodsScale;
            private String describe;

            public String getVideoAddress() {
                return videoAddress;
            }

            public String getGoodsMold() {
                return goodsMold;
            }

            public String getGoodsFormat() {
                return goodsFormat;
            }

            public String getGoodsSize() {
                return goodsSize;
            }

            public int getPageNum() {
                return pageNum;
            }

            public String getGoodsScale() {
                return goodsScale;
            }

            public String getDescribe() {
                return describe;
            }
        }

        /**
         * Only parent_id is held; unlike the top-level CategoryBean there is no id or name.
         */
        public static class CategoryBean {
            private int parent_id;

            public int getParent_id() {
                return parent_id;
            }
        }

        /**
         * Five String fields, read only, each null when absent.
         */
        public static class UserBean {
            private String avatar;
            private String name;
            private String address;
            private String userType;
            private String onlineQQ;

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }

            public String getAddress() {
                return address;
            }

            public String getUserType() {
                return userType;
            }

            public String getOnlineQQ() {
                return onlineQQ;
            }
        }
    }
}
