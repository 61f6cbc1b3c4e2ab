/*
 * Holds one merchant string, read through getMerchant and never set here.
 */
package com.telririx.bklib.bean;

public class AliBean {
    private String merchant;

    public String getMerchant() {
        return merchant;
    }
}
