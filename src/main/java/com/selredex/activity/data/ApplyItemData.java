/*
 * Holds one entry of an apply-tab section as plain values. Being Serializable lets it be passed as
 * a Serializable extra, and its fields are all int or String.
 */
package com.selredex.activity.data;

import java.io.Serializable;

/**
 * An apply entry: its type code, icon and name.
 */
public class ApplyItemData implements Serializable {
    private int type;
    private int iconRes;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
