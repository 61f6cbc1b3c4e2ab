// Stand-in for XPopup's XPopupUtils (com.lxj.xpopup, not served by any registry): sizes in px.
package com.lxj.xpopup.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class XPopupUtils {
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getAppWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAppHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole display, system bars included.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Window window) {
        Resources resources = window != null ? window.getContext().getResources() : Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
