/*
 * Holds two base URLs, two style strings, a confidence number and a categories string, all stored
 * and returned as given.
 */
package com.telririx.bklib.bean;

public class ObsBean {
    private String baseUrl;
    private String serverBaseUrl;
    private String ossImgStyle;
    private String vioImgStyle;
    /**
     * confidence is a double with no range check: it reads as 0.0 when unset, and any value,
     * including a negative or NaN, is kept.
     */
    private double confidence;
    /**
     * categories is a single string, not a list, and this class does not split it.
     */
    private String categories;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getServerBaseUrl() {
        return serverBaseUrl;
    }

    public void setServerBaseUrl(String serverBaseUrl) {
        this.serverBaseUrl = serverBaseUrl;
    }

    public String getOssImgStyle() {
        return ossImgStyle;
    }

    public void setOssImgStyle(String ossImgStyle) {
        this.ossImgStyle = ossImgStyle;
    }

    public String getVioImgStyle() {
        return vioImgStyle;
    }

    public void setVioImgStyle(String vioImgStyle) {
        this.vioImgStyle = vioImgStyle;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }
}
