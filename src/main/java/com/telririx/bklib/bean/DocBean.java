/*
 * Describes one document record as a mutable object: almost every field has a getter and a setter,
 * so callers can copy values into it and edit it locally. The seven numeric fields id, prev,
 * position, ver, tokens, folderId and outlineId are long, while type and templateId are int, and
 * both timestamps are kept as unparsed strings. description is the only field that can be read but
 * not set.
 */
package com.telririx.bklib.bean;

public class DocBean {
    /**
     * A long, matching CreateDocBean.DataBean.getId, so an id above 2147483647 fits without
     * truncation.
     */
    private long id;
    private String k;
    private String name;
    private int type;
    private String mkey;
    private long prev;
    /**
     * Same long type as DocDetailsBean.DataBean.getPosition, so that value can go to setPosition
     * directly.
     */
    private long position;
    private long ver;
    private long tokens;
    /**
     * Same long type as UpdateDocBean.DataBean.getFolderId.
     */
    private long folderId;
    private String createTime;
    private String updateTime;
    private String description;
    private int templateId;
    private long outlineId;
    /**
     * Stays false until setSync is called.
     */
    private boolean sync;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMkey() {
        return mkey;
    }

    public void setMkey(String mkey) {
        this.mkey = mkey;
    }

    public long getPrev() {
        return prev;
    }

    public void setPrev(long prev) {
        this.prev = prev;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getVer() {
        return ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public long getTokens() {
        return tokens;
    }

    public void setTokens(long tokens) {
        this.tokens = tokens;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDescription() {
        return description;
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

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
