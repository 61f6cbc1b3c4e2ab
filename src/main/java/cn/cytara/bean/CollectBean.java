/*
 * Status code and message pair, the same shape as CodeBean.
 */
package cn.cytara.bean;

public class CollectBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
