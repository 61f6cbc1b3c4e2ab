/*
 * Int codes for three document categories, numbered 1 to 3 as the class header lists.
 */
package com.selredex.activity.config;

/**
 * PPT 1
 * DOC 2
 * xls 3
 */
public class CategoryConfig {
    public static final int PPTCATEGORY = 1;
    public static final int DOCCATEGORY = 2;
    public static final int XLSCATEGORY = 3;
}
