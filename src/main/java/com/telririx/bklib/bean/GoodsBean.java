/*
 * Serializable record of an int id, title and imgUrl, with no accessors.
 */
package com.telririx.bklib.bean;

import java.io.Serializable;

public class GoodsBean implements Serializable {
    private int id;
    private String title;
    private String imgUrl;
}
