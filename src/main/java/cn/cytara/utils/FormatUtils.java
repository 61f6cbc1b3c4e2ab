/*
 * Maps file names to icon resources and type checks by their extension in any letter case, and
 * turns a file's length into a KB or MB string. Each extension test takes the last index of the
 * extension in the lower-cased name and accepts it only when that index equals the name's length
 * minus the extension's length, meaning the name ends with it. The shared number format prints
 * sizes with three decimals.
 */
package cn.cytara.utils;

import com.selredex.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class FormatUtils {
    /**
     * 格式化时间
     */
    public static DateFormat dateformat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Always prints three decimals with at least one integer digit, e.g. 1.5 prints as 1.500 and
     * 0.25 as 0.250.
     */
    private static DecimalFormat df = new DecimalFormat("##0.000");

    /**
     * 根据文件后缀显示对应的格式图片
     */
    public static int getFileFormatRes(String name) {
        // The unknown icon stays unless a group below matches, and the first matching group wins.
        // A null name throws NullPointerException at toLowerCase.
        int fileImg = R.mipmap.icon_unknown;
        // && binds tighter than ||, so each pair forms one extension test. For report.pptx (length
        // 11), .pptx sits at 6, which equals 11-5, so it matches. .ppt is also found at 6, but
        // 11-4 is 7, so it does not count.
        if ((name.toLowerCase().lastIndexOf(".pptx") > -1)
                && (name.toLowerCase().lastIndexOf(".pptx") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".ppt") > -1)
                && (name.toLowerCase().lastIndexOf(".ppt") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".pptm") > -1)
                && (name.toLowerCase().lastIndexOf(".pptm") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".potx") > -1)
                && (name.toLowerCase().lastIndexOf(".potx") == name.length() - 5)) {
            fileImg = R.mipmap.icon_ppt;
        } else if ((name.toLowerCase().lastIndexOf(".docx") > -1)
                && (name.toLowerCase().lastIndexOf(".docx") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".doc") > -1)
                && (name.toLowerCase().lastIndexOf(".doc") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".docm") > -1)
                && (name.toLowerCase().lastIndexOf(".docm") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".dotx") > -1)
                && (name.toLowerCase().lastIndexOf(".dotx") == name.length() - 5)) {
            fileImg = R.mipmap.icon_doc;
        } else if ((name.toLowerCase().lastIndexOf(".xlsx") > -1)
                && (name.toLowerCase().lastIndexOf(".xlsx") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".xls") > -1)
                && (name.toLowerCase().lastIndexOf(".xls") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".xlsm") > -1)
                && (name.toLowerCase().lastIndexOf(".xlsm") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".xltm") > -1)
                && (name.toLowerCase().lastIndexOf(".xltm") == name.length() - 5)) {
            fileImg = R.mipmap.icon_xls;
        } else if ((name.toLowerCase().lastIndexOf(".rar") > -1)
                && (name.toLowerCase().lastIndexOf(".rar") == name.length() - 4)) {
            fileImg = R.mipmap.icon_rar;
        } else if ((name.toLowerCase().lastIndexOf(".apk") > -1)
                && (name.toLowerCase().lastIndexOf(".apk") == name.length() - 4)) {
            // Names ending in .apk get the icon_exe image.
            fileImg = R.mipmap.icon_exe;
        } else if ((name.toLowerCase().lastIndexOf(".pdf") > -1)
                && (name.toLowerCase().lastIndexOf(".pdf") == name.length() - 4)) {
            fileImg = R.mipmap.icon_pdf;
        } else if ((name.toLowerCase().lastIndexOf(".txt") > -1)
                && (name.toLowerCase().lastIndexOf(".txt") == name.length() - 4)) {
            fileImg = R.mipmap.icon_text;
        } else if ((name.toLowerCase().lastIndexOf(".mp4") > -1)
                && (name.toLowerCase().lastIndexOf(".mp4") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".wav") > -1)
                && (name.toLowerCase().lastIndexOf(".wav") == name.length() - 4)) {
            // Both .mp4 and .wav endings map to the list_music_m4a icon.
            fileImg = R.mipmap.list_music_m4a;
        } else if ((name.toLowerCase().lastIndexOf(".zip") > -1)
                && (name.toLowerCase().lastIndexOf(".zip") == name.length() - 4)) {
            fileImg = R.mipmap.icon_zip;
        }
        return fileImg;
    }

    /**
     * 判断是不是图片类型
     */
    public static boolean isJPEG(String name) {

        // True for .png, .jpg, .bmp, .gif and .jpeg endings in any letter case. For example,
        // PHOTO.JPEG passes through the five-character test.
        return (name.toLowerCase().lastIndexOf(".png") > -1)
                && (name.toLowerCase().lastIndexOf(".png") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".jpg") > -1)
                && (name.toLowerCase().lastIndexOf(".jpg") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".bmp") > -1)
                && (name.toLowerCase().lastIndexOf(".bmp") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".gif") > -1)
                && (name.toLowerCase().lastIndexOf(".gif") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".jpeg") > -1)
                && (name.toLowerCase().lastIndexOf(".jpeg") == name.length() - 5);
    }

    /**
     * 取得文件大小
     *
     * @throws Exception
     */
    public static String getFileSizes(File f) throws Exception {
        // A missing file prints a message and keeps size 0, which formats as 0.000KB.
        long s = 0;
        if (f.exists()) {
            // Opening the stream throws, and the exception propagates to the caller, if the file
            // cannot be opened for reading. The size itself comes from File.length, and the stream
            // is closed in finally.
            FileInputStream fis = new FileInputStream(f);
            try {
                s = f.length();
            } finally {
                fis.close();
            }
        } else {
            System.out.println("文件不存在");
        }
        // Only sizes above 1048576 bytes format in MB. For example, 3145728 bytes gives 3.000MB,
        // while exactly 1048576 is not above 1 and gives 1024.000KB.
        if ((Double.valueOf(s)).doubleValue() / 1024 / 1024 > 1) {
            return df.format((Double.valueOf(s)).doubleValue() / 1024 / 1024)
                    + "MB";
        } else {
            return df.format((Double.valueOf(s)).doubleValue() / 1024) + "KB";
        }
    }

    /**
     * 判断是不是可编辑的类型
     */
    public static boolean isEdit(String name) {
        // True for the twelve endings that getFileFormatRes maps to icon_ppt, icon_doc and
        // icon_xls.
        return (name.toLowerCase().lastIndexOf(".pptx") > -1)
                && (name.toLowerCase().lastIndexOf(".pptx") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".ppt") > -1)
                && (name.toLowerCase().lastIndexOf(".ppt") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".pptm") > -1)
                && (name.toLowerCase().lastIndexOf(".pptm") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".potx") > -1)
                && (name.toLowerCase().lastIndexOf(".potx") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".docx") > -1)
                && (name.toLowerCase().lastIndexOf(".docx") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".doc") > -1)
                && (name.toLowerCase().lastIndexOf(".doc") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".docm") > -1)
                && (name.toLowerCase().lastIndexOf(".docm") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".dotx") > -1)
                && (name.toLowerCase().lastIndexOf(".dotx") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".xlsx") > -1)
                && (name.toLowerCase().lastIndexOf(".xlsx") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".xls") > -1)
                && (name.toLowerCase().lastIndexOf(".xls") == name.length() - 4)
                || (name.toLowerCase().lastIndexOf(".xlsm") > -1)
                && (name.toLowerCase().lastIndexOf(".xlsm") == name.length() - 5)
                || (name.toLowerCase().lastIndexOf(".xltm") > -1)
                && (name.toLowerCase().lastIndexOf(".xltm") == name.length() - 5);
    }
}
