/*
 * Carries a stateCode and a DataBean with a document name and a long folderId, the same types
 * DocBean.setName and setFolderId take.
 */
package com.telririx.bklib.bean;

public class UpdateDocBean {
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
        private String name;
        private long folderId;

        public String getName() {
            return name;
        }

        public long getFolderId() {
            return folderId;
        }
    }
}
