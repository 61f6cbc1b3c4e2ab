package com.telririx.bklib.bean;

public class CustomerBean {
    private String customerUrl;
    private String cmsgUrl;
    private String customerlogoUrl;
    private String wxCorpId;
    private String wxCustomerUrl;
    private String wxAccount;
    private String wxAccountQrcodeUrl;

    public String getCustomerUrl() {
        return customerUrl;
    }

    public void setCustomerUrl(String customerUrl) {
        this.customerUrl = customerUrl;
    }

    public String getCmsgUrl() {
        return cmsgUrl;
    }

    public void setCmsgUrl(String cmsgUrl) {
        this.cmsgUrl = cmsgUrl;
    }

    public String getCustomerlogoUrl() {
        return customerlogoUrl;
    }

    public void setCustomerlogoUrl(String customerlogoUrl) {
        this.customerlogoUrl = customerlogoUrl;
    }

    public String getWxCorpId() {
        return wxCorpId;
    }

    public void setWxCorpId(String wxCorpId) {
        this.wxCorpId = wxCorpId;
    }

    public String getWxCustomerUrl() {
        return wxCustomerUrl;
    }

    public void setWxCustomerUrl(String wxCustomerUrl) {
        this.wxCustomerUrl = wxCustomerUrl;
    }

    public String getWxAccount() {
        return wxAccount;
    }

    public void setWxAccount(String wxAccount) {
        this.wxAccount = wxAccount;
    }

    public String getWxAccountQrcodeUrl() {
        return wxAccountQrcodeUrl;
    }

    public void setWxAccountQrcodeUrl(String wxAccountQrcodeUrl) {
        this.wxAccountQrcodeUrl = wxAccountQrcodeUrl;
    }
}
