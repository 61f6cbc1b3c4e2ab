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
    private long expireTime;
    private boolean isQuit;
    private List<UserVipBean> vip;
    private InfoBean info;
    private BindingBean binding;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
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

    public void setVip(List<UserVipBean> vip) {
        this.vip = vip;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public BindingBean getBinding() {
        return binding;
    }

    public void setBinding(BindingBean binding) {
        this.binding = binding;
    }

    public static class InfoBean implements Serializable {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    public static class BindingBean implements Serializable {
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
