/*
 * Turns local files into content URIs from the app's FileProvider, whose authority is the package
 * name plus .fileprovider. It then either grants one package read access or hands the file to the
 * system chooser.
 */
package cc.norsavio.sharelib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * @Description: 通过系统分享发送文件
 */
public class SendUtils {

    /**
     * The file's content Uri from the app's FileProvider, readable by the app pkg.
     */
    public static Uri getFileUri(Context context, File file, String pkg) {
        // FileProvider throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // The read grant to pkg lasts until it is revoked or the device restarts.
        context.grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    /**
     * Offers the file to every app that takes it, through the system chooser.
     */
    public static void sendAll(Context context, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        // Lets the receiving app read the stream URI without a separate grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享到");
        // startActivity from a non-Activity context such as an Application needs
        // FLAG_ACTIVITY_NEW_TASK, or it throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
