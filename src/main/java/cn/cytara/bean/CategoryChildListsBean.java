/*
 * Status code plus a CategoryBean list; the list stays null if never filled.
 */
package cn.cytara.bean;

import java.util.List;

public class CategoryChildListsBean {
    private int code;
    private List<CategoryBean> data;

    public int getCode() {
        return code;
    }

    public List<CategoryBean> getData() {
        return data;
    }
}
