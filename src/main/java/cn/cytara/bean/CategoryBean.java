/*
 * Serializable pair of id and name with setters, so it can be built in code as well as filled from
 * a reply.
 */
package cn.cytara.bean;

import java.io.Serializable;

public class CategoryBean implements Serializable {
    private int id;
    private String name;
    /**
     * Public and without accessors, so it is read and set directly; false until set.
     */
    public boolean choosebool;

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
}
