/*
 * One class serves every row of the list. Fields that a given type does not use stay null, and
 * type stays 0 until it is set.
 */
package com.selredex.activity.data;

import com.telririx.bklib.bean.ProductBean;

/**
 * A row of the product details list: its type, title and product.
 */
public class ProductDetailsData {
    private int type;
    private String title;
    private ProductBean product;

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

    public ProductBean getProduct() {
        return product;
    }

    public void setProduct(ProductBean product) {
        this.product = product;
    }
}
