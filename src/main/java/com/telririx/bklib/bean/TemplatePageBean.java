/*
 * Describes a template page by an int id, a string k, an int nodeNum and an int type, all
 * read-only.
 */
package com.telririx.bklib.bean;

public class TemplatePageBean {
    private int id;
    private String k;
    private int nodeNum;
    private int type;

    public int getId() {
        return id;
    }

    public String getK() {
        return k;
    }

    public int getNodeNum() {
        return nodeNum;
    }

    public int getType() {
        return type;
    }
}
