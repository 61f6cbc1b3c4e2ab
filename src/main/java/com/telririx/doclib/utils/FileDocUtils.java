package com.telririx.doclib.utils;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * utilslib's file helpers plus the document ones.
 */
public class FileDocUtils extends cc.norsavio.utilslib.utils.FileUtils {
    /**
     * Appended to a file name that is already taken.
     */
    public static final SimpleDateFormat dxformatter = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Deletes a file, or empties a folder (the folder itself stays).
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                    f.delete();
                }
            }
        } else {
            file.delete();
        }
    }

    /**
     * The kind of document a format is, as shown before "名称".
     */
    public static String getDocPrefix(String format) {
        String f = format == null ? "" : format.toLowerCase();
        if (f.startsWith("ppt")) {
            return "演示";
        } else if (f.startsWith("xls")) {
            return "表格";
        } else if (f.equals("pdf")) {
            return "PDF";
        }
        return "文档";
    }
}
