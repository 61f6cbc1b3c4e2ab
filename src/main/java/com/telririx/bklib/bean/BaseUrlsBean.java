/*
 * Holds one base address string, read through getKuiruan and never set here.
 */
package com.telririx.bklib.bean;

public class BaseUrlsBean {
    private String kuiruan;

    public String getKuiruan() {
        return kuiruan;
    }
}
