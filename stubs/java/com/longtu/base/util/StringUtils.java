// Stand-in for the private library com.longtu.base (util.StringUtils): not served by any registry.
package com.longtu.base.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
