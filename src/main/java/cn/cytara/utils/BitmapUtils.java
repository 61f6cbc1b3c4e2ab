/*
 * Crops a bitmap from its top-left, keeping full width and a height of width*he/wi. For example,
 * 1080 wide at 16:9 keeps 607 rows. A null input gives null.
 */
package cn.cytara.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap ImageCropWithRect(Bitmap mbitmap, int wi, int he) {
        Bitmap bitmap = null;
        if (mbitmap != null) {
            int w = mbitmap.getWidth(); // 得到图片的宽
            bitmap = Bitmap.createBitmap(mbitmap, 0, 0, w, he * w / wi, null,
                    false);
        }
        return bitmap;
    }
}
