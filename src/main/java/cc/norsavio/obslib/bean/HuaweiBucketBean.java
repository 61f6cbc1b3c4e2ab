/*
 * Pairs a bucket name with the base URL used to reach it; both stay null until filled, since no
 * setters exist.
 */
package cc.norsavio.obslib.bean;

/**
 * 华为obs 存储桶
 */
public class HuaweiBucketBean {
    private String bucket;
    private String baseUrl;

    public String getBucket() {
        return bucket;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
