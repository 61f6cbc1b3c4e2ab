/*
 * Retrofit GET calls to a storage service: each is sent to the address passed as @Url with the
 * given query parameters, getToken also sends the given headers, and both return the reply body as
 * a String.
 */
package cc.norsavio.obslib.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ObsAskService {

    /**
     * 获取存储上的文件内容
     */
    @GET
    Call<String> getFile(@Url String url, @QueryMap Map<String, String> params);

    /**
     * 获取存储令牌，结果为 令牌名 -> 加密令牌
     */
    @GET
    Call<String> getToken(@Url String url, @QueryMap Map<String, String> params, @HeaderMap Map<String, String> headers);
}
