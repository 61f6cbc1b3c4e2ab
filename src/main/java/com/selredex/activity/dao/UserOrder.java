/*
 * Stores one greenDAO row per order. It pairs the local key id with the order's own numeric
 * orderId and its number no. keyId, type and status are plain ints whose meaning is kept by the
 * callers.
 */
package com.selredex.activity.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * An order created on this device, found by its number; status 1 means paid.
 */
@Entity
public class UserOrder {

    /**
     * id is the local database key, separate from orderId. id is a boxed Long that may be null
     * before insert, while orderId is a primitive int that reads 0 when not set.
     */
    @Id
    private Long id;
    private int orderId;
    /**
     * no is a String and stays null on an object built with the no-arg constructor.
     */
    private String no;
    private int keyId;
    private int type;
    private int status;
    private long createTime;
    private long updateTime;

    /**
     * orderId, keyId, type and status are all int, so swapped arguments compile without error;
     * keep this order matched to the fields.
     */
    public UserOrder(Long id, int orderId, String no, int keyId, int type, int status, long createTime,
            long updateTime) {
        this.id = id;
        this.orderId = orderId;
        this.no = no;
        this.keyId = keyId;
        this.type = type;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * Every int and time starts at 0, so status reads as unpaid until it is set to 1.
     */
    public UserOrder() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getOrderId() {
        return this.orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getNo() {
        return this.no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getKeyId() {
        return this.keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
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
