/*
 * Builds Universal Image Loader options that show one placeholder while loading, for empty URIs
 * and on failure, cache in memory and on disk, and draw rounded corners.
 */
package com.dornelor.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selredex.activity.R;

public class OptionsUtils
{
	
	
	
	/**
	 * Each call returns a new options object; radius goes unchanged to RoundedBitmapDisplayer as
	 * the corner radius.
	 */
	public static DisplayImageOptions getSimpleOptions(int radius)
	{
		// RGB_565 uses two bytes per pixel and drops alpha; the later imageScaleType call replaces
		// the earlier, so power-of-two subsampling applies.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.selected_bg)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.selected_bg)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.selected_bg)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				// 设置图片以圆角方式显示
				.displayer(new RoundedBitmapDisplayer(radius))
				.resetViewBeforeLoading(true).build();
		// 构建完成
		return options;

	}
	
}
