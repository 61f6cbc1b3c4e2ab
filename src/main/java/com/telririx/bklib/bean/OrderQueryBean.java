/*
 * Carries a stateCode and a DataBean reporting an order's id, no, status, type and keyId together
 * with a list of UserVipBean. Every field is read-only, and userVip is returned as the stored
 * reference of the same type UserBean.setVip takes, so it can be passed straight there.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class OrderQueryBean {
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
        private int status;
        private int type;
        private int keyId;
        private List<UserVipBean> userVip;

        public int getId() {
            return id;
        }

        public String getNo() {
            return no;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getKeyId() {
            return keyId;
        }

        public List<UserVipBean> getUserVip() {
            return userVip;
        }
    }
}
