package cc.norsavio.utilslib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class KeyUtils {
    /**
     * Length of every key. A document key is also its AES key (slideextlib NativeUtils uses the
     * key's bytes), so it must be 16, 24 or 32 bytes; keys are ASCII, one byte a character.
     */
    private static final int KEY_LENGTH = 32;

    /**
     * 生成唯一 KEY：前缀 + 毫秒时间 + 随机十六进制字符，共 32 位，例如 SLIDE1716000000000A1B2C3D4E5F607
     */
    public static String getKey(String prefix) {
        StringBuilder key = new StringBuilder(prefix).append(System.currentTimeMillis());
        while (key.length() < KEY_LENGTH) {
            key.append(UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
        }
        return key.substring(0, KEY_LENGTH);
    }

    /**
     * 生成唯一文件名：KEY + 后缀，例如 getFileName("SLIDE", ".WEBP")
     */
    public static String getFileName(String prefix, String suffix) {
        return getKey(prefix) + suffix;
    }

    /**
     * 生成显示用的文件名：前缀 + 当前时间(年月日时分秒)，例如 演示20240518093005
     */
    public static String getFileSFName(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }
}
