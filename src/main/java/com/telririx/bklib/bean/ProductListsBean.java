/*
 * Wraps a list of ProductBean with a stateCode, the same fields as UserListsBean.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class ProductListsBean {
    private int stateCode;
    private String msg;
    private List<ProductBean> data;

    public int getStateCode() {
        return stateCode;
    }

    public List<ProductBean> getData() {
        return data;
    }
}
