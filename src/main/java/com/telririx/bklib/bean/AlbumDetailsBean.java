/*
 * Holds one album reply: a state code and the album's data as a BannerItemBean.
 */
package com.telririx.bklib.bean;

public class AlbumDetailsBean {
    private int stateCode;
    private String msg;
    private BannerItemBean data;

    public int getStateCode() {
        return stateCode;
    }

    public BannerItemBean getData() {
        return data;
    }
}
