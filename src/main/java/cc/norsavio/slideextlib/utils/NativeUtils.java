/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, carrying the ciphertext as Base64 text.
 * The caller's string is the key, and the IV is derived from that same string by a method found
 * through reflection. Both directions return an empty string on any failure instead of throwing.
 */
package cc.norsavio.slideextlib.utils;

import android.util.Base64;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NativeUtils {

    /**
     * 加密，AES/CBC/PKCS5Padding
     *
     * @param data 加密字符串
     * @return
     */
    public static String aesEncryptData(String key, String data) {
        try {
            // The key string's UTF-8 bytes are the raw AES key, so they must be 16, 24 or 32 bytes
            // long; otherwise init fails and an empty string is returned. The same holds for
            // decryption.
            SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(getAesIv(key));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivParameterSpec);
            byte[] bytes = cipher.doFinal(data.getBytes());
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            ;
        }
        return "";
    }

    /**
     * 解密，AES/CBC/PKCS5Padding
     *
     * @param key
     * @param data 加密字符串
     * @return
     */
    public static String aesDecryptData(String key, String data) {
        try {
            SecretKeySpec aesKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(getAesIv(key));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivParameterSpec);
            byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            ;
        }
        return "";
    }

    /**
     * 根据当前KEY获取IV
     *
     * @param key
     * @return
     */
    public static byte[] getAesIv(String key) {
        try {
            // Looks up a static getAesIv(String) on another class at runtime. If the class or
            // method is absent or the call throws, null is returned, and the cipher methods then
            // fail into their empty-string result.
            Class<?> INDEX_CLASS = Class.forName("cc.norsavio.oslib.utils.NativeUtils");
            Method INDEX_METHOD = INDEX_CLASS.getDeclaredMethod("getAesIv", String.class);
            return (byte[]) INDEX_METHOD.invoke(null, key);
        } catch (Exception e) {
            ;
        }
        return null;
    }
}
