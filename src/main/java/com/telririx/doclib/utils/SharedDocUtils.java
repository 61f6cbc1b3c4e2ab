/*
 * Stores the WPS document settings in one private SharedPreferences file, one key per setting.
 * Each setter writes its key with apply(), and the matching getter reads the same key, falling
 * back to "" for strings and 0 for the page count when nothing was written. The intercept and
 * adopt lists are written as raw strings and only parsed on read, through getList, which turns the
 * stored JSON into a list and never returns null.
 */
package com.telririx.doclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The WPS document settings from the project info, kept in SharedPreferences.
 */
public class SharedDocUtils {
    private static final String NAME = "doclib_shared";

    /**
     * Every accessor goes through here, so all keys share the "doclib_shared" file; apply()
     * updates the in-memory copy at once, so a read right after a write sees the new value before
     * it reaches disk.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setWpsProject(Context context, String value) {
        sp(context).edit().putString("wpsProject", value).apply();
    }

    public static void setWpsAppId(Context context, String value) {
        sp(context).edit().putString("wpsAppId", value).apply();
    }

    public static void setWpsTestingLoginUrl(Context context, String value) {
        sp(context).edit().putString("wpsTestingLoginUrl", value).apply();
    }

    public static void setWpsRedirectUrl(Context context, String value) {
        sp(context).edit().putString("wpsRedirectUrl", value).apply();
    }

    public static void setWpsBackUri(Context context, String value) {
        sp(context).edit().putString("wpsBackUri", value).apply();
    }

    public static void setWpsReportUri(Context context, String value) {
        sp(context).edit().putString("wpsReportUri", value).apply();
    }

    public static void setWpsMeetingUri(Context context, String value) {
        sp(context).edit().putString("wpsMeetingUri", value).apply();
    }

    public static void setWpsAccountUri(Context context, String value) {
        sp(context).edit().putString("wpsAccountUri", value).apply();
    }

    public static void setWpsLinkUri(Context context, String value) {
        sp(context).edit().putString("wpsLinkUri", value).apply();
    }

    public static void setPptxTempUrl(Context context, String value) {
        sp(context).edit().putString("pptxTempUrl", value).apply();
    }

    /**
     * The value must be a JSON array of strings, such as ["a","b"], for getWpsIntercepts to read
     * it back; malformed text makes the Gson parse in getList throw.
     */
    public static void setWpsIntercepts(Context context, String value) {
        sp(context).edit().putString("wpsIntercepts", value).apply();
    }

    public static void setWpsAdopts(Context context, String value) {
        sp(context).edit().putString("wpsAdopts", value).apply();
    }

    public static void setWpsMaxPage(Context context, int maxPage) {
        sp(context).edit().putInt("wpsMaxPage", maxPage).apply();
    }

    public static String getWpsAppId(Context context) {
        return sp(context).getString("wpsAppId", "");
    }

    public static String getWpsBackUri(Context context) {
        return sp(context).getString("wpsBackUri", "");
    }

    public static String getWpsLinkUri(Context context) {
        return sp(context).getString("wpsLinkUri", "");
    }

    public static int getWpsMaxPage(Context context) {
        return sp(context).getInt("wpsMaxPage", 0);
    }

    /**
     * The stored JSON lists of addresses; empty when none is stored.
     */
    public static List<String> getWpsIntercepts(Context context) {
        return getList(context, "wpsIntercepts");
    }

    public static List<String> getWpsAdopts(Context context) {
        return getList(context, "wpsAdopts");
    }

    /**
     * A missing key gives a null json, so parsing is skipped. Otherwise Gson parses the text with
     * a TypeToken, so the element type stays String. A stored JSON null parses to null, and like a
     * missing key it becomes a new empty ArrayList. For example, a stored ["a","b"] returns a list
     * of two strings.
     */
    private static List<String> getList(Context context, String key) {
        String json = sp(context).getString(key, null);
        List<String> list = json != null ? new Gson().<List<String>>fromJson(json, new TypeToken<List<String>>() {
        }.getType()) : null;
        return list != null ? list : new ArrayList<String>();
    }
}
