/*
 * Receives outcomes of Alibaba OSS SDK requests: a typed success result, failure with a status
 * code, progress counts, and refreshed token data.
 */
package cc.norsavio.obslib.callback;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import org.json.JSONObject;

public interface OSSHandleCallback {

    void onSuccess(OSSRequest request, OSSResult result);

    void onFailure(int httpStatus, OSSRequest request, Exception e);

    void onProgress(OSSRequest request, long currentSize, long totalSize);

    /**
     * 刷新token
     */
    void refreshToken(JSONObject token);
}
