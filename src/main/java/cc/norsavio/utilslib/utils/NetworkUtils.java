/*
 * Reports whether the device has an active network that is connected.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Both checks are needed: with no active network the info is null, and an active network
        // may still be connecting. Whether the internet can actually be reached is not checked.
        return networkInfo != null && networkInfo.isConnected();
    }
}
