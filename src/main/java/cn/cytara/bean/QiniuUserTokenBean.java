/*
 * Reply that exposes only its uptoken string through a getter.
 */
package cn.cytara.bean;

public class QiniuUserTokenBean {
    private int code;
    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }
}
