/*
 * Holds OBS settings in one private SharedPreferences file: a base URL, encrypted tokens keyed by
 * provider and name, two image style strings and the moderation categories. TokenUtils reads the
 * base URL here to build its client and writes each fetched token back through setToken.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.norsavio.obslib.R;
import cc.norsavio.obslib.config.ObsConfig;

import java.util.Arrays;
import java.util.List;

/**
 * obs 本地存储：接口地址、令牌、图片样式、审核类别
 */
public class SharedObsUtils {

    private static SharedPreferences getShared(Context context) {
        return context.getSharedPreferences("norsavio_obs", Context.MODE_PRIVATE);
    }

    /**
     * 接口地址，以 / 结尾；未设置时为服务地址设置 server_url
     */
    public static String getBaseUrl(Context context) {
        String baseUrl = getShared(context).getString("baseUrl", context.getString(R.string.server_url));
        // Retrofit needs a base URL that ends in a slash, so a value ending in /api is returned as
        // /api/; the stored value itself is left as it was.
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        getShared(context).edit().putString("baseUrl", baseUrl).apply();
    }

    public static void setAliOssImgStyle(Context context, String style) {
        getShared(context).edit().putString("aliOssImgStyle", style).apply();
    }

    public static void setVioOssImgStyle(Context context, String style) {
        getShared(context).edit().putString("vioOssImgStyle", style).apply();
    }

    /**
     * 加密的令牌
     *
     * @param provider huawei | aliyun
     * @param name     令牌名
     */
    public static String getToken(Context context, String provider, String name) {
        // Keys are provider + "." + name, e.g. huawei and main give huawei.main; a missing token
        // reads as an empty string, not null.
        return getShared(context).getString(provider + "." + name, "");
    }

    /**
     * value comes before name here, the reverse of the key order; commit writes synchronously, so
     * the token is on disk before this returns.
     */
    public static void setToken(Context context, String provider, String value, String name) {
        getShared(context).edit().putString(provider + "." + name, value).commit();
    }

    /**
     * 审核类别，逗号分隔存储
     */
    public static List<String> getModerationCategories(Context context) {
        String categories = getShared(context).getString("categories", "");
        if (TextUtils.isEmpty(categories)) {
            // An empty or missing value falls back to the four ObsConfig categories, comma-joined
            // as a stored value would be.
            categories = ObsConfig.POLITICS + "," + ObsConfig.TERRORISM + "," + ObsConfig.ABUSE + "," + ObsConfig.PORN;
        }
        // Arrays.asList returns a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException; a stored "a,b" yields [a, b].
        return Arrays.asList(categories.split(","));
    }
}
