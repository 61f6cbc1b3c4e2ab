/*
 * Reads the first clipboard item as text and always returns a string, with "" standing for every
 * missing case.
 */
package cc.norsavio.utilslib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    /**
     * 读取剪贴板第一条内容的文本，没有内容时返回 ""
     */
    public static String read(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns an item that holds only a URI or an intent into text, so such an
        // item does not come back as "".
        CharSequence text = clipData.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
