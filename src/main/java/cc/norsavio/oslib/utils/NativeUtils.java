package cc.norsavio.oslib.utils;

/**
 * os-lib 本地方法
 */
public class NativeUtils {
    static {
        // Runs once when the class is first used; if the library cannot be loaded, no native
        // method in this class can be called.
        System.loadLibrary("os-lib");
    }

    public static native String aesDecryptOBS(String OjbStr);

    /**
     * 加密
     * @param OjbStr 目标资源字符串
     * @param key key
     * @param iv iv
     */
    public static native String aesEncrypt(String OjbStr, String key, String iv);
    /**
     * 解密
     * @param OjbStr 目标资源字符串
     * @param key key
     * @param iv iv
     */
    public static native String aesDecrypt(String OjbStr, String key, String iv);

    public static native String getSafeConfigState(String deviceId);

    public static native String getForwardConfigState(String deviceId);

    public static native String getObjConfigState(String deviceId);


    public static native byte[] getAesObsKey();

    public static native byte[] getAesIv(String Base64Key);

    public static native byte[] getAesObsIv();
}
