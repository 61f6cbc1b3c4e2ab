/*
 * Carries a stateCode and a DataBean whose long id has the same type as DocBean's id, so it passes
 * to setId unchanged.
 */
package com.telririx.bklib.bean;

public class CreateDocBean {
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
        private long id;

        public long getId() {
            return id;
        }
    }
}
