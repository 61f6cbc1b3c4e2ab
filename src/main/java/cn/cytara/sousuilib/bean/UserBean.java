/*
 * User record exposing token, nickname and mobile, with a write-only VIP value;
 * SharedUtils.getUserInfo rebuilds it from stored JSON through Gson.
 */
package cn.cytara.sousuilib.bean;

public class UserBean {
    private String accessToken;
    private String nickname;
    private String mobile;
    private Object uservip;

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setUservip(Object uservip) {
        this.uservip = uservip;
    }
}
