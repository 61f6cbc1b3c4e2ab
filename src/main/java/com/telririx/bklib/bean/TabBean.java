/*
 * Serializable tab descriptor with an int id, a name and an int type, all settable, so tabs can be
 * built in code as well as filled from data.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class TabBean implements Serializable {
    private int id;
    private String name;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
