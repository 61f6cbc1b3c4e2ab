/*
 * Keeps one lazily opened DiskLruCache shared by all callers and reads or writes a single string
 * per key. Both public methods lock on the class and swallow IOException, returning null or doing
 * nothing.
 */
package cc.norsavio.obslib.utils;

import android.content.Context;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * 本地数据缓存（DiskLruCache），以 key 读写字符串
 */
public class DiskLruCacheUtils {

    private static DiskLruCache diskLruCache;

    private static DiskLruCache getCache(Context context) throws IOException {
        if (diskLruCache == null || diskLruCache.isClosed()) {
            // Uses app version 1 and one value per entry, capped at 100 * 1024 * 1024 =
            // 104,857,600 bytes. Changing the version discards existing entries on the next open,
            // and a closed instance is reopened here.
            diskLruCache = DiskLruCache.open(new File(context.getCacheDir(), "norsavio_data"), 1, 1, 100 * 1024 * 1024);
        }
        return diskLruCache;
    }

    /**
     * 读取，无则返回null
     */
    public static synchronized String read(Context context, String key) {
        try {
            // Index 0 is the only value an entry has, since the cache was opened with one value
            // per entry.
            DiskLruCache.Value value = getCache(context).get(key);
            return value == null ? null : value.getString(0);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized void write(Context context, String key, String data) {
        try {
            DiskLruCache.Editor editor = getCache(context).edit(key);
            // edit returns null while another edit of the same key is open, and the write is then
            // dropped.
            if (editor == null) {
                return;
            }
            try {
                editor.set(0, data);
                editor.commit();
            } finally {
                // Does nothing after a successful commit; if set threw, it aborts so the entry is
                // not left locked for editing.
                editor.abortUnlessCommitted();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
