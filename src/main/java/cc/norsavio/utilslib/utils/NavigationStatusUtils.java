/*
 * Colors the navigation bar from a color string and picks dark or light buttons to match it.
 */
package cc.norsavio.utilslib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;

public class NavigationStatusUtils {
    /**
     * 设置底部导航栏颜色，按钮深浅按颜色亮度决定(亮色背景用深色按钮)
     *
     * @param color 如 "#FFFFFF"、"#70000000"
     */
    public static void setNavigationStatusColor(Activity activity, String color) {
        // Relative luminance above 0.5 counts as light: "#FFFFFF" (1.0) gets dark buttons and
        // "#000000" (0.0) gets light ones. Color.parseColor throws IllegalArgumentException on a
        // string it cannot parse.
        setNavigationStatusColor(activity, color, androidx.core.graphics.ColorUtils.calculateLuminance(Color.parseColor(color)) > 0.5);
    }

    /**
     * 设置底部导航栏颜色
     *
     * @param light true 为亮色导航栏(深色按钮)
     */
    public static void setNavigationStatusColor(Activity activity, String color, boolean light) {
        Window window = activity.getWindow();
        window.setNavigationBarColor(Color.parseColor(color));
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(light);
    }
}
