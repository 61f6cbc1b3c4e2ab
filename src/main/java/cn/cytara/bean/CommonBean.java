/*
 * Generic code and msg reply, matching CodeBean and CollectBean field for field.
 */
package cn.cytara.bean;

public class CommonBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
