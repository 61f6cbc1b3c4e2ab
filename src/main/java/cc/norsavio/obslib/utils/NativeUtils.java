package cc.norsavio.obslib.utils;

/**
 * 令牌解密，由 os-lib 完成
 */
public class NativeUtils {

    /**
     * 解密服务端下发的存储令牌，得到令牌 json
     */
    public static String aesDecrypt(String str) {
        return cc.norsavio.oslib.utils.NativeUtils.aesDecryptOBS(str);
    }
}
