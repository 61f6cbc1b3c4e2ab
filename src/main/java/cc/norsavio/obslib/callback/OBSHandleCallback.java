/*
 * Reports OBS SDK request outcomes: an untyped success result, failure with a status code,
 * progress counts, and token refresh data.
 */
package cc.norsavio.obslib.callback;

import com.obs.services.model.GenericRequest;

import org.json.JSONObject;

public interface OBSHandleCallback {

    void onSuccess(GenericRequest request, Object result);

    void onFailure(int httpStatus, GenericRequest request, Exception e);

    void onProgress(GenericRequest request, long currentSize, long totalSize);

    void refreshToken(JSONObject data);
}
