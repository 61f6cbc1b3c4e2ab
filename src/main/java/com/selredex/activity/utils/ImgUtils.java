package com.selredex.activity.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telririx.bklib.utils.SharedUtils;

/**
 * Image addresses: an image on the app's image server (SharedUtils image base URLs) takes the
 * stored size suffix, any other (the cloud storage copy) the stored ali suffix. getOrgi* move an
 * image's path onto the image server.
 */
public class ImgUtils {

    public static String getSmallImgUrl(Context context, String url) {
        return getImgUrl(context, url, isImgServer(context, url) ? SharedUtils.getImgSmallSuffix(context) : SharedUtils.getImgAliSmallSuffix(context));
    }

    public static String getListsImgUrl(Context context, String url) {
        return getImgUrl(context, url, isImgServer(context, url) ? SharedUtils.getImgListSuffix(context) : SharedUtils.getImgAliListSuffix(context));
    }

    public static String getFullImgUrl(Context context, String url) {
        return getImgUrl(context, url, isImgServer(context, url) ? SharedUtils.getImgFullSuffix(context) : SharedUtils.getImgAliFullSuffix(context));
    }

    public static String getCoverImgUrl(Context context, String url) {
        return getImgUrl(context, url, isImgServer(context, url) ? SharedUtils.getImgCoverSuffix(context) : SharedUtils.getImgAliCoverSuffix(context));
    }

    /**
     * The image with a size suffix; a path without a host is taken from the image server.
     */
    public static String getImgUrl(Context context, String url, String suffix) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = joinUrl(SharedUtils.getImgBaseUrl(context), url);
        }
        return TextUtils.isEmpty(suffix) ? url : url + suffix;
    }

    /**
     * The same image on the image server: its path under getImgBaseUrl.
     */
    public static String getOrgiImgUrl(Context context, String url) {
        return joinUrl(SharedUtils.getImgBaseUrl(context), getPath(url));
    }

    /**
     * The same image on the template image server: its path under getImgNorsavioBaseUrl.
     */
    public static String getOrgiNorsavioImgUrl(Context context, String url) {
        return joinUrl(SharedUtils.getImgNorsavioBaseUrl(context), getPath(url));
    }

    public static void loadUrl(Context context, String url, RequestOptions options, ImageView imageView) {
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    private static boolean isImgServer(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return true;
        }
        String imgBaseUrl = SharedUtils.getImgBaseUrl(context);
        String imgNorsavioBaseUrl = SharedUtils.getImgNorsavioBaseUrl(context);
        return (!TextUtils.isEmpty(imgBaseUrl) && url.startsWith(imgBaseUrl))
                || (!TextUtils.isEmpty(imgNorsavioBaseUrl) && url.startsWith(imgNorsavioBaseUrl));
    }

    /**
     * The path of an address without scheme and host, query kept ("https://a.example/x/y.png" gives
     * "/x/y.png"); an address without a host is returned as it is.
     */
    private static String getPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return path < 0 ? "" : url.substring(path);
    }

    private static String joinUrl(String baseUrl, String path) {
        if (TextUtils.isEmpty(baseUrl)) {
            return path;
        }
        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            return baseUrl + path.substring(1);
        }
        if (!baseUrl.endsWith("/") && !path.startsWith("/") && path.length() > 0) {
            return baseUrl + "/" + path;
        }
        return baseUrl + path;
    }
}
