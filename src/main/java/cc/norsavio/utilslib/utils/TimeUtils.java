/*
 * Integer division drops the milliseconds, so 1999 ms gives 1.
 */
package cc.norsavio.utilslib.utils;

public class TimeUtils {
    /**
     * 当前时间戳(秒)
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
