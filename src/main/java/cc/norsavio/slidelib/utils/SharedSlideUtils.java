/*
 * Stores and reads one integer, "softHeight", in a private preferences file named by PROJECT. The
 * SharedPreferences handle is cached in a static field after the first lookup, and later calls
 * reuse it whatever context they pass.
 */
package cc.norsavio.slidelib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedSlideUtils {

    private static SharedPreferences sharedPreferences;

    //工程名
    private static final String PROJECT = "SLIDE";

    private static SharedPreferences getSharedPreferences(Context context){
        if (sharedPreferences==null){
            sharedPreferences = context.getSharedPreferences(PROJECT, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static void setSoftHeight(Context context, int softHeight){
        sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("softHeight",softHeight);
        // commit() writes synchronously on the calling thread and returns only when the write has
        // finished.
        editor.commit();
    }

    public static Integer getSoftHeight(Context context){
        sharedPreferences = getSharedPreferences(context);
        // Returns 800 until a value has been stored.
        return sharedPreferences.getInt("softHeight",800);
    }

}
