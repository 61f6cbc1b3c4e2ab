/*
 * Holds one record of document data: ids, several int counters, a description and an update time,
 * all stored and returned as given with no checks or derived values.
 */
package com.telririx.bklib.bean;

public class DocInfoBean {
    /**
     * id, outlineId and docId are long while templateId is int, so a template id above 2147483647
     * cannot be held here even though the other ids can.
     */
    private long id;
    /**
     * The counters are plain ints with no lower bound: a negative or overflowed value is stored as
     * is, and an unset one reads as 0.
     */
    private int broNum;
    private int colNum;
    private int shareNum;
    private int see;
    private String description;
    private int templateId;
    private long outlineId;
    private long docId;
    /**
     * Kept as text; nothing here parses or orders it.
     */
    private String updateTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getSee() {
        return see;
    }

    public void setSee(int see) {
        this.see = see;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public long getOutlineId() {
        return outlineId;
    }

    public void setOutlineId(long outlineId) {
        this.outlineId = outlineId;
    }

    public long getDocId() {
        return docId;
    }

    public void setDocId(long docId) {
        this.docId = docId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
