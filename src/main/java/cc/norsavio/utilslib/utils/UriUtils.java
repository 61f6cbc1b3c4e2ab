/*
 * Resolves a Uri to a readable local path in steps: a scheme check, a name lookup with a fallback,
 * then a copy into the cache. Each failing step returns null.
 */
package cc.norsavio.utilslib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

public class UriUtils {
    /**
     * 取 Uri 对应文件的绝对路径。file:// 直接取路径；content:// 读出内容，以原文件名存到缓存目录
     * cacheDir/uri/ 下再返回该副本的路径。失败返回 null。
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme, such as http, gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String name = null;
        Cursor cursor = null;
        try {
            // A failed query is logged and ignored, so the name fallback below still runs.
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Keeps only the last path part, so a name cannot point outside the cache folder.
        name = new File(name).getName();
        // Two sources with the same display name map to the same cache file.
        File file = new File(context.getCacheDir(), "uri/" + name);
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null || !FileUtils.writeFile(file, inputStream, false)) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Returns the path of the copy, so edits to that file do not reach the source.
        return file.getAbsolutePath();
    }
}
