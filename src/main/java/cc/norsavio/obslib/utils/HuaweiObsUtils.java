/*
 * Wraps the OBS SDK so callers can upload, append, delete, copy, inspect and download objects by a
 * configured name and a volume key, each call running on its own background thread and reporting
 * to an OBSHandleCallback. Each operation reads a token through getToken. When no valid token
 * exists it fetches one with getObjectToken and restarts itself, then builds or reuses a cached
 * ObsClient through getObs and resolves the bucket by looking up the volume as a field of the
 * token's JSON form. The client map and the token map are shared static state, guarded by the
 * class lock of the synchronized static methods. Failures go through onHandleFailure, which maps
 * exceptions to numeric codes and, for rejected credentials, drops the cached client and token and
 * refreshes the token asynchronously. Request headers and moderation request bodies are also built
 * here from the token and stored settings.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;
import android.text.TextUtils;

import cc.norsavio.obslib.bean.HuaweiBucketBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.bean.ModerationImageBean;
import cc.norsavio.obslib.bean.ModerationTextBean;
import cc.norsavio.obslib.callback.OBSHandleCallback;
import cc.norsavio.obslib.config.ObsConfig;

import com.google.gson.Gson;
import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.exception.ObsException;
import com.obs.services.model.AppendObjectRequest;
import com.obs.services.model.AppendObjectResult;
import com.obs.services.model.CopyObjectRequest;
import com.obs.services.model.CopyObjectResult;
import com.obs.services.model.DeleteObjectRequest;
import com.obs.services.model.DeleteObjectResult;
import com.obs.services.model.DeleteObjectsRequest;
import com.obs.services.model.DeleteObjectsResult;
import com.obs.services.model.GenericRequest;
import com.obs.services.model.GetObjectMetadataRequest;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

/**
 * 华为obs 操作相关工具类
 */

public class HuaweiObsUtils {

    // Obs客户端
    private static Map<String, ObsClient> mapObses;

    // 令牌对象
    private static Map<String, HuaweiTokenBean> mapTokens;

    // 时间转换名
    private static SimpleDateFormat simpleDateFormat;

    // 错误后 刷新原因 若不是则错误为400
    private static List<String> expireds = new ArrayList<>();

    static {
        // The parser runs in UTC so that getExpiresAt reads timestamps ending in Z as UTC and
        // returns epoch seconds that compare directly with System.currentTimeMillis() / 1000 in
        // getToken.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // 设置为UTC时间
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Error codes that mark the credentials as no longer usable. onHandleFailure lowercases
        // the server error code before the contains check, so every entry must be lowercase. Only
        // a 403 response whose code is in this list produces code 500 and a token refresh.
        expireds.add("accessdenied");
        expireds.add("accessforbidden");
        expireds.add("accountproblem");
        expireds.add("allaccessdisabled");
        expireds.add("deregisteruserid");
        expireds.add("frozenuserid");
        expireds.add("inarrearorinsufficientbalance");
        expireds.add("invalidaccesskeyid");
        expireds.add("invalidsecurity");
        expireds.add("signaturedoesnotmatch");

    }

