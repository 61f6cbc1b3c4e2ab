/*
 * Holds three lists of strings named pptx, docx and xlsx, each returned as the stored reference
 * and null if never set.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class DesignBean {
    private List<String> pptx;
    private List<String> docx;
    private List<String> xlsx;

    public List<String> getPptx() {
        return pptx;
    }

    public List<String> getDocx() {
        return docx;
    }

    public List<String> getXlsx() {
        return xlsx;
    }
}
