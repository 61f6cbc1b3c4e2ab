package com.selredex.activity.data;

import java.util.List;

/**
 * A section of the apply tab: a title over its entries.
 */
public class ApplyData {
    private String title;
    private List<ApplyItemData> applys;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ApplyItemData> getApplys() {
        return applys;
    }

    public void setApplys(List<ApplyItemData> applys) {
        this.applys = applys;
    }
}