    /**
     * 获取obs对象，获取不到返回null
     * @return
     */
    private static synchronized ObsClient getObs(String obsName, HuaweiTokenBean tokenBean) {

        // Returns null without caching anything when the name is empty or the token has no
        // credential, so callers stop quietly. Clients are cached per obsName, so a client built
        // from older credentials stays in use until clearObs removes it.
        if (TextUtils.isEmpty(obsName) || tokenBean == null || tokenBean.getCredential() == null) {
            return null;
        }

        // Created lazily under the class lock and shared by every operation thread.
        if (mapObses == null) {
            mapObses = new HashMap<>();
        }

        // A name mapped to null is removed and rebuilt below rather than returned.
        if (mapObses.containsKey(obsName)) {
            if (mapObses.get(obsName) != null) {
                return mapObses.get(obsName);
            } else {
                mapObses.remove(obsName);
            }
        }

        // The client uses the credential's temporary access key, secret and security token, and
        // takes its timeouts and retries from getConfig; the endpoint comes from the token bean
        // itself.
        ObsClient obsClient = new ObsClient(tokenBean.getCredential().getAccess(), tokenBean.getCredential().getSecret()
                , tokenBean.getCredential().getSecuritytoken(), getConfig(tokenBean.getEndpoint()));
        mapObses.put(obsName, obsClient);


        return obsClient;
    }
    /**
     * 从内存或本地获取令牌，获取不到或已过期则返回null
     *
     * @param context
     * @return
     */
    public static synchronized HuaweiTokenBean getToken(Context context, String obsName, Boolean isObsClient, Boolean isGet) {
        // Looks in memory first, then in stored preferences, where the token is kept encrypted as
        // JSON. isGet is unboxed whenever a token is found, and isObsClient whenever isGet is
        // true, so passing null for either then throws NullPointerException.
        if (context == null || TextUtils.isEmpty(obsName)) {
            return null;
        }

        if (mapTokens == null) {
            mapTokens = new HashMap<>();
        }

        // A name stored with a null value counts as absent, which is how an expired token cached
        // by an earlier call forces a fresh read from storage.
        HuaweiTokenBean tokenBean = mapTokens.containsKey(obsName) ? mapTokens.get(obsName) : null;

        // 内存中找不到 去本地中找
        if (tokenBean == null) {
            // The stored string is decrypted by NativeUtils.aesDecrypt and parsed with Gson. An
            // empty stored value or an empty decryption result both give null without touching the
            // memory map.
            String str = SharedObsUtils.getToken(context, "huawei", obsName);
            if (TextUtils.isEmpty(str)) {
                // 说明本地没有值
                return null;
            }

            String json = NativeUtils.aesDecrypt(str);

            if (TextUtils.isEmpty(json)) {
                // 解密失败
                return null;
            }

            // 解密成功 转为对象
            tokenBean = new Gson().fromJson(json, HuaweiTokenBean.class);
        }

        // 非空检查过期时间 若大于60秒的限制 则存在 反正返回null
        if (tokenBean != null && isGet) {

            // Expirations are epoch seconds, and a token must have at least 60 seconds left. For
            // example, with expiration 1000 and now 950 the difference is 50, which is below 60,
            // so the token counts as expired. Operations pass isObsClient true to check the
            // credential's own expiry; otherwise the bean's top-level expiration is used, and a
            // missing credential only fails the first check.
            Boolean isReturn = true;

            if (isObsClient) {
                if (tokenBean.getCredential() == null || tokenBean.getCredential().getExpiration() - (System.currentTimeMillis() / 1000) < 60) {
                    isReturn = false;
                }
            } else {
                if (tokenBean.getExpiration() - (System.currentTimeMillis() / 1000) < 60) {
                    isReturn = false;
                }
            }

            // The result is written back to memory only when isGet is true, and this includes null
            // for an expired token. With isGet false, a token loaded from storage is returned but
            // neither cached nor checked for expiry.
            tokenBean = isReturn ? tokenBean : null;

            // 保存结果
            mapTokens.put(obsName, tokenBean);
        }


        return tokenBean;
    }

