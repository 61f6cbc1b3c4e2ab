/*
 * Serializable order record. Most fields have setters, so an order can be built in code, while id,
 * createTime and updateTime stay read only.
 */
package cn.cytara.bean;

import java.io.Serializable;

public class GoodsOrderBean implements Serializable {
    private int id;
    private String no;
    private String title;
    private String cover;
    /**
     * price is a float, so decimal amounts such as 0.1 are held only approximately.
     */
    private float price;
    /**
     * sellerId and goodsId are ints that stay 0 when never set.
     */
    private int sellerId;
    /**
     * type and status are bare ints; this class defines no named values for them.
     */
    private int type;
    private int goodsId;
    /**
     * payWay is kept as free text.
     */
    private String payWay;
    /**
     * createTime and updateTime have getters only, so an order built in code leaves both null.
     */
    private String createTime;
    private String updateTime;
    private int status;

    public int getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
