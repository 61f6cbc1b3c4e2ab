package cn.cytara.bean;

public class QiniuUserTokenBean {
    private int code;
    private String uptoken;

    public int getCode() {
        return code;
    }

    public String getUptoken() {
        return uptoken;
    }
}
