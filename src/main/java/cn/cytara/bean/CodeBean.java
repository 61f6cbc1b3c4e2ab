/*
 * Bare reply of a status code and a message, both read only.
 */
package cn.cytara.bean;

public class CodeBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
