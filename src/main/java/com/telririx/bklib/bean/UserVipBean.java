/*
 * Serializable read-only record of int vipId, type and record plus a long endTime, held in the
 * lists of both UserBean and OrderQueryBean.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class UserVipBean implements Serializable {
    private int vipId;
    private int type;
    private long endTime;
    private int record;

    public int getVipId() {
        return vipId;
    }

    public int getType() {
        return type;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getRecord() {
        return record;
    }
}
