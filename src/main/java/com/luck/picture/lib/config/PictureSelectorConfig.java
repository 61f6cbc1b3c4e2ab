/*
 * Builds a fresh PictureSelectorStyle on each call from two parts. The main style paints the
 * status and navigation bars white. The title bar style has a white background, a black back icon,
 * and dark grey title and cancel text.
 */
package com.luck.picture.lib.config;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.luck.picture.lib.R;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;

/**
 * Project class in the picker's package: the picker's look, white bars with dark text as the editor.
 */
public class PictureSelectorConfig {

    public static PictureSelectorStyle getPictureSelectorStyle(Context context) {
        int white = ContextCompat.getColor(context, R.color.ps_color_white);
        SelectMainStyle mainStyle = new SelectMainStyle();
        mainStyle.setStatusBarColor(white);
        mainStyle.setNavigationBarColor(white);
        // Dark status-bar icons keep them readable on the white bar.
        mainStyle.setDarkStatusBarBlack(true);

        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(white);
        titleBarStyle.setTitleLeftBackResource(R.drawable.ps_ic_black_back);
        // The title and cancel text share the same #282828 grey.
        titleBarStyle.setTitleTextColor(Color.parseColor("#282828"));
        titleBarStyle.setTitleCancelTextColor(Color.parseColor("#282828"));

        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        selectorStyle.setSelectMainStyle(mainStyle);
        selectorStyle.setTitleBarStyle(titleBarStyle);
        return selectorStyle;
    }
}
