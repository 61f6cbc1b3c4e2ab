/*
 * Builds Universal Image Loader display options that show a default avatar while loading, on an
 * empty URI and on failure. The options cache images in memory and on disk, decode as RGB_565 and
 * draw rounded corners.
 */
package cn.cytara.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selredex.activity.R;

public class OptionsUtils {


    public static DisplayImageOptions getSimpleOptions(int magrinDp) {

        // imageScaleType is set twice, and the later IN_SAMPLE_POWER_OF_2 is the value built.
        // magrinDp goes straight to RoundedBitmapDisplayer as its corner radius.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ico_defalut_avatar)       //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.ico_defalut_avatar)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ico_defalut_avatar)       //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)                          //设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new RoundedBitmapDisplayer(magrinDp))// 将图片变成圆角图片
                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                .build();// 创建配置过得DisplayImageOption对象
        return options;
    }


}
