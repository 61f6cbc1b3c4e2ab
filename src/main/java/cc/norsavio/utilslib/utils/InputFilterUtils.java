/*
 * Builds InputFilter instances for text fields: a length cap that also calls ToastUtils.show when
 * the field is full, a filter rejecting a fixed set of characters, and one that refuses deletions
 * inside the first len characters. Under the InputFilter contract, returning null accepts an edit
 * unchanged and any returned text replaces the inserted range.
 */
package cc.norsavio.utilslib.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class InputFilterUtils {

    /**
     * 输入限制
     *
     * @param context
     * @param maxCount
     * @return
     */
    public static InputFilter getLengthFilter(final Context context, int maxCount) {
        return new InputFilter.LengthFilter(maxCount) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Room left after the edit's replaced range is removed: with a limit of 10, a
                // 10-character field and a plain insertion, keep is 10 − (10 − 0) = 0, so the
                // message appears before LengthFilter trims the input.
                int keep = getMax() - (dest.length() - (dend - dstart));
                if (keep <= 0) {
                    ToastUtils.show(context, "输入内容限制" + getMax() + "字以内");
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
    }

    public static InputFilter getRenameFilter(final Context context){
        return new InputFilter() {
            String spechat="[`\\/:*?\"<>|]";
            Pattern ch=Pattern.compile(spechat);
            @Override
            public CharSequence filter(CharSequence s, int start, int end, Spanned dest, int dstart, int dend) {
                // One listed character anywhere in the inserted text rejects the whole insertion;
                // returning "" drops it, and returning null keeps it.
                if(ch.matcher(s).find()){
                    ToastUtils.show(context, "输入内容不能含有此符号");
                    return "";
                }
                return null;
            }
        };
    }

    public static InputFilter getNoDeleteFilter(final int len){
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                // Empty source means characters are being removed; returning the original span
                // puts them back. With len 3, a deletion starting at index 2 is undone even if it
                // extends past index 3.
                if (source.length() == 0) {
                    // 表示删除
                    if (dstart < len)
                        // 想要删除的位置不能是前面的len个字符
                        return dest.subSequence(dstart, dend);
                }
                return null;
            }
        };
    }
}
