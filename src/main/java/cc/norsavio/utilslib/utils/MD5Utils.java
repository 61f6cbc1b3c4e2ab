/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters; a null string
 * throws at getBytes.
 */
package cc.norsavio.utilslib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * 字符串(UTF-8)的 MD5，32 位小写十六进制
     */
    public static String stringToMD5(String plainText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plainText.getBytes(StandardCharsets.UTF_8));
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a signed byte into 0..255, so -1 becomes 255 and prints as "ff";
                // %02x pads 10 to "0a".
                md5.append(String.format("%02x", b & 0xff));
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only wraps the checked exception.
            throw new RuntimeException(e);
        }
    }
}
