/*
 * Builds one VIEW intent for a local file and aims it either at WPS or at the stored editor app.
 * viewIntent picks a content URI on API 24 and above (file URI below) and a MIME type from the
 * extension; start launches it and turns a missing target into a toast rather than a crash.
 */
package cn.cytara.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import cn.cytara.sousuilib.utils.SharedUtils;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

import java.io.File;

/**
 * Opens a document in WPS, or in the editor app named by the start reply (SharedUtils
 * openPackageName/openClassName).
 */
public class OpenUtils {

    public static void openWps(Context context, String path) {
        Intent intent = viewIntent(context, path);
        // Restricting to the WPS package makes the intent fail with ActivityNotFoundException,
        // handled in start, when WPS is not installed.
        intent.setPackage("cn.wps.moffice_eng");
        start(context, intent);
    }

    public static void openEdit(Context context, String path) {
        Intent intent = viewIntent(context, path);
        String packageName = SharedUtils.getOpenPackageName(context);
        String className = SharedUtils.getOpenClassName(context);
        // A stored class name gives an explicit component; with none stored, the intent only
        // narrows to the package and the system chooses among its activities.
        if (!StringUtils.isEmpty(className)) {
            intent.setClassName(packageName, className);
        } else {
            intent.setPackage(packageName);
        }
        start(context, intent);
    }

    private static Intent viewIntent(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        if (Build.VERSION.SDK_INT >= 24) {
            // The grants let the target app read and write the content URI, which it could not
            // otherwise open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, "com.selredex.activity.fileprovider", file);
        } else {
            data = Uri.fromFile(file);
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        intent.setDataAndType(data, mime == null ? "*/*" : mime);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        try {
            // Any app matching the intent handles it; only the case of none is caught.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "无法打开该文件");
        }
    }
}
