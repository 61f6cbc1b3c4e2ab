/*
 * Groups a temporary credential, an endpoint, a token string, an expiry and one bucket
 * description. The bucket lives in the backups field, so a mapper that matches by field name fills
 * it only from a key called backups.
 */
package cc.norsavio.obslib.bean;

/**
 * 华为obs 令牌；存储桶字段名即为卷名（volume）
 */
public class HuaweiTokenBean {
    private CredentialBean credential;
    private String endpoint;
    private String token;
    /**
     * The outer expiration and the credential's own expiration are separate values; nothing here
     * keeps them equal.
     */
    private long expiration;
    private HuaweiBucketBean backups;

    public CredentialBean getCredential() {
        return credential;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getToken() {
        return token;
    }

    public long getExpiration() {
        return expiration;
    }

    public HuaweiBucketBean getBackups() {
        return backups;
    }

    /**
     * Static so it can be built without an outer instance; names such as securitytoken are all
     * lower case and must match source keys exactly when filled by name.
     */
    public static class CredentialBean {
        private String access;
        private String secret;
        private String securitytoken;
        private long expiration;

        public String getAccess() {
            return access;
        }

        public String getSecret() {
            return secret;
        }

        public String getSecuritytoken() {
            return securitytoken;
        }

        public long getExpiration() {
            return expiration;
        }
    }
}
