/*
 * Converts between image files, Bitmaps, bytes and Base64 data URIs. imageToBase64 labels a file
 * by its extension, while imageToPdfBase64 checks the first two bytes and re-encodes anything not
 * JPEG or PNG as JPEG through createJpegBitmap. The prefix helpers map a data URI or a path back
 * to an uppercase extension constant, compress re-encodes a file as WEBP, and bitmapToBytes gives
 * full-quality JPEG bytes. Failures inside the Base64 conversions come back as null.
 */
package cc.norsavio.utilslib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgUtils {
    /**
     * Data URI prefixes are lowercase; getImgBase64Prefix lowercases its input before matching
     * against them.
     */
    private static final String BASE64_JPEG_PREFIX = "data:image/jpeg;base64,";

    private static final String BASE64_JPG_PREFIX = "data:image/jpg;base64,";

    private static final String BASE64_PNG_PREFIX = "data:image/png;base64,";

    private static final String BASE64_GIF_PREFIX = "data:image/gif;base64,";

    private static final String BASE64_WEBP_PREFIX = "data:image/webp;base64,";

    /**
     * Extension constants are uppercase with a leading dot; paths are uppercased before
     * comparison, and these values are what the prefix helpers return.
     */
    private static final String JPEG = ".JPEG";

    private static final String JPG = ".JPG";

    private static final String PNG = ".PNG";

    private static final String GIF = ".GIF";

    private static final String WEBP = ".WEBP";

    /**
     * base64 图片内容转换
     *
     * @param imgPath 必须是文件结尾的，避免非标准正常的后缀名导致转换错误。
     * @return
     */
    public static String imageToBase64(String imgPath) {
        try {
            // Extensions not listed below keep the jpeg prefix, whatever the file holds.
            String prefix = BASE64_JPEG_PREFIX;
            if (imgPath.toUpperCase().endsWith(JPEG)) {
                // 默认前缀即为 JPEG
            } else if (imgPath.toUpperCase().endsWith(JPG)) {
                prefix = BASE64_JPG_PREFIX;
            } else if (imgPath.toUpperCase().endsWith(PNG)) {
                prefix = BASE64_PNG_PREFIX;
            } else if (imgPath.toUpperCase().endsWith(GIF)) {
                prefix = BASE64_GIF_PREFIX;
            } else if (imgPath.toUpperCase().endsWith(WEBP)) {
                prefix = BASE64_WEBP_PREFIX;
            }
            File imgFile = new File(imgPath);
            //将图片流以字符串形式存储下来
            int len = (int) imgFile.length();
            // The whole file is held in one array sized by the file length, and read with a single
            // read call.
            byte[] buffer = new byte[len];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imgFile));
            try {
                bis.read(buffer, 0, len);
            } finally {
                bis.close();
            }
            // NO_WRAP keeps the Base64 text on one line, so it can follow the data URI prefix
            // directly.
            return prefix + Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * base64 图片内容转换
     * 图片文件转码前需根据内容检查文件的真实格式类型，避免不符合其他系统校验
     *
     * @param filePath 本地图片路径
     * @return
     */
    public static String imageToPdfBase64(String filePath) {
        try {
            File imgFile = new File(filePath);
            //将图片流以字符串形式存储下来
            int count = (int) imgFile.length();
            byte[] codes = new byte[count];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(imgFile));
            try {
                bis.read(codes, 0, count);
            } finally {
                bis.close();
            }
            // Only the first two bytes become four hex digits; they are uppercased because
            // byteToHexString emits lowercase letters.
            String strFileType = byteArrayToHexString(codes).toUpperCase();
            //JPG 或 PNG 的文件头
            if (strFileType.equals("FFD8") || strFileType.equals("8950")) {
                // The header picks the type; the extension only chooses between "jpeg" and "jpg".
                String prefix = BASE64_JPEG_PREFIX;
                if (strFileType.equals("8950")) {
                    prefix = BASE64_PNG_PREFIX;
                } else if (filePath.toUpperCase().endsWith(JPEG)) {
                    // 默认前缀即为 JPEG
                } else if (filePath.toUpperCase().endsWith(JPG)) {
                    prefix = BASE64_JPG_PREFIX;
                }
                return prefix + Base64.encodeToString(codes, Base64.NO_WRAP);
            } else {
                // Any other format, such as WEBP or GIF, is decoded and re-encoded as JPEG, so the
                // prefix is always jpeg on this branch.
                Bitmap originImg = BitmapFactory.decodeByteArray(codes, 0, count);
                String imgBase64 = BASE64_JPEG_PREFIX + Base64.encodeToString(createJpegBitmap(originImg), Base64.NO_WRAP);
                return imgBase64;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads exactly bytes 0 and 1 and ignores the rest of the array.
     */
    private static String byteArrayToHexString(byte[] bytes) {
        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < 2; i++) {
            strBuf.append(byteToHexString(bytes[i]));
        }
        return strBuf.toString();
    }

    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    private static String byteToHexString(byte b) {
        int n = b;
        // Java bytes are signed; a byte holding 0xD8 reads as −40, and adding 256 gives 216, which
        // splits into digits 13 and 8, or "d8".
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * 将图片压缩为 WEBP 格式后保存到新路径
     *
     * @param oldpath  原图绝对路径
     * @param newPath  新图绝对路径
     * @return
     */
    public static Boolean compress(String oldpath, String newPath) {
        if (TextUtils.isEmpty(oldpath) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        // A path that cannot be decoded gives a null bitmap and false, before any output file is
        // opened.
        Bitmap bitmap = BitmapFactory.decodeFile(oldpath);
        if (bitmap == null) {
            return false;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // WEBP_LOSSY exists only from API 30 (VERSION_CODES.R); older releases use the WEBP
            // constant. Both encode at quality 70.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, 70, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 70, out);
            }
            // The parent folder is not created here, so a missing directory throws
            // FileNotFoundException, which gives false.
            File file = new File(newPath);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(out.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            out.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * 获取图片前缀,用于用Base64传输的图片
     *
     * @param base64
     * @return
     */
    public static String getImgBase64Prefix(String base64) {
        // Returns an extension constant such as ".PNG", not a data URI; a blank or unrecognised
        // string defaults to ".JPEG".
        if (TextUtils.isEmpty(base64)) {
            return JPEG;
        }
        if (base64.toLowerCase().trim().startsWith(BASE64_JPEG_PREFIX)) {
            return JPEG;
        }
        if (base64.toLowerCase().trim().startsWith(BASE64_JPG_PREFIX)) {
            return JPG;
        }
        if (base64.toLowerCase().trim().startsWith(BASE64_PNG_PREFIX)) {
            return PNG;
        }
        if (base64.toLowerCase().trim().startsWith(BASE64_WEBP_PREFIX)) {
            return WEBP;
        }
        if (base64.toLowerCase().trim().startsWith(BASE64_GIF_PREFIX)) {
            return GIF;
        }
        return JPEG;
    }

    /**
     * 获取图片前缀
     *
     * @param imgPath 不带参
     * @return
     */
    public static String getImgPrefix(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) {
            return JPEG;
        }
        // Anything after the first "?" is cut off, so "a/b.png?x=1" gives ".PNG"; ".jpeg" paths
        // and unknown extensions fall to the ".JPEG" default.
        String[] imgTemp = imgPath.split("\\?");
        if (imgTemp != null && !TextUtils.isEmpty(imgTemp[0])) {
            if (imgTemp[0].toUpperCase().trim().endsWith(JPG)) {
                return JPG;
            }
            if (imgTemp[0].toUpperCase().trim().endsWith(PNG)) {
                return PNG;
            }
            if (imgTemp[0].toUpperCase().trim().endsWith(WEBP)) {
                return WEBP;
            }
            if (imgTemp[0].toUpperCase().trim().endsWith(GIF)) {
                return GIF;
            }
        }
        return JPEG;
    }

    /**
     * 得到一个JPEG格式的byte[]
     *
     * @param bitmap
     * @return
     */
    public static byte[] createJpegBitmap(Bitmap bitmap) {
        byte[] result = null;
        if (bitmap != null) {
            try {
                // Drawing onto a fresh ARGB_8888 bitmap gives a copy that JPEG compression accepts
                // regardless of the source's config.
                Bitmap localBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                        .getHeight(), Bitmap.Config.ARGB_8888);
                Canvas localCanvas = new Canvas(localBitmap);
                localCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                localCanvas.save();
                localCanvas.restore();
                // 大家自己配置压缩参数吧
                ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG at quality 80; a null bitmap or any exception leaves the result null.
                localBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
                        localByteArrayOutputStream);
                result = localByteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }

    /**
     * bitmap 转 byte
     * @param bitmap bitmap
     * @return byteArray
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail at the largest JPEG size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written data.
            return os.toByteArray();
        } catch (IOException e) {
        }
        return null;
    }
}
