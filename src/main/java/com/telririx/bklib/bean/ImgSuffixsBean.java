/*
 * Holds thirteen read-only strings in three groups: six plain variants (small, list, full, cover,
 * bigCover, share), the same six prefixed ali, and a single mpShare. No setters exist, so each
 * value is set only by reflection or deserialization and is null when absent.
 */
package com.telririx.bklib.bean;

public class ImgSuffixsBean {
    private String small;
    private String list;
    private String full;
    private String cover;
    private String bigCover;
    private String share;
    private String aliSmall;
    private String aliList;
    private String aliFull;
    private String aliCover;
    private String aliBigCover;
    private String aliShare;
    /**
     * Has no plain or ali counterpart, unlike the other twelve fields.
     */
    private String mpShare;

    public String getSmall() {
        return small;
    }

    public String getList() {
        return list;
    }

    public String getFull() {
        return full;
    }

    public String getCover() {
        return cover;
    }

    public String getBigCover() {
        return bigCover;
    }

    public String getShare() {
        return share;
    }

    public String getAliSmall() {
        return aliSmall;
    }

    public String getAliList() {
        return aliList;
    }

    public String getAliFull() {
        return aliFull;
    }

    public String getAliCover() {
        return aliCover;
    }

    public String getAliBigCover() {
        return aliBigCover;
    }

    public String getAliShare() {
        return aliShare;
    }

    public String getMpShare() {
        return mpShare;
    }
}
