/*
 * Uses one class for every kind of home-tab row. Only the fields that the row's type needs are
 * filled, and the rest stay null.
 */
package com.selredex.activity.data;

import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.ProductBean;

import java.util.List;

/**
 * A row of a home tab: type 1 themes, 4 an album, 5 two products; load marks a row already filled.
 */
public class TabItemData {
    /**
     * type selects the row kind: 1 uses themes, 4 uses album, and 5 uses products. It stays 0
     * until set.
     */
    private int type;
    private String title;
    private BannerItemBean album;
    private List<ProductBean> products;
    private List<BannerItemBean> themes;
    /**
     * load is false on a new row, so a row counts as unfilled until setLoad(true) is called.
     */
    private boolean load;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BannerItemBean getAlbum() {
        return album;
    }

    public void setAlbum(BannerItemBean album) {
        this.album = album;
    }

    public List<ProductBean> getProducts() {
        return products;
    }

    public void setProducts(List<ProductBean> products) {
        this.products = products;
    }

    public List<BannerItemBean> getThemes() {
        return themes;
    }

    public void setThemes(List<BannerItemBean> themes) {
        this.themes = themes;
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }
}
