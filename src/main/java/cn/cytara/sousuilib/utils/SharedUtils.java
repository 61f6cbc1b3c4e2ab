/*
 * Static getters and setters over one private preferences file, each value under a fixed string
 * key; a getter and its setter must name the same key, or reads fall back to the default. Booleans
 * default to false, strings to "" except the user JSON (null), and the size to 0. Every write uses
 * commit, so it is on disk when the setter returns. The server address is not stored here but read
 * from bklib.
 */
package cn.cytara.sousuilib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.cytara.sousuilib.bean.UserBean;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;

/**
 * The sousuilib settings, kept in the "sousuilib" preferences file: privacy consent, the app key
 * and addresses from the start reply, the stored user (JSON) and the editor app to open files
 * with. getBaseUrl is the server setting both cytara APIs are sent to.
 */
public class SharedUtils {

    /**
     * Looked up on each call; the platform caches the instance per name, so repeated calls share
     * one in-memory map.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("sousuilib", Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the disk write ends; its
        // success flag is ignored.
        sp(context).edit().putString(key, value).commit();
    }

    /** The one server setting (bklib's SharedUtils.getBaseUrl), ending in "/". */
    public static String getBaseUrl(Context context) {
        // Delegates to bklib's settings, so changing the server there changes it for this library
        // too.
        return com.telririx.bklib.utils.SharedUtils.getBaseUrl(context);
    }

    public static boolean getPrivacy(Context context) {
        // False until setPrivacy(true) is called, so a fresh install must show the notice first.
        return sp(context).getBoolean("privacy", false);
    }

    public static void setPrivacy(Context context, boolean privacy) {
        sp(context).edit().putBoolean("privacy", privacy).commit();
    }

    /** The stored user, or null when none is stored. */
    public static UserBean getUserInfo(Context context) {
        // A missing key yields null, which isEmpty also treats as no user.
        String json = sp(context).getString("userInfo", null);
        // A new Gson per call; malformed JSON makes fromJson throw JsonSyntaxException instead of
        // returning null.
        return StringUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserBean.class);
    }

    /** Stores the user as JSON; null removes it. */
    public static void setUserInfo(Context context, String json) {
        // The JSON is not checked here; a bad string only fails later in getUserInfo.
        putString(context, "userInfo", json);
    }

    public static boolean getCloud(Context context) {
        return sp(context).getBoolean("cloud", false);
    }

    public static void setCloud(Context context, boolean cloud) {
        sp(context).edit().putBoolean("cloud", cloud).commit();
    }

    /** The largest file (bytes) the editor app is offered for; 0 when unset. */
    public static long getOpenMaxSize(Context context) {
        return sp(context).getLong("openMaxSize", 0);
    }

    public static void setOpenMaxSize(Context context, long size) {
        sp(context).edit().putLong("openMaxSize", size).commit();
    }

    public static String getKey(Context context) {
        // Returns "" rather than null when unset, so callers test with isEmpty, not a null check.
        return sp(context).getString("key", "");
    }

    public static void setKey(Context context, String key) {
        putString(context, "key", key);
    }

    public static void setMasterSuffix(Context context, String masterSuffix) {
        putString(context, "masterSuffix", masterSuffix);
    }

    public static void setListZcoolSuffix(Context context, String listZcoolSuffix) {
        putString(context, "listZcoolSuffix", listZcoolSuffix);
    }

    public static void setBaseImagesUrl(Context context, String baseImagesUrl) {
        putString(context, "baseImagesUrl", baseImagesUrl);
    }

    public static void setListBannerSuffix(Context context, String listBannerSuffix) {
        putString(context, "listBannerSuffix", listBannerSuffix);
    }

    public static void setListSuffix(Context context, String listSuffix) {
        putString(context, "listSuffix", listSuffix);
    }

    public static void setDetailsSuffix(Context context, String detailsSuffix) {
        putString(context, "detailsSuffix", detailsSuffix);
    }

    public static void setDetailsZcoolSuffix(Context context, String detailsZcoolSuffix) {
        putString(context, "detailsZcoolSuffix", detailsZcoolSuffix);
    }

    public static String getShareBaseUrl(Context context) {
        return sp(context).getString("shareBaseUrl", "");
    }

    public static void setShareBaseUrl(Context context, String shareBaseUrl) {
        putString(context, "shareBaseUrl", shareBaseUrl);
    }

    public static void setGoodsShareUrl(Context context, String goodsShareUrl) {
        putString(context, "goodsShareUrl", goodsShareUrl);
    }

    public static void setAlbumShareUrl(Context context, String albumShareUrl) {
        putString(context, "albumShareUrl", albumShareUrl);
    }

    public static String getOpenAppLogoUrl(Context context) {
        return sp(context).getString("openAppLogoUrl", "");
    }

    public static void setOpenAppLogoUrl(Context context, String openAppLogoUrl) {
        putString(context, "openAppLogoUrl", openAppLogoUrl);
    }

    public static String getOpenAppName(Context context) {
        return sp(context).getString("openAppName", "");
    }

    public static void setOpenAppName(Context context, String openAppName) {
        putString(context, "openAppName", openAppName);
    }

    /**
     * OpenUtils.openEdit targets this exact class when non-empty, else only the package from
     * getOpenPackageName.
     */
    public static String getOpenClassName(Context context) {
        return sp(context).getString("openClassName", "");
    }

    public static void setOpenClassName(Context context, String openClassName) {
        putString(context, "openClassName", openClassName);
    }

    /**
     * Also the target package for OpenUtils.openEdit; both open* values must be stored together
     * for it to reach the right app.
     */
    public static String getOpenPackageName(Context context) {
        return sp(context).getString("openPackageName", "");
    }

    public static void setOpenPackageName(Context context, String openPackageName) {
        putString(context, "openPackageName", openPackageName);
    }
}
