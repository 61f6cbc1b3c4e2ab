/*
 * Gathers everything the select page shows into three lists. Each list is null until its setter is
 * called, so callers reading a list must allow for null as well as empty. The lists are held by
 * reference, not copied.
 */
package com.selredex.activity.data;

import com.telririx.bklib.bean.BannerItemBean;
import com.telririx.bklib.bean.MenuBean;

import java.util.List;

/**
 * The select page: banners, menus and the rows below them.
 */
public class SelectData {
    private List<BannerItemBean> bannerItem;
    private List<SelectItemData> listItems;
    private List<MenuBean> menus;

    public List<BannerItemBean> getBannerItem() {
        return bannerItem;
    }

    public void setBannerItem(List<BannerItemBean> bannerItem) {
        this.bannerItem = bannerItem;
    }

    public List<SelectItemData> getListItems() {
        return listItems;
    }

    public void setListItems(List<SelectItemData> listItems) {
        this.listItems = listItems;
    }

    public List<MenuBean> getMenus() {
        return menus;
    }

    public void setMenus(List<MenuBean> menus) {
        this.menus = menus;
    }
}
