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

    public void setId(int id) {
        this.id = id;
    }

    public float getFaceVal() {
        return faceVal;
    }

    public void setFaceVal(float faceVal) {
        this.faceVal = faceVal;
    }

    public float getFullVal() {
        return fullVal;
    }

    public void setFullVal(float fullVal) {
        this.fullVal = fullVal;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getVaildTime() {
        return vaildTime;
    }

    public void setVaildTime(long vaildTime) {
        this.vaildTime = vaildTime;
    }
}
