package com.telririx.doclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WPS document settings from the project info, kept in SharedPreferences.
 */
public class SharedDocUtils {
    private static final String NAME = "doclib_shared";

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

    public static void setWpsIntercepts(Context context, String value) {
        sp(context).edit().putString("wpsIntercepts", value).apply();
    }

    public static void setWpsAdopts(Context context, String value) {
        sp(context).edit().putString("wpsAdopts", value).apply();
    }

    public static void setWpsMaxPage(Context context, int maxPage) {
        sp(context).edit().putInt("wpsMaxPage", maxPage).apply();
    }
}
