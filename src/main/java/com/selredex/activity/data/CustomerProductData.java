/*
 * Is filled only through setters and has no getters. Its values leave the object only through
 * serialization that reads fields directly, such as JSON conversion.
 */
package com.selredex.activity.data;

import java.io.Serializable;

/**
 * The card sent to customer service (as JSON): what the user asks about and its link.
 */
public class CustomerProductData implements Serializable {
    /**
     * sendByUser is an int flag rather than a boolean, so the JSON carries a number. It stays 0
     * unless set.
     */
    private int sendByUser;
    private String actionText;
    /**
     * The colour is kept as a String and passed through unchecked, in whatever format the caller
     * gives.
     */
    private String actionTextColor;
    private String title;
    private String desc;
    private String picture;
    private String note;
    private String url;

    public void setSendByUser(int sendByUser) {
        this.sendByUser = sendByUser;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
