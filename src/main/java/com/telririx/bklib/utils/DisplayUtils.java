package com.telririx.bklib.utils;

/**
 * The same display helpers as utilslib's (dp2px).
 */
public class DisplayUtils extends cc.norsavio.utilslib.utils.DisplayUtils {
}