    /**
     * 时间转令牌过期时间
     *
     * @param expires
     * @return
     */
    public static long getExpiresAt(String expires) {

        // Returns 0 for empty input and for any parse failure. An expiration of 0 lies far in the
        // past, so it fails the 60 second check in getToken.
        if (TextUtils.isEmpty(expires)) {
            return 0;
        }
        try {

            // 时间转换为标准时间
            String time = expires.replace("T", " ").replace("Z", "");

            // For example, a value of the form yyyy-MM-ddTHH:mm:ssZ becomes yyyy-MM-dd HH:mm:ss,
            // is parsed as UTC, and its milliseconds are divided by 1000 to give epoch seconds.
            return simpleDateFormat.parse(time).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 清除obs 为null 则全清除
     *
     * @param obsName
     */
    public static synchronized void clearObs(String obsName) {
        // There is nothing to clear before getObs has created the map.
        if (mapObses == null) {
            return;
        }

        // An empty or null name clears every cached client; otherwise only that name's client is
        // removed, so the next operation builds a new client from the current token.
        if (!TextUtils.isEmpty(obsName)) {
            if (mapObses.containsKey(obsName)) {
                mapObses.remove(obsName);
            }
        } else {
            mapObses.clear();
        }
    }

    /**
     * 清除内存和存储令牌 为null 则全部清除
     *
     * @param obsName
     */
    public static synchronized void clearToken(Context context, String obsName) {
        // 清除存储和内存

        SharedObsUtils.setToken(context, "huawei", "", obsName);

        // Storage has already been overwritten with an empty value for this name, so getToken will
        // find nothing there. The memory map, if it exists yet, is cleared the same way as in
        // clearObs, with all names cleared when obsName is empty.
        if (mapTokens == null) {
            return;
        }

        if (!TextUtils.isEmpty(obsName)) {
            if (mapTokens.containsKey(obsName)) {
                mapTokens.remove(obsName);
            }
        } else {
            mapTokens.clear();
        }
    }

    /**
     * 刷新令牌 --- 异步
     *
     * @param context
     */
    private static void refreshToken(final Context context, final String obsName, final OBSHandleCallback obsHandleCallback) {

        // Runs on its own thread and reports only through callback.refreshToken, passing whatever
        // TokenUtils returned, possibly null.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject jsonObject;

                // Without a configured URL the token comes from TokenUtils by name; this call
                // differs from the one in getObjectToken only in its last argument.
                if (ObsConfig.huaweiObsRetrofit == null || TextUtils.isEmpty(ObsConfig.huaweiObsRetrofit.getUrl())) {
                    jsonObject = TokenUtils.getToken(context, "huawei", obsName, 1, 1);
                } else {

                    // 重新刷新令牌标识
                    if (ObsConfig.huaweiObsRetrofit.getParams() == null) {
                        // The params map is created on demand because the refresh flag is stored
                        // in it.
                        ObsConfig.huaweiObsRetrofit.setParams(new HashMap<>());
                    }

                    // The flag is put into the shared params map for this request only and is
                    // removed afterwards, so later getObjectToken requests do not send it.
                    ObsConfig.huaweiObsRetrofit.getParams().put("refresh", "1");

                    try {
                        jsonObject = TokenUtils.getToken(context, ObsConfig.huaweiObsRetrofit.getUrl(),
                                "huawei", ObsConfig.huaweiObsRetrofit.getParams()
                                , ObsConfig.huaweiObsRetrofit.getHeaders());
                    } finally {
                        // Being in a finally block, the removal also happens when the token
                        // request throws.
                        ObsConfig.huaweiObsRetrofit.getParams().remove("refresh");
                    }
                }

                // With a null callback, the fetched token is simply discarded here.
                if (obsHandleCallback != null) {
                    obsHandleCallback.refreshToken(jsonObject);
                }
            }
        }).start();

    }

    /**
     * 获取obs配置
     *
     * @param endPoint
     * @return
     */
    private static ObsConfiguration getConfig(String endPoint) {
        // An empty endpoint gives no configuration at all, and getObs passes that null straight to
        // the ObsClient constructor.
        if (TextUtils.isEmpty(endPoint)) {
            return null;
        }
        ObsConfiguration config = new ObsConfiguration();
        config.setEndPoint(endPoint);

        // Every client built by getObs gets 30 second connect and socket timeouts and up to 2
        // retries.
        config.setConnectionTimeout(30 * 1000);
        config.setSocketTimeout(30 * 1000);
        config.setMaxErrorRetry(2);

        return config;
    }

    // ------------------- 操作 ---------------------


    /**
     * 上传文件
     *
     * @param context
     * @param objectKey
     * @param volume
     * @param data
     * @param obsHandleCallback
     */
    public static void upload(final Context context, final String obsName, final String volume, final String objectKey, final Object data, final OBSHandleCallback obsHandleCallback) {
        // Any missing argument returns at once with no callback, so the caller gets no signal of
        // the rejection.
        if (context == null || TextUtils.isEmpty(obsName) || TextUtils.isEmpty(volume) || TextUtils.isEmpty(objectKey) || data == null) {
            return;
        }
        // Everything after validation runs on a new thread per call, so upload returns before the
        // transfer starts.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 从本地或内存中获取令牌
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);

                // With no valid token, getObjectToken fetches one synchronously on this worker
                // thread. If that yields nothing, the operation ends without any callback;
                // otherwise the call restarts on a fresh thread and reads the token again through
                // getToken.
                if (tokenBean == null) {

                    // 无法获取到obs令牌
                    if (getObjectToken(context, obsName) == null) {
                        // 无法获取到令牌 -- 失败
                        return;
                    }

                    // 重新刷新一次
                    upload(context, obsName, volume, objectKey, data, obsHandleCallback);
                    return;
                }


                // A null client, which comes from a token without a credential, ends the upload
                // with no callback.
                ObsClient obsClient = getObs(obsName, tokenBean);

                // 操作客户端错误 终止
                if (obsClient == null) {
                    return;
                }

                // The request is created before the try block so onHandleFailure can report it
                // even when the bucket lookup fails.
                final PutObjectRequest putObjectRequest = new PutObjectRequest();
                putObjectRequest.setObjectKey(objectKey);


                try {
                    // The bucket is found by serializing the token bean back to JSON and reading
                    // the field whose name equals volume. If that field is absent or parses to
                    // null, nothing is uploaded and no callback fires; a JSON error here goes to
                    // onHandleFailure.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(volume)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(volume), HuaweiBucketBean.class);
                        if (bucketBean != null) {

                            // 通过对象获得存储桶
                            putObjectRequest.setBucketName(bucketBean.getBucket());

                            // 得到上传的File对象即为上传对象
                            if (data instanceof String) {
                                // A String is taken as a local file path, and byte arrays and
                                // streams are sent as input. Any other type leaves the request
                                // without a body source.
                                putObjectRequest.setFile(new File((String) data));
                            } else if (data instanceof byte[]) {
                                putObjectRequest.setInput(new ByteArrayInputStream((byte[]) data));
                            } else if (data instanceof File) {
                                putObjectRequest.setFile((File) data);
                            } else if (data instanceof InputStream) {
                                putObjectRequest.setInput((InputStream) data);
                            }

                            // 设置上传进度接听类
                            putObjectRequest.setProgressListener(new ProgressListener() {
                                @Override
                                public void progressChanged(ProgressStatus status) {
                                    // 通过这里获取上传进度
                                    if (obsHandleCallback != null) {
                                        obsHandleCallback.onProgress(putObjectRequest, status.getTransferredBytes(), status.getTotalBytes());
                                    }
                                }
                            });


                            // 每512字节回调一次进度条
                            putObjectRequest.setProgressInterval(1024 * 1 / 2);

                            // 上传
                            PutObjectResult result = obsClient.putObject(putObjectRequest);

                            // onSuccess is called on this worker thread, not the thread that
                            // called upload.
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(putObjectRequest, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Every exception, whether from the SDK or from JSON parsing, goes to
                    // onHandleFailure with this request, which chooses the code and may start a
                    // token refresh.
                    onHandleFailure(context, obsName, putObjectRequest, e, obsHandleCallback);
                }

            }
        }).start();
    }

    /**
     * 续传
     *
     * @param context
     * @param volume
     * @param objectKey
     * @param data
     * @param position
     * @param obsHandleCallback
     */
    public static void appendUpload(final Context context, final String obsName, final String volume, final String objectKey, final Object data, final long position, final OBSHandleCallback obsHandleCallback) {

        // A negative position is rejected silently along with missing arguments. A 409 response
        // with error code positionnotequaltolength is later reported as 509.
        if (context == null || TextUtils.isEmpty(obsName) || TextUtils.isEmpty(volume) || TextUtils.isEmpty(objectKey) || data == null || position < 0) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 从本地或内存中获取令牌
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);

                // Uses the same token recovery as upload: fetch synchronously, give up silently on
                // failure, otherwise restart on a new thread with the same position.
                if (tokenBean == null) {
                    // 无法获取到obs令牌
                    if (getObjectToken(context, obsName) == null) {
                        // 无法获取到令牌 -- 失败
                        return;
                    }

                    // 重新刷新一次
                    appendUpload(context, obsName, volume, objectKey, data, position, obsHandleCallback);
                    return;
                }

                ObsClient obsClient = getObs(obsName, tokenBean);

                if (obsClient == null) {
                    return;
                }

                // Created outside the try block so a failure can report it.
                final AppendObjectRequest appendObjectRequest = new AppendObjectRequest();
                appendObjectRequest.setObjectKey(objectKey);
                appendObjectRequest.setPosition(position);

                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(volume)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(volume), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            // 通过对象获得存储桶
                            appendObjectRequest.setBucketName(bucketBean.getBucket());

                            //设置续传上传的File，即上传对象
                            if (data instanceof String) {
                                // Accepts data in the same four forms as upload; other types leave
                                // no body source.
                                appendObjectRequest.setFile(new File((String) data));
                            } else if (data instanceof byte[]) {
                                appendObjectRequest.setInput(new ByteArrayInputStream((byte[]) data));
                            } else if (data instanceof File) {
                                appendObjectRequest.setFile((File) data);
                            } else if (data instanceof InputStream) {
                                appendObjectRequest.setInput((InputStream) data);
                            }

                            appendObjectRequest.setProgressListener(new ProgressListener() {
                                @Override
                                public void progressChanged(ProgressStatus status) {
                                    // 此处用于查看续传上传进度
                                    if (obsHandleCallback != null) {
                                        obsHandleCallback.onProgress(appendObjectRequest, status.getTransferredBytes(), status.getTotalBytes());
                                    }
                                }
                            });
                            // 每512字节回调一次进度条
                            appendObjectRequest.setProgressInterval(1024 * 1 / 2);

                            // 续传上传 data 类型和 上传一致
                            final AppendObjectResult result = obsClient.appendObject(appendObjectRequest);

                            // Success is reported with the append result on the worker thread.
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(appendObjectRequest, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, appendObjectRequest, e, obsHandleCallback);
                }

            }
        }).start();
    }

    /**
     * 批量删除
     *
     * @param context
     * @param volume
     * @param objectKeys
     * @param obsHandleCallback
     */
    public static void deletes(final Context context, final String obsName, final String volume, final List<String> objectKeys, final OBSHandleCallback obsHandleCallback) {
        // Null or empty lists, and lists of 1000 or more keys, are rejected with no callback, so a
        // batch carries 2 to 999 keys. For example, a list of 1000 keys does nothing and must be
        // split by the caller.
        if (context == null || TextUtils.isEmpty(obsName) || TextUtils.isEmpty(volume) || objectKeys == null || objectKeys.size() == 0 || objectKeys.size() >= 1000) {
            return;
        }

        // A single key goes through delete, so the callback then receives a DeleteObjectRequest
        // instead of a batch request.
        if (objectKeys.size() == 1) {

            // 单划
            delete(context, obsName, volume, objectKeys.get(0), obsHandleCallback);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 从本地或内存中获取令牌
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);

                // The restart runs the size checks and the single-key shortcut again on the same
                // list.
                if (tokenBean == null) {
                    // 无法获取到obs令牌
                    if (getObjectToken(context, obsName) == null) {
                        // 无法获取到令牌 -- 失败
                        return;
                    }

                    // 重新刷新一次
                    deletes(context, obsName, volume, objectKeys, obsHandleCallback);
                    return;
                }

                ObsClient obsClient = getObs(obsName, tokenBean);

                if (obsClient == null) {
                    return;
                }

                // Stays null until the bucket is known, so onHandleFailure may receive a null
                // request when the JSON lookup fails.
                DeleteObjectsRequest deleteObjectsRequest = null;
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(volume)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(volume), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            deleteObjectsRequest = new DeleteObjectsRequest(bucketBean.getBucket());

                            // 要删除的key列表
                            for (String objectKey : objectKeys) {
                                // Keys are added without a version, and duplicates in the list are
                                // passed through as given.
                                deleteObjectsRequest.addKeyAndVersion(objectKey);
                            }

                            // 批量删除
                            DeleteObjectsResult result = obsClient.deleteObjects(deleteObjectsRequest);

                            // The whole batch result goes to onSuccess; this code does not inspect
                            // individual keys.
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(deleteObjectsRequest, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, deleteObjectsRequest, e, obsHandleCallback);
                }
            }
        }).start();

    }

    /**
     * 单划删除
     *
     * @param context
     * @param obsName
     * @param volume
     * @param objectKey
     * @param obsHandleCallback
     */
    public static void delete(final Context context, final String obsName, final String volume, final String objectKey, final OBSHandleCallback obsHandleCallback) {
        // Missing arguments end the call with no callback, as in the other operations.
        if (context == null || TextUtils.isEmpty(obsName) || TextUtils.isEmpty(volume) || TextUtils.isEmpty(objectKey)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 从本地或内存中获取令牌
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);

                // Same recovery as the other operations: a silent stop when no token can be
                // fetched, otherwise a restart on a new thread.
                if (tokenBean == null) {
                    // 无法获取到obs令牌
                    if (getObjectToken(context, obsName) == null) {
                        // 无法获取到令牌 -- 失败
                        return;
                    }

                    // 重新刷新一次
                    delete(context, obsName, volume, objectKey, obsHandleCallback);
                    return;
                }

                ObsClient obsClient = getObs(obsName, tokenBean);

                if (obsClient == null) {
                    return;
                }
                // Null until the bucket resolves, so a JSON failure reports a null request.
                DeleteObjectRequest deleteObjectRequest = null;
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(volume)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(volume), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            deleteObjectRequest = new DeleteObjectRequest(bucketBean.getBucket(), objectKey);

                            //删除指定key的对象
                            DeleteObjectResult result = obsClient.deleteObject(deleteObjectRequest);


                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(deleteObjectRequest, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, deleteObjectRequest, e, obsHandleCallback);
                }

            }
        }).start();
    }

    /**
     * 拷贝一个文件 --- 不同的存储桶
     *
     * @param context
     * @param obsName
     * @param volumeSource
     * @param volumeTarget
     * @param objectKey
     * @param obsHandleCallback
     */
    public static void copy(Context context, String obsName, String volumeSource, String volumeTarget, String objectKey, OBSHandleCallback obsHandleCallback) {
        // The short form copies to the same key in the target volume.
        copy(context, obsName, volumeSource, volumeTarget, objectKey, objectKey, obsHandleCallback);
    }

    /**
     * @param context
     * @param obsName
     * @param volumeSource
     * @param volumeTarget
     * @param objectKeySource
     * @param objectKeyTarget
     * @param obsHandleCallback
     */
    public static void copy(final Context context, final String obsName, final String volumeSource, final String volumeTarget, final String objectKeySource, final String objectKeyTarget, final OBSHandleCallback obsHandleCallback) {
        // Both volumes and both keys must be non-empty, or the call returns with no callback.
        if (context == null || TextUtils.isEmpty(obsName) || TextUtils.isEmpty(volumeSource) || TextUtils.isEmpty(volumeTarget) || TextUtils.isEmpty(objectKeySource) || TextUtils.isEmpty(objectKeyTarget)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 从本地或内存中获取令牌
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);

                if (tokenBean == null) {
                    // 无法获取到obs令牌
                    if (getObjectToken(context, obsName) == null) {
                        // 无法获取到令牌 -- 失败
                        return;
                    }


                    // 重新刷新一次
                    copy(context, obsName, volumeSource, volumeTarget, objectKeySource, objectKeyTarget, obsHandleCallback);
                    return;
                }


                ObsClient obsClient = getObs(obsName, tokenBean);

                // 操作客户端错误 终止
                if (obsClient == null) {
                    return;
                }

                CopyObjectRequest copyObjectRequest = null;
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    // Both volume names must be fields of the token JSON; if either is missing,
                    // nothing is copied and no callback fires. One client, and so one set of
                    // credentials, is used for both buckets.
                    if (jsonObject.has(volumeSource) && jsonObject.has(volumeTarget)) {

                        HuaweiBucketBean bucketSourceBean = new Gson().fromJson(jsonObject.getString(volumeSource), HuaweiBucketBean.class);
                        HuaweiBucketBean bucketTargetBean = new Gson().fromJson(jsonObject.getString(volumeTarget), HuaweiBucketBean.class);
                        if (bucketSourceBean != null && bucketTargetBean != null) {

                            // 设定源桶和目标对象
                            copyObjectRequest = new CopyObjectRequest(bucketSourceBean.getBucket(), objectKeySource, bucketTargetBean.getBucket(), objectKeyTarget);


                            // 开始复制
                            CopyObjectResult result = obsClient.copyObject(copyObjectRequest);


                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(copyObjectRequest, result);
                            }
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, copyObjectRequest, e, obsHandleCallback);
                }
            }
        }).start();
    }

    /**
     * 获取文件信息
     *
     * @param context
     * @param obsName
     * @param volume
     * @param objectKey
     * @param obsHandleCallback
     */
    public static void getFileInfo(final Context context, final String obsName, final String volume, final String objectKey, final OBSHandleCallback obsHandleCallback) {
        // Missing arguments end the call silently.
        if (context == null || TextUtils.isEmpty(obsName) || TextUtils.isEmpty(volume) || TextUtils.isEmpty(objectKey)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // 从本地或内存中获取令牌
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);

                if (tokenBean == null) {

                    // 无法获取到obs令牌
                    if (getObjectToken(context, obsName) == null) {
                        // 无法获取到令牌 -- 失败
                        return;
                    }

                    // 重新刷新一次
                    getFileInfo(context, obsName, volume, objectKey, obsHandleCallback);
                    return;
                }
                ObsClient obsClient = getObs(obsName, tokenBean);

                if (obsClient == null) {
                    return;
                }

                // The request exists before the try block, but the bucket name is set only after
                // the lookup, so a failure report may carry a request without a bucket.
                GetObjectMetadataRequest getObjectMetadataRequest = new GetObjectMetadataRequest();
                getObjectMetadataRequest.setObjectKey(objectKey);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(volume)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(volume), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            // 通过对象获得存储桶
                            getObjectMetadataRequest.setBucketName(bucketBean.getBucket());

                            // 获取文件信息
                            ObjectMetadata objectMetadata = obsClient.getObjectMetadata(getObjectMetadataRequest);

                            if (obsHandleCallback != null) {
                                // The metadata, not the object body, is passed to onSuccess.
                                obsHandleCallback.onSuccess(getObjectMetadataRequest, objectMetadata);
                            }
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, getObjectMetadataRequest, e, obsHandleCallback);
                }

            }
        }).start();
    }

    /**
     * 下载一个文件
     *
     * @param context
     * @param obsName
     * @param volume
     * @param objectKey
     */
    public static void down(Context context, final String obsName, String volume, String objectKey, OBSHandleCallback callback) {
        // -1 for both ends means no range, because the private overload sets a range only when
        // begin >= 0 and end >= begin.
        down(context, obsName, volume, objectKey, -1, -1, callback);
    }

    /**
     * 下载有范围的文件
     *
     * @param context
     * @param obsName
     * @param volume
     * @param objectKey
     * @param begin
     * @param end
     * @param callback
     */
    private static void downRange(Context context, final String obsName, String volume, String objectKey, long begin, long end, OBSHandleCallback callback) {
        // Invalid ranges are dropped with no callback. For example, begin 10 with end 5 returns
        // here, while begin 0 with end 0 is allowed.
        if (begin < 0 || end < begin) {
            return;
        }

        down(context, obsName, volume, objectKey, begin, end, callback);
    }


    /**
     * 通过obs下载
     *
     * @param context
     * @param obsName
     * @param volume
     * @param objectKey
     */
    private static void down(final Context context, final String obsName, final String volume, final String objectKey, final long begin, final long end, final OBSHandleCallback obsHandleCallback) {

        // Missing arguments end the call silently.
        if (context == null || TextUtils.isEmpty(obsName) || TextUtils.isEmpty(volume) || TextUtils.isEmpty(objectKey)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 从本地或内存中获取令牌
                HuaweiTokenBean tokenBean = getToken(context, obsName, true, true);

                if (tokenBean == null) {
                    // 无法获取到obs令牌
                    if (getObjectToken(context, obsName) == null) {
                        // 无法获取到令牌 -- 失败
                        return;
                    }

                    // 重新刷新一次
                    down(context, obsName, volume, objectKey, begin, end, obsHandleCallback);
                    return;
                }

                ObsClient obsClient = getObs(obsName, tokenBean);

                // 操作客户端错误 终止
                if (obsClient == null) {
                    return;
                }

                GetObjectRequest getObjectRequest = new GetObjectRequest();
                getObjectRequest.setObjectKey(objectKey);
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(tokenBean));
                    if (jsonObject.has(volume)) {
                        HuaweiBucketBean bucketBean = new Gson().fromJson(jsonObject.getString(volume), HuaweiBucketBean.class);
                        if (bucketBean != null) {
                            // 通过对象获得存储桶
                            getObjectRequest.setBucketName(bucketBean.getBucket());
                            // For example, the public down passes -1 and -1, which skips this
                            // block and requests the whole object; downRange with 0 and 99 sets
                            // rangeStart 0 and rangeEnd 99.
                            if (begin >= 0 && end >= begin) {
                                getObjectRequest.setRangeStart(begin);
                                getObjectRequest.setRangeEnd(end);
                            }

                            // The ObsObject is handed to onSuccess as returned; nothing here reads
                            // its content.
                            ObsObject obsObject = obsClient.getObject(getObjectRequest);
                            // 开始下载
                            if (obsHandleCallback != null) {
                                obsHandleCallback.onSuccess(getObjectRequest, obsObject);
                            }
                        }
                    }
                } catch (Exception e) {
                    onHandleFailure(context, obsName, getObjectRequest, e, obsHandleCallback);
                }

            }
        }).start();
    }


    /**
     * obs 操作失败统一回调处理
     *
     * @param context
     * @param obsName
     * @param request
     * @param e
     * @param callback
     */
    private static void onHandleFailure(Context context, String obsName, GenericRequest request, Exception e, OBSHandleCallback callback) {

        // Codes are this library's own, not HTTP statuses: 404 missing local file, 403 network
        // failure, 405 other IO error, 500 rejected credentials with a refresh started, 504
        // missing object, 509 append position mismatch, and 400 for anything else.
        int code = 400;

        e.printStackTrace();

        // Network errors are recognized both directly and one level down as the cause. Because
        // that branch comes first, an ObsException wrapping a SocketTimeoutException is reported
        // as 403 before the ObsException branch is reached.
        if (e != null) {

            // 信息抛出
            String message = e.getMessage();

            // 异常原因
            if (e instanceof FileNotFoundException) {

                // 文件不存在
                code = 404;

            } else if (e instanceof UnknownHostException || e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof SSLException
                    || (e.getCause() != null && (e.getCause() instanceof UnknownHostException || e.getCause() instanceof SocketException || e.getCause() instanceof SocketTimeoutException || e.getCause() instanceof ConnectException || e.getCause() instanceof SSLException))) {
                // 网络异常
                code = 403;

            } else if (e instanceof ObsException) {

                // obsError错误

                ObsException obsException = (ObsException) e;

                // 错误原因
                String errorCode = obsException.getErrorCode();

                // Http状态码
                int responseCode = obsException.getResponseCode();

                // 错误码为空时，需要从ResponseHeader里面获取[Error-Code]
                // header 信息通过返回 如果error

                if (TextUtils.isEmpty(errorCode)) {

                    // When the exception carries no error code, the response headers are scanned
                    // for a key equal to error-code after lowercasing and trimming, so header case
                    // and padding do not matter, and the first match wins.
                    Map<String, String> headers = obsException.getResponseHeaders();
                    if (headers != null) {
                        for (String key : headers.keySet()) {
                            if (TextUtils.isEmpty(key)) {
                                continue;
                            }

                            if (key.toLowerCase().trim().equals("error-code")) {
                                errorCode = headers.get(key);
                                break;
                            }

                        }
                    }
                }

                // 根据三种不同的状态码 进行回调处理异常

                if (responseCode == 403) {

                    // 通过异常确定 回调是否抛403
                    code = 400;

                    // 刷新令牌回调
                    if (!TextUtils.isEmpty(errorCode) && expireds.contains(errorCode.toLowerCase())) {
                        // For example, a 403 with error code SignatureDoesNotMatch lowercases to
                        // an entry in the list and gives 500, while a 403 with any other code
                        // stays 400.
                        code = 500;

                        // json 提示令牌过期 - 清除obs操作客户端 不然发出请求时报错没有权限导致一直不能使用 -- 重新刷新新的客户端 回调的时候回执行清空token 所以 清除内存中的token 重新加载
                        clearObs(obsName);
                        // The client is cleared first so the next operation builds a new one, and
                        // the token is cleared in memory and storage so getToken stops returning
                        // the rejected one.
                        clearToken(context, obsName);
                        // The refresh runs on its own thread and reports to callback.refreshToken,
                        // while onFailure below is called at once with 500, so the two callbacks
                        // may arrive in either order.
                        refreshToken(context, obsName, callback);
                    }
                } else if (responseCode == 404) {
                    // 回调抛404
                    code = 400;

                    // Only the nosuchkey error code turns a 404 into 504; other 404s stay 400 and
                    // then go through the message checks below.
                    if (!TextUtils.isEmpty(errorCode) && errorCode.toLowerCase().equals("nosuchkey")) {
                        // 文件不存在
                        code = 504;


                    }
                } else if (responseCode == 409) {
                    // 回调抛409
                    code = 400;

                    // Only positionnotequaltolength turns a 409 into 509; other 409s stay 400.
                    if (!TextUtils.isEmpty(errorCode) && errorCode.toLowerCase().equals("positionnotequaltolength")) {
                        // 仅追加时的值与文件长度不同
                        code = 509;
                    }
                }

            } else if (e instanceof IOException) {

                // 别的io异常
                code = 405;

            }

            // 二次提取

            if (code == 400 && !TextUtils.isEmpty(message)) {
                // 判断断网或文件不存在
                if (message.indexOf("File doesnot exist") > -1 || message.indexOf("File doesn't exist") > -1) {

                    // The message fallback runs only while the code is still 400, including
                    // ObsException cases left at 400; a message naming a missing file gives 404.
                    code = 404;

                } else if (message.indexOf("UnknownHostException") > -1 || message.indexOf("SocketException") > -1
                        || message.indexOf("SocketTimeoutException") > -1 || message.indexOf("ConnectException") > -1
                        || message.indexOf("SSLException") > -1) {

                    // A message that contains one of these network exception class names gives
                    // 403, which catches network failures whose class name appears only in the
                    // message text.
                    code = 403;
                }

            }

            e.printStackTrace();

        }


        // onFailure receives the code, the request (possibly null for delete, deletes and copy)
        // and the original exception, on the worker thread where the failure occurred.
        if (callback != null) {
            callback.onFailure(code, request, e);

        }
    }

    /**
     * 获取技术文档上的请求头
     *
     * @param tokenBean
     * @return
     */
    public static Map<String, String> getTokenHeaders(HuaweiTokenBean tokenBean) {
        // Content-Type is always set. X-Auth-Token is added only when a bean is given, and holds
        // whatever its getToken returns, possibly null.
        Map<String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json;charset=utf8");

        if (tokenBean != null) {
            headers.put("X-Auth-Token", tokenBean.getToken());
        }

        return headers;
    }

    /**
     * 获取审核body --- 图片
     *
     * @param context
     * @param url
     * @return
     */
    public static ModerationImageBean getModerationImageBody(Context context, String url) {
        // A null context or empty URL gives null instead of a body.
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }

        ModerationImageBean body = new ModerationImageBean();
        // Image bodies use event type album and the moderation categories saved in storage for
        // this context.
        body.setEvent_type("album");
        body.setUrl(url);
        body.setCategories(SharedObsUtils.getModerationCategories(context));
        return body;
    }

    /**
     * 获取审核body --- 文本
     *
     * @param msg
     * @return
     */
    public static ModerationTextBean getModerationTextBody(String msg) {
        // Empty text gives null rather than a body.
        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        ModerationTextBean body = new ModerationTextBean();
        body.setEvent_type("article");
        // The data object comes from initData on the body and is then set back onto it, so the
        // text ends up inside the data part.
        ModerationTextBean.DataBean dataBean = body.initData();
        dataBean.setText(msg);

        body.setData(dataBean);
        return body;
    }

    // ---------------------------------- 令牌 --------------------------
    /**
     * 获取令牌结果 --- 异常可能为null
     *
     * @param context
     * @param obsName
     * @return
     */
    private static JSONObject getObjectToken(Context context, String obsName) {

        // Runs synchronously on the caller's thread, and every caller here is an operation worker
        // thread. The result may be null, which the operations treat as failure and stop without a
        // callback.
        if (TextUtils.isEmpty(obsName)) {
            return null;
        }

        JSONObject jsonObject;
        // Without a configured URL the token is fetched by name through TokenUtils; with one, the
        // configured URL, params and headers are sent without the refresh flag that refreshToken
        // adds.
        if (ObsConfig.huaweiObsRetrofit == null || TextUtils.isEmpty(ObsConfig.huaweiObsRetrofit.getUrl())) {
            jsonObject = TokenUtils.getToken(context, "huawei", obsName, 1, 0);
        } else {

            jsonObject = TokenUtils.getToken(context, ObsConfig.huaweiObsRetrofit.getUrl(), "huawei", ObsConfig.huaweiObsRetrofit.getParams(), ObsConfig.huaweiObsRetrofit.getHeaders());
        }

        return jsonObject;
    }

}
