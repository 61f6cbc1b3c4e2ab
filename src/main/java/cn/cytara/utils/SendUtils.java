package cn.cytara.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;

import java.io.File;

public class SendUtils {
    /**
     * 发送到电脑
     */
    public static void sendPc(Context context, String path) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri data;
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, "com.selredex.activity.fileprovider", new File(path));
        } else {
            data = Uri.fromFile(new File(path));
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, data);
        // setFlags replaces earlier flags, so the read permission is added again below; NEW_TASK
        // lets a non-activity Context start the activity.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("application/*");//此处可发送多种文件
        context.startActivity(shareIntent);
    }
}
