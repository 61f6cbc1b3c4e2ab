/*
 * Both methods adjust java.net's form encoding and fall back to returning the input unchanged when
 * the call throws.
 */
package com.telririx.bklib.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL component encoding as JavaScript's encodeURIComponent/decodeURIComponent do it.
 */
public class EncodingUtils {
    public static String encodeURIComponent(String s) {
        try {
            // URLEncoder writes form encoding, so spaces and five marks are put back: "a b!"
            // becomes "a+b%21", then "a%20b!".
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (Exception e) {
            return s;
        }
    }

    public static String decodeURIComponent(String s) {
        try {
            // A literal + is escaped first so it decodes to + instead of a space.
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
