/*
 * Describes a user as a serializable graph: profile strings, a token, status fields, a list of
 * UserVipBean, and nested InfoBean and BindingBean. token, isQuit and vip have setters, so the
 * token can be refreshed, a quit flagged and the memberships replaced without building a new
 * object; every other field is fixed once filled.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable {
    private String unionid;
    private String nickname;
    private int type;
    private String token;
    private int status;
    private String createTime;
    /**
     * A long, unlike createTime, which is kept as a string.
     */
    private long expireTime;
    private boolean isQuit;
    private List<UserVipBean> vip;
    private InfoBean info;
    private BindingBean binding;

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isQuit() {
        return isQuit;
    }

    public void setQuit(boolean isQuit) {
        this.isQuit = isQuit;
    }

    public List<UserVipBean> getVip() {
        return vip;
    }

    /**
     * Stores the given list reference, so later changes to that list show through getVip.
     */
    public void setVip(List<UserVipBean> vip) {
        this.vip = vip;
    }

    public InfoBean getInfo() {
        return info;
    }

    public BindingBean getBinding() {
        return binding;
    }

    public static class InfoBean implements Serializable {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }

    public static class BindingBean implements Serializable {
        private String mobile;

        public String getMobile() {
            return mobile;
        }
    }
}
