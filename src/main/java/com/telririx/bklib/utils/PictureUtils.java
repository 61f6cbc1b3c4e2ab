package com.telririx.bklib.utils;

/**
 * The same picture picker look as PictureSelectorConfig.getPictureSelectorStyle(Context).
 */
public class PictureUtils extends com.luck.picture.lib.config.PictureSelectorConfig {
}
