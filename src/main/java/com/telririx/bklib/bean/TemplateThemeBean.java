/*
 * Serializable theme record with an int id and a readable name.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class TemplateThemeBean implements Serializable {
    private int id;
    private String name;

    public String getName() {
        return name;
    }
}
