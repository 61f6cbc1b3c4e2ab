/*
 * Serializable titled group of ProductBean; the list getter returns the stored reference, not a
 * copy.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;
import java.util.List;

public class ProductDataBean implements Serializable {
    private String title;
    private List<ProductBean> data;

    public String getTitle() {
        return title;
    }

    public List<ProductBean> getData() {
        return data;
    }
}
