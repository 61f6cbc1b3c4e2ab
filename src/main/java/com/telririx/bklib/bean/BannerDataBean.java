/*
 * Holds one titled group of banner items: its type, title, total count and the items as
 * BannerItemBean entries, all read-only here.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class BannerDataBean {
    private int type;
    private String title;
    private int total;
    private List<BannerItemBean> data;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public List<BannerItemBean> getData() {
        return data;
    }
}
