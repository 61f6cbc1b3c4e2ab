/*
 * No-op implementation of OSSHandleCallback; each method body is empty, so it can be passed as is,
 * or subclassed to override only the needed events.
 */
package cc.norsavio.obslib.callback;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

import org.json.JSONObject;

/**
 * Empty default implementation of {@link OSSHandleCallback}.
 */
public class OSSResultHandleCallback implements OSSHandleCallback {

    /**
     * 上传结果处理
     */
    @Override
    public void onSuccess(OSSRequest request, OSSResult result) {

    }

    /**
     * 上传错误处理
     */
    @Override
    public void onFailure(int http, OSSRequest request, Exception e) {

    }

    @Override
    public void onProgress(OSSRequest request, long currentSize, long totalSize) {

    }

    /**
     * Token data is discarded unless a subclass overrides this.
     */
    @Override
    public void refreshToken(JSONObject token) {

    }
}
