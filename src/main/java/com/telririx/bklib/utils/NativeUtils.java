/*
 * Loads the bk-lib native library when the class initializes; each method's body lives in that
 * library.
 */
package com.telririx.bklib.utils;

public class NativeUtils {
    static {
        System.loadLibrary("bk-lib");
    }


    public static native String getDownAddr(String context);
    public static native String getState(String first,String second,String third);
    public static native String getNorsavioState(String first,String second);
}
