/*
 * Holds a set of string URLs that are stored and returned unchanged, with no joining, encoding or
 * checks, so each reads as null until its setter is called.
 */
package com.telririx.bklib.bean;

public class LinkBean {
    /**
     * Each URL field is independent: setting one leaves the others untouched, and empty strings
     * are kept as given.
     */
    private String baseWxPayUrl;
    private String imgBaseUrl;
    /**
     * Paired with imgBaseUrl in the same way that norsavioBaseUrls is paired with baseUrls in
     * AppInfoBean.
     */
    private String imgNorsavioBaseUrl;
    private String helpUrl;
    private String vipDetailsUrl;
    private String productUrl;
    private String albumUrl;
    private String appassessUrl;
    private String shareUrl;

    public String getBaseWxPayUrl() {
        return baseWxPayUrl;
    }

    public void setBaseWxPayUrl(String baseWxPayUrl) {
        this.baseWxPayUrl = baseWxPayUrl;
    }

    /**
     * Returned exactly as set, so any trailing slash handling when appending a path is up to the
     * caller.
     */
    public String getImgBaseUrl() {
        return imgBaseUrl;
    }

    public void setImgBaseUrl(String imgBaseUrl) {
        this.imgBaseUrl = imgBaseUrl;
    }

    /**
     * Returns only the value set through setImgNorsavioBaseUrl and does not fall back to
     * imgBaseUrl when it is null.
     */
    public String getImgNorsavioBaseUrl() {
        return imgNorsavioBaseUrl;
    }

    public void setImgNorsavioBaseUrl(String imgNorsavioBaseUrl) {
        this.imgNorsavioBaseUrl = imgNorsavioBaseUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getVipDetailsUrl() {
        return vipDetailsUrl;
    }

    public void setVipDetailsUrl(String vipDetailsUrl) {
        this.vipDetailsUrl = vipDetailsUrl;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public void setAlbumUrl(String albumUrl) {
        this.albumUrl = albumUrl;
    }

    public String getAppassessUrl() {
        return appassessUrl;
    }

    public void setAppassessUrl(String appassessUrl) {
        this.appassessUrl = appassessUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
