package cn.cytara.utils;

import android.content.Context;
import android.net.Uri;

import cn.cytara.sousuilib.utils.SharedUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

/**
 * Uploads a picture (Qiniu form upload) to the upload host "qiniu" of the server setting; the
 * handler gets the answer.
 */
public class QiniuUpload {

    public static void UploadImages(String path, String key, String token, Context context, UpCompletionHandler upCompletionHandler) {
        Uri server = Uri.parse(SharedUtils.getBaseUrl(context));
        Configuration config = new Configuration.Builder()
                .useHttps(false)
                .zone(new FixedZone(new String[]{server.getEncodedAuthority() + server.getEncodedPath() + "qiniu"}))
                .build();
        new UploadManager(config).put(path, key, token, upCompletionHandler, null);
    }
}
