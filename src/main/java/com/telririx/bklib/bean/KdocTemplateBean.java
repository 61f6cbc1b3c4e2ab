package com.telririx.bklib.bean;

/**
 * Wraps a single String, pptx, and is reached through KdocBean.template, which may itself be null.
 */
public class KdocTemplateBean {
    private String pptx;

    public String getPptx() {
        return pptx;
    }

    public void setPptx(String pptx) {
        this.pptx = pptx;
    }
}
