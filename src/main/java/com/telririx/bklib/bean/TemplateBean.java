/*
 * Describes one template through scalar fields for id, title, image URL, price, counters and
 * status, a nested TemplateInfoBean, and three lists of page beans. Every accessor stores or
 * returns the reference as is. The lists are therefore shared with the caller, and each is null
 * when never set.
 */
package com.telririx.bklib.bean;

import java.util.List;

public class TemplateBean {
    private int id;
    private String title;
    private String imgUrl;
    /**
     * price is a float, so decimal amounts are held only approximately; for example, 0.1f is not
     * exactly 0.1.
     */
    private float price;
    private int broNum;
    private int colNum;
    private int useNum;
    private int editType;
    private int rec;
    /**
     * recTime is a long while rec is an int, and neither is checked against the other, so a record
     * may carry a recTime with rec at 0, or the reverse.
     */
    private long recTime;
    /**
     * status and editType are raw ints, and this class enforces no set of allowed values for them.
     */
    private int status;
    private int categoryItemId;
    private TemplateInfoBean info;
    private List<TemplateConnPageBean> conns;
    /**
     * pages and masters share the TemplatePageBean type but are separate lists. The bean does not
     * link or cross-check them, and it does not check conns against either one.
     */
    private List<TemplatePageBean> pages;
    private List<TemplatePageBean> masters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getBroNum() {
        return broNum;
    }

    public void setBroNum(int broNum) {
        this.broNum = broNum;
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public int getUseNum() {
        return useNum;
    }

    public void setUseNum(int useNum) {
        this.useNum = useNum;
    }

    public int getEditType() {
        return editType;
    }

    public void setEditType(int editType) {
        this.editType = editType;
    }

    public int getRec() {
        return rec;
    }

    public void setRec(int rec) {
        this.rec = rec;
    }

    public long getRecTime() {
        return recTime;
    }

    public void setRecTime(long recTime) {
        this.recTime = recTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCategoryItemId() {
        return categoryItemId;
    }

    public void setCategoryItemId(int categoryItemId) {
        this.categoryItemId = categoryItemId;
    }

    public TemplateInfoBean getInfo() {
        return info;
    }

    public void setInfo(TemplateInfoBean info) {
        this.info = info;
    }

    public List<TemplateConnPageBean> getConns() {
        return conns;
    }

    public void setConns(List<TemplateConnPageBean> conns) {
        this.conns = conns;
    }

    public List<TemplatePageBean> getPages() {
        return pages;
    }

    public void setPages(List<TemplatePageBean> pages) {
        this.pages = pages;
    }

    public List<TemplatePageBean> getMasters() {
        return masters;
    }

    public void setMasters(List<TemplatePageBean> masters) {
        this.masters = masters;
    }
}
