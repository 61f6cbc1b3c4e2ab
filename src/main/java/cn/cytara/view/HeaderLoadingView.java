/*
 * A centred horizontal row of a progress spinner and a fixed refreshing text, built in code with
 * no layout file, that XRefreshView lists use as their refresh header.
 */
package cn.cytara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Refresh header of the XRefreshView lists, shown while they refresh.
 */
public class HeaderLoadingView extends LinearLayout {

    public HeaderLoadingView(Context context) {
        this(context, null);
    }

    public HeaderLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        // The spinner is a square twice the padding, so 24dp wide and 24dp tall.
        addView(new ProgressBar(context), new LayoutParams(pad * 2, pad * 2));
        TextView tv = new TextView(context);
        tv.setText("正在刷新...");
        addView(tv);
    }
}
