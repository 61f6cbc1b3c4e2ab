/*
 * Holds seven read-only strings: three general URLs and four fields prefixed wx. No setters exist,
 * so each field is filled only through reflection or deserialization and stays null otherwise.
 */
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

    public String getCmsgUrl() {
        return cmsgUrl;
    }

    public String getCustomerlogoUrl() {
        return customerlogoUrl;
    }

    public String getWxCorpId() {
        return wxCorpId;
    }

    public String getWxCustomerUrl() {
        return wxCustomerUrl;
    }

    public String getWxAccount() {
        return wxAccount;
    }

    public String getWxAccountQrcodeUrl() {
        return wxAccountQrcodeUrl;
    }
}
