/*
 * Pairs an int pageId with an int masterId, both read-only.
 */
package com.telririx.bklib.bean;

public class TemplateConnPageBean {
    private int pageId;
    private int masterId;

    public int getPageId() {
        return pageId;
    }

    public int getMasterId() {
        return masterId;
    }
}
