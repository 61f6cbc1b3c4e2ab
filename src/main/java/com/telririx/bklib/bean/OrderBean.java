/*
 * Describes one order as a serializable record: id, no, title, imgUrl, a float price, int status
 * and type, string timestamps and a CouponBean. Only imgUrl has a setter, so the rest stays as
 * filled.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
    private int id;
    private String no;
    private String title;
    private String imgUrl;
    /**
     * A float, so a price such as 0.1 is stored as about 0.100000001; format it before showing it.
     */
    private float price;
    private int status;
    private int type;
    private String createTime;
    private String updateTime;
    private CouponBean coupon;

    public int getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getTitle() {
        return title;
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

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public CouponBean getCoupon() {
        return coupon;
    }
}
