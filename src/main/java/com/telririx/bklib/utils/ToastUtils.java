package com.telririx.bklib.utils;

/**
 * The same toast helper as utilslib's.
 */
public class ToastUtils extends cc.norsavio.utilslib.utils.ToastUtils {
}
