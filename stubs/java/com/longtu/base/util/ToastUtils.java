// Stand-in for the private library com.longtu.base (util.ToastUtils): not served by any registry.
package com.longtu.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
