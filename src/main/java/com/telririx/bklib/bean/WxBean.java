package com.telririx.bklib.bean;

public class WxBean {
    private String merchant;
    private String mpName;
    private String name;
    private String project;
    private TicketBean ticket;
    private String mpId;
    private String openlink;
    private String productPath;
    private String albumPath;
    private FollowBean follow;
    private Boolean payWap;

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getMpName() {
        return mpName;
    }

    public void setMpName(String mpName) {
        this.mpName = mpName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public TicketBean getTicket() {
        return ticket;
    }

    public void setTicket(TicketBean ticket) {
        this.ticket = ticket;
    }

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public String getOpenlink() {
        return openlink;
    }

    public void setOpenlink(String openlink) {
        this.openlink = openlink;
    }

    public String getProductPath() {
        return productPath;
    }

    public void setProductPath(String productPath) {
        this.productPath = productPath;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public FollowBean getFollow() {
        return follow;
    }

    public void setFollow(FollowBean follow) {
        this.follow = follow;
    }

    public Boolean getPayWap() {
        return payWap;
    }

    public void setPayWap(Boolean payWap) {
        this.payWap = payWap;
    }

    public static class TicketBean {
        private String android;

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }
    }

    public static class FollowBean {
        private String searchImgUrl;
        private String followImgUrl;

        public String getSearchImgUrl() {
            return searchImgUrl;
        }

        public void setSearchImgUrl(String searchImgUrl) {
            this.searchImgUrl = searchImgUrl;
        }

        public String getFollowImgUrl() {
            return followImgUrl;
        }

        public void setFollowImgUrl(String followImgUrl) {
            this.followImgUrl = followImgUrl;
        }
    }
}
