package cc.norsavio.obslib.config;

import cc.norsavio.obslib.bean.ObsRetrofitBean;

/**
 * Shared constants and mutable static holders: the backend base URL, one Retrofit bean per cloud
 * provider, a confidence threshold, provider names, review verdicts and content-risk labels.
 */
public class ObsConfig {

    public static final String BASE_URL = "https://api.backend.example/";

    /**
     * These static fields have no initializer, so they stay null until assigned; read them only
     * after setup.
     */
    public static ObsRetrofitBean huaweiObsRetrofit;
    public static ObsRetrofitBean aliOssRetrofit;

    public static final float CONFIDENCE=0.8f;

    public static final String BAIDU="baidu";
    public static final String HUAWEI="huawei";
    public static final String ALIYUN="aliyun";

    public static final String PASS="pass";
    public static final String REVIEW="review";
    public static final String BLOCK="block";
    public static final String BAN="ban";
    public static final String SYS="android";

    public static final String POLITICS="politics";
    public static final String TERRORISM="terrorism";
    public static final String ABUSE="abuse";
    public static final String PORN="porn";
}
