/*
 * Describes a token endpoint that maps onto TokenUtils.getToken's url, params and headers
 * arguments; getParams and getHeaders may return null, which TokenUtils turns into empty maps.
 */
package cc.norsavio.obslib.bean;

import java.util.Map;

/**
 * 自定义令牌接口：地址、参数、请求头
 */
public class ObsRetrofitBean {
    private String url;
    private Map<String, String> params;
    private Map<String, String> headers;

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
