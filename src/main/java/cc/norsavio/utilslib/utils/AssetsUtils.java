/*
 * Reads files bundled in the app's assets: one method returns a text file's content, the other
 * decodes an image into a Bitmap; both give null when the asset cannot be opened.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtils {
    public static String read(Context context, String fileName) {
        String result = "";
        try (InputStreamReader in = new InputStreamReader(context.getResources().getAssets().open(fileName));
             BufferedReader reader = new BufferedReader(in)) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so a file with lines "a" and "b" yields "ab".
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 读取本地 Image(.png)
     *
     * @param context
     * @param path    直接传入包含后缀的名称 名称.png
     * @return
     */
    public static Bitmap readBitmap(Context context, String path) {
        try (InputStream is = context.getResources().getAssets().open(path)) {
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            // Any failure, including a missing asset, gives null; decodeStream also returns null
            // for data it cannot decode.
            return null;
        }
    }
}
