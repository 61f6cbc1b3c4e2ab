package com.selredex.activity.data;

/**
 * A filter choice: the shown key, its value and the filter type it belongs to.
 */
public class GoodsScreenData {
    private String key;
    private String val;
    private int type;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
