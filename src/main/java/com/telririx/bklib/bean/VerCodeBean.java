/*
 * Wraps one VerBean, stored as v2, behind a plain getter and setter.
 */
package com.telririx.bklib.bean;

public class VerCodeBean{
    private VerBean v2;

    public VerBean getV2() {
        return v2;
    }

    public void setV2(VerBean verInfo) {
        this.v2 = verInfo;
    }

}
