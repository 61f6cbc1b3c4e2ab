/*
 * Converts dp to pixels and reads the status bar height in pixels.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {
    /**
     * dp 转 px
     */
    public static float dp2px(Context context, float dpValue) {
        // The result is not rounded: 8 dp at density 2.75 gives 22.0f, and 10 dp gives 27.5f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * 状态栏高度(px)，取系统资源 status_bar_height，没有时为 0
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // An id of 0 means the resource was not found, which leads to the 0 fallback.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
