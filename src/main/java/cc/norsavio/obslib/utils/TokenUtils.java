/*
 * Fetches encrypted storage tokens over HTTP and caches each one through SharedObsUtils.setToken.
 * The four-argument overload turns provider, name, type and refresh into query parameters for a
 * fixed relative path. The five-argument one resolves any path against SharedObsUtils.getBaseUrl
 * and runs the call, then checks the reply envelope.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.api.ObsAskService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 向服务端获取存储令牌（同步，勿在主线程调用）。服务端返回 {stateCode, msg, data}，data 为 令牌名 -> 加密令牌；
 * 返回 data 并存入本地，失败返回null
 */
public class TokenUtils {

    /**
     * @param provider huawei | aliyun
     * @param name     令牌名
     * @param type     1 华为obs，0 阿里云oss
     * @param refresh  1 强制刷新
     */
    public static JSONObject getToken(Context context, String provider, String name, int type, int refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("provider", provider);
        params.put("name", name);
        params.put("type", String.valueOf(type));
        params.put("refresh", String.valueOf(refresh));
        // The relative path is resolved against the stored base URL, e.g. a base ending in api/
        // gives api/obs/v1/token; no headers are sent.
        return getToken(context, "obs/v1/token", provider, params, null);
    }

    /**
     * @param url 完整地址，或相对于 SharedObsUtils.getBaseUrl 的路径
     */
    public static JSONObject getToken(Context context, String url, String provider, Map<String, String> params, Map<String, String> headers) {
        // Returns null before any network work when context, url or provider is missing, since the
        // base URL and the token keys depend on them.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(provider)) {
            return null;
        }
        try {
            // A new Retrofit is built on each call, so a changed base URL takes effect at once.
            ObsAskService obsAskService = new Retrofit.Builder()
                    .baseUrl(SharedObsUtils.getBaseUrl(context))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build().create(ObsAskService.class);
            // Null maps are swapped for empty ones because Retrofit rejects a null @QueryMap or
            // @HeaderMap argument.
            Response<String> response = obsAskService.getToken(url, params == null ? new HashMap<String, String>() : params,
                    headers == null ? new HashMap<String, String>() : headers).execute();
            if (!response.isSuccessful() || TextUtils.isEmpty(response.body())) {
                return null;
            }
            JSONObject result = new JSONObject(response.body());
            // A missing stateCode defaults to -1 and fails the check, as does a data value that is
            // not an object.
            if (result.optInt("stateCode", -1) != 0 || result.optJSONObject("data") == null) {
                return null;
            }
            JSONObject jsonObject = result.getJSONObject("data");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each entry is stored under provider.key, e.g. data {"a":"x"} with provider
                // huawei stores x under huawei.a.
                SharedObsUtils.setToken(context, provider, jsonObject.getString(key), key);
            }
            return jsonObject;
        } catch (Exception e) {
            // Network, HTTP and JSON failures all end here as null, so callers cannot tell causes
            // apart.
            e.printStackTrace();
            return null;
        }
    }
}
