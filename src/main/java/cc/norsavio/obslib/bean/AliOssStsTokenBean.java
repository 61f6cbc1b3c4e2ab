/*
 * Carries an STS credential for OSS, that is a key pair and security token, together with the
 * endpoint, bucket, base URL and two long expiry values.
 */
package cc.norsavio.obslib.bean;

/**
 * 阿里云oss sts 令牌
 */
public class AliOssStsTokenBean {
    /**
     * With no setters or constructor arguments, each field stays null or 0 unless something fills
     * it directly, such as a field-based JSON mapper.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String endpoint;
    private String bucket;
    private String baseUrl;
    /**
     * expiration and tempExpireIn are independent longs; nothing here relates one to the other or
     * checks either.
     */
    private long expiration;
    private long tempExpireIn;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public long getExpiration() {
        return expiration;
    }

    public long getTempExpireIn() {
        return tempExpireIn;
    }
}
