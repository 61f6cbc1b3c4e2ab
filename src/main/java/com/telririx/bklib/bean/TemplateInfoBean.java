/*
 * Holds a single read-only int extType, 0 when never set.
 */
package com.telririx.bklib.bean;

public class TemplateInfoBean {
    private int extType;

    public int getExtType() {
        return extType;
    }
}
