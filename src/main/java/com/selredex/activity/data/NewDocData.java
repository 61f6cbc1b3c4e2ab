package com.selredex.activity.data;

import com.telririx.bklib.bean.ProductBean;

import java.util.List;

/**
 * A row of the new-document list: type 2 a hot products row, type 5 two products; load marks a row already filled.
 */
public class NewDocData {
    private int type;
    private String title;
    private List<ProductBean> data;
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

    public List<ProductBean> getData() {
        return data;
    }

    public void setData(List<ProductBean> data) {
        this.data = data;
    }

    public boolean isLoad() {
        return load;
    }

    public void setLoad(boolean load) {
        this.load = load;
    }
}
