/*
 * Read-only holder whose private fields have no setters, so values arrive only by reflection, such
 * as JSON parsing. Any getter returns null when its field was absent, including the nested ticket
 * and follow objects, so a chained call like getTicket().getAndroid() needs a null check on the
 * outer object first.
 */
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
    /**
     * Boxed Boolean, so an absent value is null rather than false; unboxing it, as
     * SharedUtils.setPayWap's primitive parameter would, throws.
     */
    private Boolean payWap;

    public String getMerchant() {
        return merchant;
    }

    public String getMpName() {
        return mpName;
    }

    public String getName() {
        return name;
    }

    public String getProject() {
        return project;
    }

    public TicketBean getTicket() {
        return ticket;
    }

    public String getMpId() {
        return mpId;
    }

    public String getOpenlink() {
        return openlink;
    }

    public String getProductPath() {
        return productPath;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public FollowBean getFollow() {
        return follow;
    }

    public Boolean getPayWap() {
        return payWap;
    }

    /**
     * Nested holders; their string getters are null when the key is missing.
     */
    public static class TicketBean {
        private String android;

        public String getAndroid() {
            return android;
        }
    }

    public static class FollowBean {
        private String searchImgUrl;
        private String followImgUrl;

        public String getSearchImgUrl() {
            return searchImgUrl;
        }

        public String getFollowImgUrl() {
            return followImgUrl;
        }
    }
}
