/*
 * Nests two status layers: an outer stateCode and an inner DataBean with its own code, message and
 * a list of ListBean entries, each holding an int status. The outer stateCode and the inner code
 * are independent fields, so one can be set without the other.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class QiyuCustomerOnlineBean {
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
        private int code;
        private String message;
        private List<ListBean> list;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int status;

            public int getStatus() {
                return status;
            }
        }
    }
}
