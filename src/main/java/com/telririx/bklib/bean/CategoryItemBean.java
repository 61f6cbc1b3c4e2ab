/*
 * Holds one category: id, name, icon URL and icon background colour string; Serializable, so it
 * can be put whole into an Intent or Bundle.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class CategoryItemBean implements Serializable {
    private int id;
    private String name;
    private String iconUrl;
    private String iconBgColor;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconBgColor() {
        return iconBgColor;
    }
}
