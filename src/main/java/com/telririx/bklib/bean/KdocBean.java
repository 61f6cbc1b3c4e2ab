/*
 * Holds one configuration group of string URIs, an app id, a nested KdocTemplateBean, two string
 * lists and a page limit, all as plain settable fields. The getters hand back the stored
 * references, so the two lists are shared with whoever set them and can be changed from outside.
 * Nothing here builds, joins or checks the URIs.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class KdocBean {
    private String name;
    private String redirectUri;
    private String testingLoginUrl;
    private String appid;
    private KdocTemplateBean template;
    /**
     * intercepts and adopts are separate lists with no check that they are disjoint or non-null,
     * so the same entry may appear in both.
     */
    private List<String> intercepts;
    private List<String> adopts;
    private String backUri;
    private String reportUri;
    private String meetingUri;
    private String loginUri;
    private String linkUri;
    /**
     * maxPage is a plain int with no bounds: it reads as 0 when unset, and negative values are
     * kept.
     */
    private int maxPage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getTestingLoginUrl() {
        return testingLoginUrl;
    }

    public void setTestingLoginUrl(String testingLoginUrl) {
        this.testingLoginUrl = testingLoginUrl;
    }

    public KdocTemplateBean getTemplate() {
        return template;
    }

    public void setTemplate(KdocTemplateBean template) {
        this.template = template;
    }

    /**
     * Returns the list itself rather than a copy, or null if setIntercepts was never called.
     */
    public List<String> getIntercepts() {
        return intercepts;
    }

    public void setIntercepts(List<String> intercepts) {
        this.intercepts = intercepts;
    }

    public List<String> getAdopts() {
        return adopts;
    }

    public void setAdopts(List<String> adopts) {
        this.adopts = adopts;
    }

    public String getBackUri() {
        return backUri;
    }

    public void setBackUri(String backUri) {
        this.backUri = backUri;
    }

    public String getReportUri() {
        return reportUri;
    }

    public void setReportUri(String reportUri) {
        this.reportUri = reportUri;
    }

    public String getMeetingUri() {
        return meetingUri;
    }

    public void setMeetingUri(String meetingUri) {
        this.meetingUri = meetingUri;
    }

    public String getLoginUri() {
        return loginUri;
    }

    public void setLoginUri(String loginUri) {
        this.loginUri = loginUri;
    }

    public String getLinkUri() {
        return linkUri;
    }

    public void setLinkUri(String linkUri) {
        this.linkUri = linkUri;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }
}
