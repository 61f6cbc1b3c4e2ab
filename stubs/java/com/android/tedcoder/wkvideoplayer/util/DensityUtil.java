// Stand-in for the video player com.android.tedcoder.wkvideoplayer, not served by any registry: the
// screen size in pixels.
package com.android.tedcoder.wkvideoplayer.util;

import android.content.Context;

public class DensityUtil {

    public static float getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
