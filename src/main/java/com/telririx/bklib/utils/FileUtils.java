package com.telririx.bklib.utils;

/**
 * The file helpers of utilslib, with the folder makers under the names this library's callers use.
 */
public class FileUtils extends cc.norsavio.utilslib.utils.FileUtils {
    public static boolean makeDirs(String fileFullPath) {
        return makeFolder(fileFullPath);
    }

    public static boolean makeFolders(String fileFullPath) {
        return makeFolder(fileFullPath);
    }
}
