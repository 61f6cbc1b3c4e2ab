/*
 * Carries a stateCode and a DataBean with one int useNum; getData returns null when data was never
 * filled, so check it before reading useNum.
 */
package com.telririx.bklib.bean;

public class TemplateApplyBean {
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
        private int useNum;

        public int getUseNum() {
            return useNum;
        }
    }
}
