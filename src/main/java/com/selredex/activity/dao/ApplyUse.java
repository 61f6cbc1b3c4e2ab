package com.selredex.activity.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One use of an apply entry (its type); a later use gets a higher id.
 */
@Entity
public class ApplyUse {

    @Id
    private Long id;
    private int type;

    public ApplyUse(Long id, int type) {
        this.id = id;
        this.type = type;
    }

    public ApplyUse() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
