/*
 * A TextView that serves as the load-more footer of XRefreshView lists through IFooterCallBack. It
 * switches its text among three states: the idle prompt at construction and after onStateFinish, a
 * loading text in onStateRefreshing, and a no-more text in onStateComplete.
 */
package cn.cytara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.callback.IFooterCallBack;

/**
 * Load-more footer of the XRefreshView lists: tells whether the next page is loading or nothing
 * more is left.
 */
public class FooterView extends TextView implements IFooterCallBack {

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts twelve density-independent pixels to device pixels, so on a 2.0-density screen
        // pad is 24 and the footer gets 24 px above and below its text.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        setText("上拉加载更多");
    }

    @Override
    public void onStateRefreshing() {
        setText("正在加载...");
    }

    @Override
    public void onStateFinish() {
        setText("上拉加载更多");
    }

    @Override
    public void onStateComplete() {
        setText("没有更多了");
    }
}
