/*
 * Same shape as CategoryChildListsBean: a status code and a CategoryBean list, read only.
 */
package cn.cytara.bean;

import java.util.List;

public class CategoryListsBean {
    private int code;
    private List<CategoryBean> data;

    public int getCode() {
        return code;
    }

    public List<CategoryBean> getData() {
        return data;
    }
}
