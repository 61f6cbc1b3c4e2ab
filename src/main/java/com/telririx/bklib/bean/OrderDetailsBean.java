/*
 * Carries a stateCode and a DataBean describing one order: its no, createTime, type, a coupon flag
 * alongside the CouponBean itself, and an InfoBean with title, float price and imgUrl. The
 * DataBean's int id is stored but has no getter.
 */
package com.telririx.bklib.bean;

public class OrderDetailsBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String no;
        private String createTime;
        private int type;
        /**
         * Read through isCoupon(); nothing in this class ties the flag to whether coupon is null,
         * so neither can be inferred from the other.
         */
        private boolean isCoupon;
        private CouponBean coupon;
        private InfoBean info;

        public String getNo() {
            return no;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getType() {
            return type;
        }

        public boolean isCoupon() {
            return isCoupon;
        }

        public CouponBean getCoupon() {
            return coupon;
        }

        public InfoBean getInfo() {
            return info;
        }

        public static class InfoBean {
            private String title;
            private float price;
            private String imgUrl;

            public String getTitle() {
                return title;
            }

            public float getPrice() {
                return price;
            }

            public String getImgUrl() {
                return imgUrl;
            }
        }
    }
}
