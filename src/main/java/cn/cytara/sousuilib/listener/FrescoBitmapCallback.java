package cn.cytara.sousuilib.listener;

import android.net.Uri;

/**
 * Result of FrescoLoadUtils.loadImageBitmap, on the main thread.
 */
public interface FrescoBitmapCallback<T> {
    void onSuccess(Uri uri, T result);

    void onCancel(Uri uri);

    void onFailure(Uri uri, Throwable throwable);
}
