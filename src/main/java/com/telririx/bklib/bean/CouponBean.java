/*
 * Holds one coupon: id, two float amounts (faceVal and fullVal), type, description and a long
 * vaildTime; Serializable, so it can be put whole into an Intent or Bundle.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class CouponBean implements Serializable {
    private int id;
    private float faceVal;
    private float fullVal;
    private int type;
    private String description;
    private long vaildTime;

    public int getId() {
        return id;
    }

    public float getFaceVal() {
        return faceVal;
    }

    public float getFullVal() {
        return fullVal;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public long getVaildTime() {
        return vaildTime;
    }
}
