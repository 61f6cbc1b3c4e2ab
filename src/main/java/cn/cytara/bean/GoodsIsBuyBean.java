/*
 * Status code plus data as a single String rather than a nested object.
 */
package cn.cytara.bean;

public class GoodsIsBuyBean {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
