package com.telririx.doclib.engine;

/**
 * The same UCrop engine as slideextlib's.
 */
public class ImageCropEngine extends cc.norsavio.slideextlib.pictureconfig.ImageCropEngine {
}
