/*
 * Carries a stateCode and a DataBean with a document's mkey string and long position, the same
 * types DocBean takes in setMkey and setPosition.
 */
package com.telririx.bklib.bean;

public class DocDetailsBean {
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
        private String mkey;
        private long position;

        public String getMkey() {
            return mkey;
        }

        public long getPosition() {
            return position;
        }
    }
}
