/*
 * Is built only through setters and read back only by JSON conversion of its fields, since it has
 * no getters.
 */
package com.selredex.activity.data;

/**
 * A VIP plan as the recharge page shows it (as JSON).
 */
public class VipItemData {
    private int id;
    private int type;
    private String vipName;
    /**
     * price and oldPrice are binary floats, so cent amounts are held approximately. Do not compare
     * them for exact equality.
     */
    private float price;
    private float oldPrice;
    private int useNum;
    private int vipType;
    private String tag;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setOldPrice(float oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
