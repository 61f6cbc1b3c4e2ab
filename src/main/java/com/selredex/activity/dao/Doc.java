/*
 * Holds one row of a greenDAO entity for a document stored on the device. The class only carries
 * values through its getters and setters. Any rule about paths, folders, status or orders is kept
 * by the code that fills and reads it, not here.
 */
package com.selredex.activity.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A local document: its file is the base path of pathId + name + "." + format. folderId is the
 * root or the recycle folder (SharedUtils); status 1 means the file is saved; orderId > 0 marks a
 * bought document. Times are in seconds.
 */
@Entity
public class Doc {

    /**
     * ID is a boxed Long, so a new Doc can leave it null. With greenDAO, a null key lets the
     * database assign one on insert.
     */
    @Id
    private Long ID;
    private String name;
    /**
     * format holds the extension without its dot, since the path puts the "." between name and
     * format.
     */
    private String format;
    private Long pathId;
    /**
     * pathId and folderId are boxed and may be null. status and the two times are primitives and
     * read 0 until set.
     */
    private Long folderId;
    private int status;
    /**
     * orderId may be null, so code applying the orderId > 0 rule must check for null before
     * unboxing.
     */
    private Long orderId;
    private long createTime;
    private long updateTime;

    /**
     * Sets every field in declaration order. Several parameters share a type (pathId, folderId and
     * orderId are all Long), so swapped arguments still compile; keep the order matched to the
     * fields.
     */
    public Doc(Long ID, String name, String format, Long pathId, Long folderId, int status, Long orderId,
            long createTime, long updateTime) {
        this.ID = ID;
        this.name = name;
        this.format = format;
        this.pathId = pathId;
        this.folderId = folderId;
        this.status = status;
        this.orderId = orderId;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Leaves ID, name, format, pathId, folderId and orderId null, and status, createTime and
     * updateTime at 0.
     */
    public Doc() {
    }

    public Long getID() {
        return this.ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormat() {
        return this.format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Long getPathId() {
        return this.pathId;
    }

    public void setPathId(Long pathId) {
        this.pathId = pathId;
    }

    public Long getFolderId() {
        return this.folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
