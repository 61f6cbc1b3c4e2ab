package com.telririx.bklib.bean;

import java.io.Serializable;

public class ProductBean implements Serializable {
    private int id;
    private String title;
    private String imgUrl;
    private int broNum;
    private int colNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getBroNum() {
        return broNum;
    }

    public void setBroNum(int broNum) {
        this.broNum = broNum;
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }
}
