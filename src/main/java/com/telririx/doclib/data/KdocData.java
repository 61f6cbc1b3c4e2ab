/*
 * Serializable holder for one local document record; every field has a plain getter and setter
 * with no checks, so any value, null included, is stored exactly as given.
 */
package com.telririx.doclib.data;

import java.io.Serializable;

/**
 * A local document: its stored id, name, format and folder. isName marks that the name is set;
 * saveStatus that the file is saved.
 */
public class KdocData implements Serializable {
    private Long id;
    private String name;
    private boolean isName;
    private String format;
    private String basePath;
    private boolean saveStatus;
    private String link_url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This overload is chosen by a boolean argument and sets only the isName flag, leaving name
     * untouched, so setName(true) and setName("x") change different fields.
     */
    public void setName(boolean isName) {
        this.isName = isName;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public boolean isSaveStatus() {
        return saveStatus;
    }

    public void setSaveStatus(boolean saveStatus) {
        this.saveStatus = saveStatus;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
