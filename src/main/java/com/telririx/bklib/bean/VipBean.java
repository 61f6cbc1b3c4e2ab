/*
 * Serializable read-only record with int id, type and num, float price and origPrice, and a long
 * vaildTime; name is stored but has no getter.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class VipBean implements Serializable {
    private int id;
    private String name;
    private int type;
    private int num;
    private float price;
    private float origPrice;
    private long vaildTime;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public float getPrice() {
        return price;
    }

    public float getOrigPrice() {
        return origPrice;
    }

    public long getVaildTime() {
        return vaildTime;
    }
}
