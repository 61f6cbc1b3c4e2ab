/*
 * Serializable pair of name and icoUrl strings with setters for both, so instances can be built in
 * code and not only filled reflectively.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class MenuBean implements Serializable {
    private String name;
    private String icoUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcoUrl() {
        return icoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
    }
}
