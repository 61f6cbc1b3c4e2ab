/*
 * Shared int codes for item kinds, such as those passed to onItemClick, together with list sizing
 * values (width, height, spacing, column scale) and one mutable height field.
 */
package com.selredex.activity.config;

public class SelectCofig {
    public static final int vipMargin = 46;
    public static final int THEME = 1;
    public static final int MUTIPRODUCT = 2;
    /**
     * Shares value 2 with MUTIPRODUCT, so comparisons on the code alone cannot tell these two
     * apart.
     */
    public static final int MENUSEARCH = 2;
    public static final int MENU_TYPE = 7;
    public static final int BANNER_TYPE = 6;

    public static final int PRODUCT = 5;
    public static final int ALBUMPRODUCT = 4;
    public static final int COURSE = 8;

    public static final int ALBUM = 3;
    //适用产品
    public static final int APPLY = 9;
    public static final int CATEGORY = 10;
    //获取文档列表
    public static final int DOC = 11;
    public static final int TEMPLATE = 12;

    //初始化type
    public static final int INITTYPE = 10000;

    public static final int LISTW = 450;
    public static final int LISTH = 540;
    public static final float LISTSPACE = 12.6f;
    public static final float COLSCALE = 2.38f;
    /**
     * Mutable static that starts at 0 until some code assigns it.
     */
    public static int tarHeight;
}
