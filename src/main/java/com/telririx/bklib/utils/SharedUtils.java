/*
 * Every value lives in the one private preferences file named by NAME; each getter reads with a
 * default and each setter writes with apply. Lists and objects are stored as the raw JSON text the
 * caller hands in and are parsed with Gson only when read, so bad text surfaces at read time. Four
 * base-URL getters fall back to getBaseUrl, which falls back to the server_url resource, so
 * storing just baseUrl moves all four until one is stored itself; toServerUrl uses the same
 * getBaseUrl. Keys built as a prefix plus a caller key (permission_, llmTokens_, llmInfo_) give
 * one entry per key.
 */
package com.telririx.bklib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.bklib.R;
import com.telririx.bklib.bean.DesignBean;
import com.telririx.bklib.bean.LlmBean;
import com.telririx.bklib.bean.TabBean;
import com.telririx.bklib.bean.TemplateThemeBean;
import com.telririx.bklib.bean.VipBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;

/**
 * App settings and the stored user, kept in SharedPreferences. Every server address defaults to
 * the one server setting, the string resource server_url, or to a base URL stored over it.
 */
public class SharedUtils {
    /**
     * Renaming this file orphans every stored value, and getCodeID would then make a new id.
     */
    private static final String NAME = "bklib_shared";

    /**
     * Looked up on each call; the platform keeps one instance per name in a process, so a getter
     * sees a value stored by apply straight away.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default is used only when the key is absent; a stored empty string comes back as is, so
     * URL getters fall back only for keys never stored.
     */
    private static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    /**
     * apply updates memory at once and writes to disk in the background; passing null removes the
     * key, so the getter returns its default again.
     */
    private static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Parses the stored JSON into the list type given by a TypeToken; the key's text is never
     * changed here.
     */
    private static <T> List<T> getList(Context context, String key, Type type) {
        List<T> list = null;
        String json = getString(context, key, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                // The TypeToken's Type keeps the element class, so items come back as TabBean,
                // VipBean and so on, not as generic maps.
                list = new Gson().fromJson(json, type);
            } catch (Exception e) {
                // Bad JSON is only logged; the same text fails again on every read until a setter
                // replaces it.
                e.printStackTrace();
            }
        }
        // Missing key, empty text, bad JSON or JSON null all give a new empty list, so callers can
        // iterate without a null check.
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * A URL on a host written into the code (*.example) goes to the server setting instead: its
     * scheme, host and port are replaced by those of getBaseUrl, the path and query stay.
     */
    public static String toServerUrl(Context context, String url) {
        // HttpUrl.parse returns null for text that is not an http or https URL, and such input is
        // returned unchanged.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null || !httpUrl.host().endsWith(".example")) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException when the stored base URL is malformed, and
        // that reaches the caller.
        HttpUrl server = HttpUrl.get(getBaseUrl(context));
        // For example, an https URL on a host ending in .example with path /v1/doc and query x=1,
        // against an http base URL on port 8080, becomes an http URL on the base host, port 8080,
        // with /v1/doc?x=1 kept; the base URL's own path is dropped.
        return httpUrl.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    // ----------------------------- 用户 -----------------------------
    public static String getUserInfo(Context context) {
        // One opaque string; null when no user is stored or after setUserInfo with null.
        return getString(context, "userInfo", null);
    }

    public static void setUserInfo(Context context, String userInfo) {
        setString(context, "userInfo", userInfo);
    }

    /**
     * False until set, so a fresh install starts with privacy not accepted.
     */
    public static boolean getPrivacy(Context context) {
        return sp(context).getBoolean("privacy", false);
    }

    public static void setPrivacy(Context context, boolean privacy) {
        sp(context).edit().putBoolean("privacy", privacy).apply();
    }

    /**
     * This install's code, made once and kept.
     */
    public static String getCodeID(Context context) {
        // A stored empty string counts as missing, so it is replaced too.
        String codeID = getString(context, "codeID", null);
        if (TextUtils.isEmpty(codeID)) {
            // A random UUID is 36 characters with four hyphens; removing them leaves 32 hex
            // digits.
            codeID = UUID.randomUUID().toString().replace("-", "");
            setString(context, "codeID", codeID);
        }
        return codeID;
    }

    public static boolean getPermission(Context context, String key) {
        // One flag per key, false for any key never stored.
        return sp(context).getBoolean("permission_" + key, false);
    }

    public static void setPermission(Context context, String key, boolean value) {
        sp(context).edit().putBoolean("permission_" + key, value).apply();
    }

    public static int getUnreadMsgNum(Context context) {
        // Zero until a count is stored.
        return sp(context).getInt("unreadMsgNum", 0);
    }

    public static void setUnreadMsgNum(Context context, int num) {
        sp(context).edit().putInt("unreadMsgNum", num).apply();
    }

    public static long getLlmTokens(Context context, String key) {
        // A long per key, zero for any key never stored.
        return sp(context).getLong("llmTokens_" + key, 0);
    }

    public static void setLlmTokens(Context context, long tokens, String key) {
        sp(context).edit().putLong("llmTokens_" + key, tokens).apply();
    }

    /**
     * Null when no settings are stored under the key.
     */
    public static LlmBean getLlmInfo(Context context, String key) {
        String json = getString(context, "llmInfo_" + key, null);
        // Unlike getList, the parse here has no try block.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LlmBean.class);
    }

    public static void setLlmInfo(Context context, String json, String key) {
        setString(context, "llmInfo_" + key, json);
    }

    // ----------------------------- 版本与开关 -----------------------------
    public static int getVerCode(Context context) {
        // Both codes read 0 on a fresh install, lower than any positive code a caller compares
        // against.
        return sp(context).getInt("verCode", 0);
    }

    public static void setVerCode(Context context, int verCode) {
        sp(context).edit().putInt("verCode", verCode).apply();
    }

    public static int getExerciseCode(Context context) {
        return sp(context).getInt("exerciseCode", 0);
    }

    public static void setExerciseCode(Context context, int exerciseCode) {
        sp(context).edit().putInt("exerciseCode", exerciseCode).apply();
    }

    public static boolean getPayWap(Context context) {
        return sp(context).getBoolean("payWap", false);
    }

    /**
     * Takes a primitive, so a caller passing WxBean.getPayWap() must handle its null first.
     */
    public static void setPayWap(Context context, boolean payWap) {
        sp(context).edit().putBoolean("payWap", payWap).apply();
    }

    /**
     * Documents are kept in the cloud.
     */
    public static boolean getCloud(Context context) {
        // The only boolean here that defaults to true.
        return sp(context).getBoolean("cloud", true);
    }

    /**
     * Folder ids of the local document store: its root and its recycle bin.
     */
    public static long getRootFolderID(Context context) {
        // Before any id is stored the root reads 1 and the recycle bin -1.
        return sp(context).getLong("rootFolderID", 1L);
    }

    public static long getRecycleFolderID(Context context) {
        return sp(context).getLong("recycleFolderID", -1L);
    }

    // ----------------------------- 列表 -----------------------------
    public static List<TabBean> getTabs(Context context) {
        // Each call parses the stored text afresh and returns a new list; the anonymous TypeToken
        // subclass is what keeps List<TabBean> at run time.
        return getList(context, "tabs", new TypeToken<List<TabBean>>() {
        }.getType());
    }

    /**
     * The text is stored unchecked; getList finds out whether it parses.
     */
    public static void setTabs(Context context, String json) {
        setString(context, "tabs", json);
    }

    /**
     * Same parse as getTabs, with VipBean elements.
     */
    public static List<VipBean> getVipLists(Context context) {
        return getList(context, "vipLists", new TypeToken<List<VipBean>>() {
        }.getType());
    }

    public static void setVipLists(Context context, String json) {
        setString(context, "vipLists", json);
    }

    public static List<TemplateThemeBean> getTemplateThemes(Context context) {
        return getList(context, "templateThemes", new TypeToken<List<TemplateThemeBean>>() {
        }.getType());
    }

    public static void setTemplateThemes(Context context, String json) {
        setString(context, "templateThemes", json);
    }

    public static List<String> getFonts(Context context) {
        // Elements are plain strings.
        return getList(context, "fonts", new TypeToken<List<String>>() {
        }.getType());
    }

    public static void setFonts(Context context, String json) {
        setString(context, "fonts", json);
    }

    /**
     * Null when nothing is stored.
     */
    public static DesignBean getDesignImgs(Context context) {
        String json = getString(context, "designImgs", null);
        // Null when nothing is stored; the stored text is parsed on every call.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, DesignBean.class);
    }

    public static void setDesignImgs(Context context, String json) {
        setString(context, "designImgs", json);
    }

    // ----------------------------- 服务地址 -----------------------------
    public static String getBaseUrl(Context context) {
        // The resource is read on each call, so until baseUrl is stored this follows server_url.
        return getString(context, "baseUrl", context.getString(R.string.server_url));
    }

    public static void setBaseUrl(Context context, String url) {
        setString(context, "baseUrl", url);
    }

    public static String getNorsavioBaseUrl(Context context) {
        // Chained default: norsavioBaseUrl if stored, else baseUrl if stored, else server_url.
        return getString(context, "norsavioBaseUrl", getBaseUrl(context));
    }

    public static void setNorsavioBaseUrl(Context context, String url) {
        setString(context, "norsavioBaseUrl", url);
    }

    public static String getObsBaseUrl(Context context) {
        // Same chain as getNorsavioBaseUrl.
        return getString(context, "obsBaseUrl", getBaseUrl(context));
    }

    public static void setObsBaseUrl(Context context, String url) {
        setString(context, "obsBaseUrl", url);
    }

    public static String getImgBaseUrl(Context context) {
        // Same chain as getNorsavioBaseUrl.
        return getString(context, "imgBaseUrl", getBaseUrl(context));
    }

    public static void setImgBaseUrl(Context context, String url) {
        setString(context, "imgBaseUrl", url);
    }

    public static String getImgNorsavioBaseUrl(Context context) {
        // Same chain as getNorsavioBaseUrl.
        return getString(context, "imgNorsavioBaseUrl", getBaseUrl(context));
    }

    public static void setImgNorsavioBaseUrl(Context context, String url) {
        setString(context, "imgNorsavioBaseUrl", url);
    }

    public static String getBaseWxPayUrl(Context context) {
        // Defaults to an empty string, not to the base URL as the four getters above do; callers
        // must test for empty.
        return getString(context, "baseWxPayUrl", "");
    }

    public static void setBaseWxPayUrl(Context context, String url) {
        setString(context, "baseWxPayUrl", url);
    }

    public static String getHelpUrl(Context context) {
        // Empty string when unset, as for every remaining URL getter in this class.
        return getString(context, "helpUrl", "");
    }

    public static void setHelpUrl(Context context, String url) {
        setString(context, "helpUrl", url);
    }

    public static String getAppassessUrl(Context context) {
        return getString(context, "appassessUrl", "");
    }

    public static void setAppassessUrl(Context context, String url) {
        setString(context, "appassessUrl", url);
    }

    public static void setVipDetailsUrl(Context context, String url) {
        setString(context, "vipDetailsUrl", url);
    }

    public static String getProductUrl(Context context) {
        return getString(context, "productUrl", "");
    }

    public static void setProductUrl(Context context, String url) {
        setString(context, "productUrl", url);
    }

    public static void setAlbumUrl(Context context, String url) {
        setString(context, "albumUrl", url);
    }

    public static void setShareUrl(Context context, String url) {
        setString(context, "shareUrl", url);
    }

    public static String getIcpCode(Context context) {
        return getString(context, "icpCode", "");
    }

    public static void setIcpCode(Context context, String icpCode) {
        setString(context, "icpCode", icpCode);
    }

    public static String getAppLogoUrl(Context context) {
        return getString(context, "appLogoUrl", "");
    }

    public static void setAppLogoUrl(Context context, String url) {
        setString(context, "appLogoUrl", url);
    }

    // ----------------------------- 图片后缀 -----------------------------
    public static String getImgFullSuffix(Context context) {
        return getString(context, "imgFullSuffix", "");
    }

    public static void setImgFullSuffix(Context context, String suffix) {
        setString(context, "imgFullSuffix", suffix);
    }

    public static String getImgSmallSuffix(Context context) {
        return getString(context, "imgSmallSuffix", "");
    }

    public static void setImgSmallSuffix(Context context, String suffix) {
        setString(context, "imgSmallSuffix", suffix);
    }

    public static String getImgListSuffix(Context context) {
        return getString(context, "imgListSuffix", "");
    }

    public static void setImgListSuffix(Context context, String suffix) {
        setString(context, "imgListSuffix", suffix);
    }

    public static String getImgCoverSuffix(Context context) {
        return getString(context, "imgCoverSuffix", "");
    }

    public static void setImgCoverSuffix(Context context, String suffix) {
        setString(context, "imgCoverSuffix", suffix);
    }

    public static void setImgCoverBigSuffix(Context context, String suffix) {
        setString(context, "imgCoverBigSuffix", suffix);
    }

    public static void setImgShareSuffix(Context context, String suffix) {
        setString(context, "imgShareSuffix", suffix);
    }

    /**
     * A second set of suffixes under the Ali prefix, kept apart from the ones above; each also
     * defaults to empty.
     */
    public static String getImgAliSmallSuffix(Context context) {
        return getString(context, "imgAliSmallSuffix", "");
    }

    public static void setImgAliSmallSuffix(Context context, String suffix) {
        setString(context, "imgAliSmallSuffix", suffix);
    }

    public static String getImgAliListSuffix(Context context) {
        return getString(context, "imgAliListSuffix", "");
    }

    public static void setImgAliListSuffix(Context context, String suffix) {
        setString(context, "imgAliListSuffix", suffix);
    }

    public static String getImgAliFullSuffix(Context context) {
        return getString(context, "imgAliFullSuffix", "");
    }

    public static void setImgAliFullSuffix(Context context, String suffix) {
        setString(context, "imgAliFullSuffix", suffix);
    }

    public static String getImgAliCoverSuffix(Context context) {
        return getString(context, "imgAliCoverSuffix", "");
    }

    public static void setImgAliCoverSuffix(Context context, String suffix) {
        setString(context, "imgAliCoverSuffix", suffix);
    }

    public static void setImgAliCoverBigSuffix(Context context, String suffix) {
        setString(context, "imgAliCoverBigSuffix", suffix);
    }

    public static void setImgAliShareSuffix(Context context, String suffix) {
        setString(context, "imgAliShareSuffix", suffix);
    }

    public static void setImgMpShareSuffix(Context context, String suffix) {
        setString(context, "imgMpShareSuffix", suffix);
    }

    // ----------------------------- 客服 -----------------------------
    public static String getCustomerUrl(Context context) {
        // Empty when unset, like the other customer-service getters.
        return getString(context, "customerUrl", "");
    }

    public static void setCustomerUrl(Context context, String url) {
        setString(context, "customerUrl", url);
    }

    public static void setCmsgUrl(Context context, String url) {
        setString(context, "cmsgUrl", url);
    }

    public static String getCustomerLogoUrl(Context context) {
        return getString(context, "customerLogoUrl", "");
    }

    public static void setCustomerLogoUrl(Context context, String url) {
        setString(context, "customerLogoUrl", url);
    }

    public static String getWxCorpId(Context context) {
        return getString(context, "wxCorpId", "");
    }

    public static void setWxCorpId(Context context, String wxCorpId) {
        setString(context, "wxCorpId", wxCorpId);
    }

    public static String getWxCurl(Context context) {
        return getString(context, "wxCurl", "");
    }

    public static void setWxCurl(Context context, String url) {
        setString(context, "wxCurl", url);
    }

    public static String getWxAccount(Context context) {
        return getString(context, "wxAccount", "");
    }

    public static void setWxAccount(Context context, String wxAccount) {
        setString(context, "wxAccount", wxAccount);
    }

    public static String getWxAccountQrcodeUrl(Context context) {
        return getString(context, "wxAccountQrcodeUrl", "");
    }

    public static void setWxAccountQrcodeUrl(Context context, String url) {
        setString(context, "wxAccountQrcodeUrl", url);
    }

    // ----------------------------- 支付与微信 -----------------------------
    public static String getAliMerchant(Context context) {
        // The default is read from UserUtils' static field on each call, so changes to it show
        // until a merchant is stored; a null field makes this return null.
        return getString(context, "aliMerchant", UserUtils.aliMerchant);
    }

    public static void setAliMerchant(Context context, String merchant) {
        setString(context, "aliMerchant", merchant);
    }

    public static String getWxMerchant(Context context) {
        // Same fallback as getAliMerchant, from UserUtils.wxMerchant.
        return getString(context, "wxMerchant", UserUtils.wxMerchant);
    }

    public static void setWxMerchant(Context context, String merchant) {
        setString(context, "wxMerchant", merchant);
    }

    /**
     * Plain string setters under keys that match the String fields of WxBean.
     */
    public static void setMpName(Context context, String mpName) {
        setString(context, "mpName", mpName);
    }

    public static void setWxName(Context context, String wxName) {
        setString(context, "wxName", wxName);
    }

    public static void setWxProject(Context context, String wxProject) {
        setString(context, "wxProject", wxProject);
    }

    public static void setWxTicket(Context context, String wxTicket) {
        setString(context, "wxTicket", wxTicket);
    }

    public static void setMpID(Context context, String mpID) {
        setString(context, "mpID", mpID);
    }

    public static void setOpenlink(Context context, String openlink) {
        setString(context, "openlink", openlink);
    }

    public static void setProductPath(Context context, String path) {
        setString(context, "productPath", path);
    }

    public static void setAlbumPath(Context context, String path) {
        setString(context, "albumPath", path);
    }

    public static String getWxFollow(Context context) {
        // The stored JSON text comes back unparsed; empty when unset.
        return getString(context, "wxFollow", "");
    }

    public static void setWxFollow(Context context, String json) {
        setString(context, "wxFollow", json);
    }
}
