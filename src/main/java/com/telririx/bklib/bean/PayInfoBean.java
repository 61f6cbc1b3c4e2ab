/*
 * Carries a stateCode, msg and a DataBean of seven strings: h5_url plus partnerid, prepayid,
 * packageValue, noncestr, timestamp and sign.
 */
package com.telririx.bklib.bean;

public class PayInfoBean {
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
        private String h5_url;
        private String partnerid;
        private String prepayid;
        /**
         * Named packageValue because package is a reserved word in Java and cannot name a field.
         */
        private String packageValue;
        private String noncestr;
        /**
         * Kept as a string rather than a number, so it is passed on exactly as received, with no
         * parsing and no overflow.
         */
        private String timestamp;
        private String sign;

        public String getH5_url() {
            return h5_url;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
