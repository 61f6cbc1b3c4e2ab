/*
 * No-op implementation of OBSHandleCallback; every method body is empty, so a subclass can
 * override only the events it needs.
 */
package cc.norsavio.obslib.callback;

import com.obs.services.model.GenericRequest;

import org.json.JSONObject;

/**
 * Empty default implementation of {@link OBSHandleCallback}.
 */
public class OBSResultHandleCallback implements OBSHandleCallback {

    /**
     * 上传结果处理
     */
    @Override
    public void onSuccess(GenericRequest request, Object result) {

    }

    /**
     * 上传错误处理
     */
    @Override
    public void onFailure(int http, GenericRequest request, Exception e) {

    }

    /**
     * Progress events are dropped unless a subclass overrides this.
     */
    @Override
    public void onProgress(GenericRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void refreshToken(JSONObject data) {

    }
}
