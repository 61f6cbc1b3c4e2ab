/*
 * Wraps the Alibaba Cloud OSS Android SDK to upload, append, download, inspect, delete, archive,
 * restore and presign objects, with each operation keyed by an sts string and an STS token bean.
 * Every public operation first checks its arguments and obtains a client from getOss; on bad input
 * it returns null, and then no callback runs at all. Clients and decoded tokens are cached in
 * static maps keyed by sts, and those maps are touched only inside synchronized static methods.
 * Async results go to the caller's OSSHandleCallback, and every SDK failure path runs through
 * onHandleFailure. That method turns exceptions into small numeric codes and, on credential
 * errors, drops the cached client and token and starts a background token refresh.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.callback.OSSHandleCallback;
import cc.norsavio.obslib.config.ObsConfig;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteMultipleObjectResult;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.alibaba.sdk.android.oss.model.RestoreObjectRequest;
import com.alibaba.sdk.android.oss.model.RestoreObjectResult;
import com.alibaba.sdk.android.oss.model.StorageClass;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class AliOssUtils {
    // 标记过期的错误码
    private static List<String> expireds = new ArrayList<>();
    /**
     * Caches one OSS client per sts key; created lazily in getOss and emptied by clearOss, always
     * under the class lock.
     */
    private static Map<String, OSS> mapOsses;
    /**
     * Caches decoded token beans per sts key; an entry can hold null after a refresh check, and
     * clearToken removes entries.
     */
    private static Map<String, AliOssStsTokenBean> mapTokens;
    /**
     * Shared by every client that getOss builds; it is created once and then reused.
     */
    private static ClientConfiguration conf;

    static {
        expireds.add("accessdenied");
        expireds.add("invalidaccesskeyid");
        expireds.add("signaturedoesnotmatch");
        expireds.add("invalidsecuritytoken");
        expireds.add("securitytokenexpired");
        expireds.add("accesskeyidandsecuritytokennotmatch");
    }

    /**
     * Returns the cached client for sts when one exists, so tokenBean is only read when a new
     * client is built; a later call with a different token for the same sts still gets the old
     * client until clearOss removes it.
     */
    private static synchronized OSS getOss(Context context, String sts, AliOssStsTokenBean tokenBean) {
        if (context == null || TextUtils.isEmpty(sts) || tokenBean == null) {
            return null;
        }
        OSS oss;
        if (mapOsses == null) {
            mapOsses = new HashMap<>();
        }
        // A key mapped to null is dropped here and rebuilt below instead of being returned.
        if (mapOsses.containsKey(sts)) {
            if (mapOsses.get(sts) != null) {
                return mapOsses.get(sts);
            }
            mapOsses.remove(sts);
        }
        // The credentials are fixed at construction, so new credentials take effect only after
        // clearOss and a fresh getOss call.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                tokenBean.getAccessKeyId(),
                tokenBean.getAccessKeySecret(),
                tokenBean.getSecurityToken());
        ClientConfiguration conf = getClientConfiguration();
        oss = new OSSClient(context, tokenBean.getEndpoint(), credentialProvider, conf);

        // Cached before returning so later operations for the same sts share this client and its
        // request limits.
        mapOsses.put(sts, oss);

        return oss;
    }

    /**
     * 获取 token 数据
     *
     * @param context 上下文
     */
    public static synchronized AliOssStsTokenBean getToken(Context context, String sts, Boolean refresh) {
        // Looks in the memory cache first, then falls back to the persisted "aliyun" value for
        // sts, which is decrypted with NativeUtils.aesDecrypt and parsed into the bean with Gson;
        // an empty stored or decrypted string yields null.
        if (context == null || TextUtils.isEmpty(sts)) {
            return null;
        }
        if (mapTokens == null) {
            mapTokens = new HashMap<>();
        }
        AliOssStsTokenBean tokenBean = null;
        // Because containsKey is true for a null entry, a token nulled by an earlier refresh check
        // still drops through to the persisted value below.
        if (mapTokens.containsKey(sts)) {
            tokenBean = mapTokens.get(sts);
        }
        if (tokenBean == null) {
            String strToken = SharedObsUtils.getToken(context, "aliyun", sts);
            if (TextUtils.isEmpty(strToken)) {
                return null;
            }
            String strDecrypt = NativeUtils.aesDecrypt(strToken);
            if (TextUtils.isEmpty(strDecrypt)) {
                return null;
            }
            tokenBean = new Gson().fromJson(strDecrypt, AliOssStsTokenBean.class);
        }
        // 判断是否需要刷新 Token
        if (tokenBean != null && refresh) {
            // Expiration is compared in seconds; for example, expiration 1000 with the clock at
            // 950 gives 50, below 60, so the token is treated as expired and null is returned and
            // cached.
            long tokenExpire = tokenBean.getExpiration() - System.currentTimeMillis() / 1000;
            if (tokenExpire < 60) {
                tokenBean = null;
            }
            // Only runs when refresh is true, so a token read with refresh false is returned but
            // not kept in mapTokens.
            mapTokens.put(sts, tokenBean);
        }

        return tokenBean;
    }

    /**
     * 清空 oss 实例
     */
    public static synchronized void clearOss(String sts) {
        if (mapOsses == null) {
            return;
        }
        // A non-empty sts drops just that client; a null or empty sts drops every cached client.
        if (!TextUtils.isEmpty(sts)) {
            if (mapOsses.containsKey(sts)) {
                mapOsses.remove(sts);
            }
        } else {
            mapOsses.clear();
        }
    }

    /**
     * 清空 token 数据
     */
    public static synchronized void clearToken(Context context, String sts) {
        // Overwrites the persisted value with an empty string before touching the cache, so a
        // later getToken returns null for this sts until a new token is stored.
        SharedObsUtils.setToken(context, "aliyun", "", sts);
        if (mapTokens == null) {
            return;
        }
        if (!TextUtils.isEmpty(sts)) {
            if (mapTokens.containsKey(sts)) {
                mapTokens.remove(sts);
            }
        } else {
            mapTokens.clear();
        }
    }

    /**
     * 刷新 token
     *
     * @param context 上下文
     */
    private static void refreshToken(final Context context, final String sts, final OSSHandleCallback ossHandleCallback) {
        // Runs on a new thread and returns at once; the callback's refreshToken is invoked later
        // from that thread, with no set ordering against the onFailure call that follows in
        // onHandleFailure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                // When a token URL is configured, the token is fetched from it with the configured
                // params and headers; otherwise the other TokenUtils.getToken overload is used
                // with the sts key.
                if (ObsConfig.aliOssRetrofit != null && !TextUtils.isEmpty(ObsConfig.aliOssRetrofit.getUrl())) {
                    if (ObsConfig.aliOssRetrofit.getParams() == null) {
                        ObsConfig.aliOssRetrofit.setParams(new HashMap<>());
                    }
                    // The refresh flag is written into the shared params map for this request only
                    // and is removed afterwards, so later requests do not send it.
                    ObsConfig.aliOssRetrofit.getParams().put("refresh", "1");
                    try {
                        result = TokenUtils.getToken(context, ObsConfig.aliOssRetrofit.getUrl(), "aliyun", ObsConfig.aliOssRetrofit.getParams(), ObsConfig.aliOssRetrofit.getHeaders());
                    } finally {
                        ObsConfig.aliOssRetrofit.getParams().remove("refresh");
                    }
                } else {
                    // The literal numeric arguments are passed through unchanged to TokenUtils.
                    result = TokenUtils.getToken(context, "aliyun", sts, 0,1);
                }
                // The result, which may be null, is handed to the callback as is.
                if (ossHandleCallback != null) {
                    ossHandleCallback.refreshToken(result);
                }
            }
        }).start();
    }

    /**
     * Not synchronized itself; its only caller is the synchronized getOss, which keeps the lazy
     * creation of conf from racing.
     */
    private static ClientConfiguration getClientConfiguration() {
        if (conf != null) {
            return conf;
        }
        conf = new ClientConfiguration();//创建实例
        conf.setConnectionTimeout(15000);      //连接超时 15 秒
        conf.setSocketTimeout(15000);          //socket 超时 15 秒
        conf.setMaxConcurrentRequest(10);      //最大并发请求数 10 个
        conf.setMaxErrorRetry(2);              // 失败后最大重试次数 2 次

        return conf;
    }

    /**
     * 文件上传
     *
     * @param context         上下文
     * @param sts             调取的sts
     * @param token           token 数据
     * @param key             文件 key
     * @param file            文件内容 String 路径；byte[]，一般为文件截取部分
     * @param ossHandleCallback 回调
     */
    public static OSSAsyncTask upload(final Context context, final String sts, AliOssStsTokenBean token, String key,
                                      Object file, final OSSHandleCallback ossHandleCallback) {
        // Returning null here means no progress, success or failure callback will follow, so
        // callers must check the returned task.
        if (context == null || TextUtils.isEmpty(sts) || TextUtils.isEmpty(key) ||
                token == null || file == null) {
            return null;
        }

        // getOss re-checks context, sts and token, so a null here only happens on those same
        // inputs.
        OSS oss = getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        PutObjectRequest put = null;
        // A String is taken as a local file path and a byte array as the upload body; any other
        // type makes the method return null.
        if (file instanceof String) {
            put = new PutObjectRequest(token.getBucket(), key, (String) file);
        } else if (file instanceof byte[]) {
            put = new PutObjectRequest(token.getBucket(), key, (byte[]) file);
        }
        if (put == null) {
            return null;
        }

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request, currentSize, totalSize);
                }
            }
        });
        // Returns the SDK task at once; success goes straight to the callback, and failures go
        // through onHandleFailure for code mapping and token refresh.
        OSSAsyncTask task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, sts, request, clientException, serviceException, ossHandleCallback);
            }
        });

        return task;
    }

    /**
     * 文件删除
     *
     * @param context         上下文
     * @param sts             调取的sts
     * @param token           token 数据
     * @param keys            要清除的文件列表
     * @param ossHandleCallback 回调
     */
    public static OSSAsyncTask deletes(final Context context, final String sts, AliOssStsTokenBean token, List<String> keys,
                                       final OSSHandleCallback ossHandleCallback) {
        if (context == null || TextUtils.isEmpty(sts) || token == null ||
                keys == null || keys.size() == 0) {
            return null;
        }
        OSS oss = getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        // All keys are deleted in one request in the token's bucket; the third argument is the
        // SDK's quiet flag. An empty key list is rejected before this point.
        DeleteMultipleObjectRequest request = new DeleteMultipleObjectRequest(token.getBucket(), keys, true);
        // 异步删除
        OSSAsyncTask task = oss.asyncDeleteMultipleObject(request, new OSSCompletedCallback<DeleteMultipleObjectRequest, DeleteMultipleObjectResult>() {
            @Override
            public void onSuccess(DeleteMultipleObjectRequest request, DeleteMultipleObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(DeleteMultipleObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, sts, request, clientException, serviceException, ossHandleCallback);
            }
        });

        return task;
    }

    /**
     * 文件续传
     *
     * @param context         上下文
     * @param sts             调取的sts
     * @param token           token 数据
     * @param key             文件 key
     * @param file            文件内容 String 路径；byte[]，一般为文件截取部分
     * @param position        续传起点，和文件大小是一致的
     * @param ossHandleCallback 回调
     */
    public static OSSAsyncTask appendUpload(final Context context, final String sts, AliOssStsTokenBean token, String key,
                                            Object file, long position, final OSSHandleCallback ossHandleCallback) {
        // A negative position is rejected; zero is allowed, which starts an appendable object from
        // its beginning.
        if (context == null || TextUtils.isEmpty(sts) || token == null || TextUtils.isEmpty(key) ||
                file == null || position < 0) {
            return null;
        }
        OSS oss = getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        AppendObjectRequest request = null;
        if (file instanceof String) {
            request = new AppendObjectRequest(token.getBucket(), key, (String) file);
        } else if (file instanceof byte[]) {
            request = new AppendObjectRequest(token.getBucket(), key, (byte[]) file);
        }
        if (request == null) {
            return null;
        }

        // Every append sends a text/plain content type, whatever the data is.
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("text/plain");
        request.setMetadata(metadata);

        // 确保从这个点续传
        request.setPosition(position);
        // 设置进度回调
        request.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
            @Override
            public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request, currentSize, totalSize);
                }
            }
        });

        //异步上传文件
        OSSAsyncTask task = oss.asyncAppendObject(request, new OSSCompletedCallback<AppendObjectRequest, AppendObjectResult>() {
            @Override
            public void onSuccess(AppendObjectRequest request, AppendObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(AppendObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, sts, request, clientException, serviceException, ossHandleCallback);
            }
        });

        return task;
    }

    /**
     * 获取文件信息
     *
     * @param context         上下文
     * @param sts             调取的sts
     * @param token           token 数据
     * @param key             文件 key
     * @param ossHandleCallback 回调
     */
    public static OSSAsyncTask getFileInfo(final Context context, final String sts, AliOssStsTokenBean token, String key,
                                           final OSSHandleCallback ossHandleCallback) {
        if (context == null || TextUtils.isEmpty(sts) || token == null || TextUtils.isEmpty(key)) {
            return null;
        }
        OSS oss = getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        // Only fetches the object's metadata, not its body; the result reaches the callback as a
        // HeadObjectResult.
        HeadObjectRequest head = new HeadObjectRequest(token.getBucket(), key);
        OSSAsyncTask task = oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, sts, request, clientException, serviceException, ossHandleCallback);
            }
        });

        return task;
    }

    /**
     * 获取临时可访问的地址，此处返回为自定义的域名
     *
     * @param context 上下文
     * @param sts     sts
     * @param key     key
     */
    public static String getTempUrl(Context context, String sts, AliOssStsTokenBean token, String key) {
        // Delegates with an empty process string, which the overload treats as no image
        // processing.
        return getTempUrl(context, sts, token, key, "");
    }

    /**
     * 获取临时可访问的地址，此处返回为自定义的域名
     *
     * @param context 上下文
     * @param sts     sts
     * @param key     key
     * @param process 图片处理参数
     */
    public static String getTempUrl(Context context, String sts, AliOssStsTokenBean token, String key, String process) {
        // Returns null on bad input but an empty string if signing throws, so callers should treat
        // both as no URL.
        if (context == null || TextUtils.isEmpty(sts) || token == null || TextUtils.isEmpty(key)) {
            return null;
        }
        OSS oss = AliOssUtils.getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        String url = "";
        try {
            // 生成临时密钥签名
            GeneratePresignedUrlRequest generatePresignedUrlRequest =
                    new GeneratePresignedUrlRequest(token.getBucket(), key);

            // 此处设置对应的参数
            generatePresignedUrlRequest.setExpiration(token.getTempExpireIn());
            generatePresignedUrlRequest.setMethod(HttpMethod.GET);
            if (!TextUtils.isEmpty(process)) {
                generatePresignedUrlRequest.setProcess(process);
            }

            // The signature lasts for token.getTempExpireIn(), and the process parameter, when
            // set, is part of the signed URL.
            url = oss.presignConstrainedObjectURL(generatePresignedUrlRequest);

            String from = token.getBucket() + "." +
                    token.getEndpoint().replace("https://", "").replace("http://", "");
            if (url.indexOf(from) > -1) {
                url = url.replace(url.substring(0, url.indexOf(from) + from.length() + 1), token.getBaseUrl());
            }
        } catch (ClientException e) {
            e.printStackTrace();
        }

        // On ClientException the stack trace is printed and url keeps its empty starting value.
        return url;
    }

    /**
     * 判断文件是否存在
     *
     * @param context         上下文
     * @param sts             调取的sts
     * @param token           token 数据
     * @param key             文件 key
     * @param ossHandleCallback 回调
     */
    public static Boolean isFileExist(final Context context, final String sts, AliOssStsTokenBean token, String key,
                                      final OSSHandleCallback ossHandleCallback) {
        if (context == null || TextUtils.isEmpty(sts) || token == null || TextUtils.isEmpty(key)) {
            return false;
        }
        OSS oss = getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        try {
            // This call is synchronous and blocks the calling thread on the network, unlike the
            // other operations that return async tasks.
            return oss.doesObjectExist(token.getBucket(), key);
        } catch (ClientException e) {
            // Failures still go through onHandleFailure with a null request, so credential errors
            // trigger the same refresh; the method then returns false.
            onHandleFailure(context, sts, null, e, null, ossHandleCallback);
        } catch (ServiceException e) {
            onHandleFailure(context, sts, null, null, e, ossHandleCallback);
        }

        // Reached only after an exception, so false here can mean either that the object is
        // missing or that the check failed.
        return false;
    }

    /**
     * 图片归档，这里指图片整体转存到归档，只支持归档模式的转存
     *
     * @param context         上下文
     * @param sts             调取的sts
     * @param token           token 数据
     * @param key             文件 key
     * @param ossHandleCallback 回调
     */
    public static OSSAsyncTask transformImgArchive(final Context context, final String sts, AliOssStsTokenBean token,
                                                   String key, final OSSHandleCallback ossHandleCallback) {
        if (context == null || TextUtils.isEmpty(sts) || token == null || TextUtils.isEmpty(key)) {
            return null;
        }
        OSS oss = getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        // Copies the object onto the same bucket and key, so the object is rewritten in place with
        // the new metadata instead of being duplicated.
        CopyObjectRequest request = new CopyObjectRequest(token.getBucket(), key,
                token.getBucket(), key);

        //设置新文件标识
        ObjectMetadata metadata = new ObjectMetadata();
        //设置新文件的存储类型为归档存储
        metadata.setHeader("x-oss-storage-class", StorageClass.Archive);

        //设置新的属性信息
        request.setNewObjectMetadata(metadata);

        //异步复制文件
        OSSAsyncTask task = oss.asyncCopyObject(request, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
            @Override
            public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(CopyObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, sts, request, clientException, serviceException, ossHandleCallback);
            }
        });

        return task;
    }

    /**
     * 图片解冻，必须要处理解冻完成后处理业务逻辑
     *
     * @param context         上下文
     * @param sts             调取的sts
     * @param token           token 数据
     * @param key             文件 key
     * @param ossHandleCallback 回调
     */
    public static OSSAsyncTask restoreImgArchive(final Context context, final String sts, AliOssStsTokenBean token,
                                                 String key, final OSSHandleCallback ossHandleCallback) {
        if (context == null || TextUtils.isEmpty(sts) || token == null || TextUtils.isEmpty(key)) {
            return null;
        }

        OSS oss = getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        // Restores the object in the token's bucket; the callback receives the RestoreObjectResult
        // once the SDK task finishes.
        RestoreObjectRequest request = new RestoreObjectRequest();
        request.setBucketName(token.getBucket());
        request.setObjectKey(key);
        //异步解冻文件
        OSSAsyncTask<RestoreObjectResult> task = oss.asyncRestoreObject(request,
                new OSSCompletedCallback<RestoreObjectRequest, RestoreObjectResult>() {
            @Override
            public void onSuccess(RestoreObjectRequest request, RestoreObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(RestoreObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, sts, request, clientException, serviceException, ossHandleCallback);
            }
        }
        );
        // Blocks the calling thread until the restore task is done, so unlike the other operations
        // this method returns only after the request has completed.
        task.waitUntilFinished();

        return task;
    }

    /**
     * 文件部分下载
     */
    public static OSSAsyncTask downRange(final Context context, final String sts, AliOssStsTokenBean token, String key,
                                         long start, long end, final OSSHandleCallback ossHandleCallback) {
        // start must be at least zero and end at least -1; -1 is the SDK Range value for reading
        // to the end, so start 100 and end -1 fetch from byte 100 onward. The remaining checks
        // happen in down.
        if (start < 0 || end < -1) {
            return null;
        }

        // Both bounds are inclusive byte offsets in the SDK's Range.
        Range range = new Range(start, end);
        return down(context, sts, token, key, range, ossHandleCallback);
    }

    /**
     * 文件完整下载
     */
    public static OSSAsyncTask down(final Context context, final String sts, AliOssStsTokenBean token, String key,
                                    final OSSHandleCallback ossHandleCallback) {

        // A null range makes the shared overload skip setRange, so the whole object is fetched.
        return down(context, sts, token, key, null, ossHandleCallback);
    }

    /**
     * 文件下载
     *
     * @param context         上下文
     * @param sts             调取的sts
     * @param token           token 数据
     * @param key             文件 key
     * @param range           开始和结束，下载部分时用
     * @param ossHandleCallback 回调
     */
    public static OSSAsyncTask down(final Context context, final String sts, AliOssStsTokenBean token, String key,
                                    Range range, final OSSHandleCallback ossHandleCallback) {
        if (context == null || TextUtils.isEmpty(sts) || token == null || TextUtils.isEmpty(key)) {
            return null;
        }
        OSS oss = getOss(context, sts, token);
        if (oss == null) {
            return null;
        }

        GetObjectRequest request = new GetObjectRequest(token.getBucket(), key);
        // Without a range, the request asks for the full object.
        if (range != null) {
            request.setRange(range);
        }

        //设置下载进度回调
        request.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onProgress(request, currentSize, totalSize);
                }
            }
        });

        //异步下载文件
        OSSAsyncTask task = oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                if (ossHandleCallback != null) {
                    ossHandleCallback.onSuccess(request, result);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                onHandleFailure(context, sts, request, clientException, serviceException, ossHandleCallback);
            }
        });

        return task;
    }

    /**
     * 失败回调
     */
    private static void onHandleFailure(Context context, String sts, OSSRequest request, ClientException clientException,
                                        ServiceException serviceException, OSSHandleCallback ossHandleCallback) {
        // 400 is the fallback code when no rule below matches, including a client exception whose
        // cause is not an IOException.
        int errCode = 400;
        Exception exception = clientException;

        // The FileNotFoundException check has to come before the generic IOException check, and
        // the network exceptions too, because all of them are IOException subclasses; reversing
        // the order would turn 404 and 403 into 405.
        if (clientException != null) {
            //本地异常如网络异常等
            if (clientException.getCause() instanceof FileNotFoundException) {
                errCode = 404;
            } else if ((clientException.getCause() instanceof UnknownHostException) ||
                    (clientException.getCause() instanceof SocketException) ||
                    (clientException.getCause() instanceof SocketTimeoutException) ||
                    (clientException.getCause() instanceof ConnectException) ||
                    (clientException.getCause() instanceof SSLException)) {
                errCode = 403;
            } else if (clientException.getCause() instanceof IOException) {
                errCode = 405;
            }
            clientException.printStackTrace();
        }
        // A service exception can overwrite the code set from a client exception, and it is also
        // the exception passed to the callback when both are present.
        if (serviceException != null) {
            //服务异常
            int statusCode = serviceException.getStatusCode();
            String errName = serviceException.getErrorCode();
            String erCode = serviceException.getEc();
            // Only a 403 status is checked for credential problems; a listed error name or an Ec
            // starting with "0002-" gives code 500, drops the cached client and token, and starts
            // a refresh.
            if (statusCode == 403) {
                if (!TextUtils.isEmpty(errName) && expireds.contains(errName.toLowerCase())) {
                    // token 过期
                    errCode = 500;
                    clearOss(sts);
                    clearToken(context, sts);
                    refreshToken(context, sts, ossHandleCallback);
                }
                // The errCode != 500 guard stops a second clear and refresh when the error name
                // already matched, so at most one refresh thread starts per failure.
                if (!TextUtils.isEmpty(erCode) && errCode != 500 && erCode.startsWith("0002-")) {
                    // token 过期
                    errCode = 500;
                    clearOss(sts);
                    clearToken(context, sts);
                    refreshToken(context, sts, ossHandleCallback);
                }
            } else if (statusCode == 404) {
                // Only this exact Ec value maps a 404 to 504; other 404 service errors keep the
                // 400 default.
                if (!TextUtils.isEmpty(erCode) && erCode.equals("0026-00000001")) {
                    errCode = 504;
                }
            } else if (statusCode == 409) {
                // Either the error name or the exact Ec value maps a 409 to 509; the second check
                // is skipped once 509 is set.
                if (!TextUtils.isEmpty(errName) && errName.equals("PositionNotEqualToLength")) {
                    errCode = 509;
                }
                if (!TextUtils.isEmpty(erCode) && errCode != 509 && erCode.equals("0026-00000016")) {
                    errCode = 509;
                }
            }
        }

        // The callback always gets the final code, the request (null when it comes from
        // isFileExist) and the service exception if there is one, otherwise the client exception.
        if (ossHandleCallback != null) {
            ossHandleCallback.onFailure(errCode, request, serviceException != null ? serviceException : exception);
        }
    }

}
