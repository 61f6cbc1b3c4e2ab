/*
 * Reports whether a package is installed by asking the PackageManager for it, with QQ counted when
 * either of two clients is present, and sends the user to a package's app-market page, showing a
 * toast when no market app can take the request.
 */
package cn.cytara.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;

/**
 * Whether an app is installed, and its page in the app market.
 */
public class InstallUtils {

    public static boolean isInstall(Context context, String packageName) {
        // An empty or null name counts as not installed, without asking the PackageManager.
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 request only basic info; the call serves as an existence test and its result
            // is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQClientAvailable(Context context) {
        // Either of the two Tencent clients counts as QQ being available.
        return isInstall(context, "com.tencent.mobileqq") || isInstall(context, "com.tencent.tim");
    }

    public static void goToMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a non-Activity context, such as the application, start the market screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, "未找到应用市场");
        }
    }
}
