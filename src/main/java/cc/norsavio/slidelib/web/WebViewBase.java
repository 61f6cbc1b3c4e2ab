/*
 * A WebView base whose every constructor passes its context through getFixedContext first. Below
 * API 23 the context is replaced by a configuration context built from an empty Configuration.
 * From API 23 on, the context is used unchanged. Nothing else is overridden.
 */
package cc.norsavio.slidelib.web;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewBase extends WebView {


    public WebViewBase(Context context) {
        super(getFixedContext(context));
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyle, defStyleRes);
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyle, privateBrowsing);
    }


    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            // createConfigurationContext returns a new context derived from the caller's, so the
            // caller's own context object is not changed.
            context = context.createConfigurationContext(new Configuration());
            return context;
        } else {
            return context;
        }
    }
}
