package com.telririx.doclib.engine;

import cc.norsavio.slideextlib.pictureconfig.ImageCompressEngine;

/**
 * The same Luban compress engine as slideextlib's.
 */
public class ImageCropCompressEngine extends ImageCompressEngine {
}
