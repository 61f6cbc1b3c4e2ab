/*
 * Holds one banner or album entry with ids, name, type, link and image URLs, price, two counts and
 * nested ProductBean items. It is Serializable, so it can be put whole into an Intent or Bundle;
 * imgUrl is the only field with a setter, so callers can replace the image address after loading.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;
import java.util.List;

public class BannerItemBean implements Serializable {
    private int id;
    private int keyId;
    private String name;
    private int type;
    private String url;
    private String imgUrl;
    private float price;
    private int broNum;
    private int colNum;
    private List<ProductBean> data;

    public int getId() {
        return id;
    }

    public int getKeyId() {
        return keyId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public int getBroNum() {
        return broNum;
    }

    public int getColNum() {
        return colNum;
    }

    public List<ProductBean> getData() {
        return data;
    }
}
