package com.selredex.activity.data;

import com.telririx.bklib.bean.ProductBean;

import java.util.List;

/**
 * A products row of the select page: an optional title over its products.
 */
public class SelectItemProductData {
    private String title;
    private List<ProductBean> products;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ProductBean> getProducts() {
        return products;
    }

    public void setProducts(List<ProductBean> products) {
        this.products = products;
    }
}
