/*
 * String constants naming the platform, project, source and source suffix; ANDROID is the only
 * non-final field, so other code can reassign it.
 */
package com.selredex.activity.config;

public class CommonConfig {
    public static String ANDROID = "1";
    public static final String PROJECT = "com.selredex.activity.tunqu";
    /**
     * 来源
     */
    public static final String SOURCE = "PPT手机版";
    /**
     * 来源后缀
     */
    public static final String SOURCE_SUFFIX = "QQ";

    /**
     * 系统
     */
    public static final String SYS = "android";
}
