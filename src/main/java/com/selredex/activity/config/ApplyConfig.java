/*
 * Holds int constants grouped, by its comments, into creation and format-conversion codes, plus
 * scan, course and AI entries; the values run from 1 to 15 and then 18.
 */
package com.selredex.activity.config;

//创作
public class ApplyConfig {
    public static final int DESIGNPPT = 1;
    public static final int DESIGNWORD = 2;
    public static final int DESIGNEXCEL = 3;

    //格式转换
    public static final int PPTTOPDF = 4;
    public static final int PPTTOPIC = 5;
    public static final int WORDTOPDF = 6;
    public static final int WORDTOPIC = 7;
    public static final int EXCELTOPDF = 8;
    public static final int EXCELTOPIC = 9;
    public static final int PDFTOPIC = 10;

    public static final int SCANPIC = 11;

    public static final int PPTCOURSE = 12;
    public static final int WORDCOURSE = 13;
    public static final int EXCELCOURSE = 14;
    public static final int PSCOURSE = 15;

    /**
     * Values 16 and 17 are not defined here, so the codes are not contiguous.
     */
    public static final int AIPPT = 18;
}
