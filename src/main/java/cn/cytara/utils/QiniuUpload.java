package cn.cytara.utils;

import android.content.Context;
import android.net.Uri;

import cn.cytara.sousuilib.utils.SharedUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

/**
 * Uploads a picture with the Qiniu SDK to the upload host under "qiniu" of the server setting; the
 * handler gets the SDK's answer.
 */
public class QiniuUpload {

    public static void UploadImages(String path, String key, String token, Context context, UpCompletionHandler upCompletionHandler) {
        // The SDK's own upload logs would go to Qiniu's log server: they stay off.
        com.qiniu.android.collect.Config.isRecord = false;
        com.qiniu.android.collect.Config.isUpload = false;
        Uri server = Uri.parse(SharedUtils.getBaseUrl(context));
        Configuration config = new Configuration.Builder()
                .useHttps(false)
                .zone(new FixedZone(new String[]{server.getEncodedAuthority() + server.getEncodedPath() + "qiniu"}))
                .build();
        new UploadManager(config).put(path, key, token, upCompletionHandler, null);
    }
}
