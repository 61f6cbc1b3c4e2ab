/*
 * Carries the result of creating an order: a stateCode, a msg and a DataBean with the order's int
 * id, the string no, keyId, type and a list of CouponBean.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class CreateOrderBean {
    private int stateCode;
    private String msg;
    private DataBean data;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String no;
        private int keyId;
        private int type;
        /**
         * Returned as stored, so it stays null when never filled.
         */
        private List<CouponBean> coupons;

        public int getId() {
            return id;
        }

        public String getNo() {
            return no;
        }

        public int getKeyId() {
            return keyId;
        }

        public int getType() {
            return type;
        }

        public List<CouponBean> getCoupons() {
            return coupons;
        }
    }
}
