/*
 * Groups three string values, one per named key, each stored and returned unchanged and null until
 * set.
 */
package com.telririx.bklib.bean;

public class IcpsBean {
    /**
     * No key is required, and any of the three may be null independently of the others.
     */
    private String baokun;
    private String telririx;
    private String kuiruan;

    public String getBaokun() {
        return baokun;
    }

    public void setBaokun(String baokun) {
        this.baokun = baokun;
    }

    public String getTelririx() {
        return telririx;
    }

    public void setTelririx(String telririx) {
        this.telririx = telririx;
    }

    public String getKuiruan() {
        return kuiruan;
    }

    public void setKuiruan(String kuiruan) {
        this.kuiruan = kuiruan;
    }
}
