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

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(float origPrice) {
        this.origPrice = origPrice;
    }

    public long getVaildTime() {
        return vaildTime;
    }

    public void setVaildTime(long vaildTime) {
        this.vaildTime = vaildTime;
    }
}
