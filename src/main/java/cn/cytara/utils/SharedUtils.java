/*
 * Stores and reads three strings (appkey, token, phone) in one SharedPreferences file named
 * "userinfo"; each setter writes a single key and each getter reads it back, using a Context
 * passed on every call.
 */
package cn.cytara.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
    /**
     * Reassigned on every call before use, so it carries no state between methods and no call
     * depends on an earlier one.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * 设置appkey
     */
    public static void setAppkey(Context context, String appkey) {
        sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
        editor.putString("appkey", appkey);
        // commit() writes synchronously on the calling thread, so a getter called right after sees
        // the new value.
        editor.commit();
    }

    public static String getAppkey(Context context) {
        sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
        // Returns an empty string when the key was never set, as do the other two getters.
        return sharedPreferences.getString("appkey", "");
    }

    /**
     * 设置token
     */
    public static void setToken(Context context, String token) {
        sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
        editor.putString("token", token);
        editor.commit();
    }

    public static String getToken(Context context) {
        sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
        return sharedPreferences.getString("token", "");
    }

    /**
     * 设置手机号码
     */
    public static void setPhone(Context context, String phone) {
        sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
        editor.putString("phone", phone);
        editor.commit();
    }

    public static String getPhone(Context context) {
        sharedPreferences = context.getSharedPreferences("userinfo", Context.MODE_APPEND);
        return sharedPreferences.getString("phone", "");
    }
}
