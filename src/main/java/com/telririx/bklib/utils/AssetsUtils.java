package com.telririx.bklib.utils;

/**
 * The same asset helpers as utilslib's.
 */
public class AssetsUtils extends cc.norsavio.utilslib.utils.AssetsUtils {
}
