// Stand-in for XRefreshView (com.andview.refreshview), not served by any registry: a vertical layout
// around one RecyclerView. Pulling down at the top shows the custom header and calls onRefresh;
// scrolling to the end calls onLoadMore while more may be loaded; the adapter's footer is told the
// state.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

public class XRefreshView extends LinearLayout {
    private SimpleXRefreshListener listener;
    private View headerView;
    private boolean pullLoadEnable = true;
    private boolean pullRefreshEnable = true;
    private boolean loadComplete;
    private boolean refreshing;
    private boolean loadingMore;
    private int pinnedTime;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static class SimpleXRefreshListener {
        public void onRefresh(boolean isPullDown) {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPinnedTime(int time) {
        pinnedTime = time;
    }

    /** Only downward moves are taken as pulls here, so horizontal ones always reach the children. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
    }

    public void setCustomHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        headerView.setVisibility(GONE);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLoadComplete(boolean hasComplete) {
        loadComplete = hasComplete;
        if (hasComplete) {
            loadingMore = false;
        }
        updateFooter();
    }

    public void stopRefresh() {
        refreshing = false;
        if (headerView != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!refreshing) {
                        headerView.setVisibility(GONE);
                    }
                }
            }, pinnedTime);
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    private RecyclerView recyclerView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) getChildAt(i);
            }
        }
        return null;
    }

    private IFooterCallBack footer() {
        RecyclerView rv = recyclerView();
        if (rv != null && rv.getAdapter() instanceof BaseRecyclerAdapter) {
            View v = ((BaseRecyclerAdapter) rv.getAdapter()).getCustomLoadMoreView();
            if (v instanceof IFooterCallBack) {
                return (IFooterCallBack) v;
            }
        }
        return null;
    }

    private void updateFooter() {
        IFooterCallBack footer = footer();
        if (footer == null) {
            return;
        }
        if (loadComplete || !pullLoadEnable) {
            footer.onStateComplete();
        } else if (loadingMore) {
            footer.onStateRefreshing();
        } else {
            footer.onStateFinish();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadComplete || loadingMore || refreshing || listener == null) {
            return;
        }
        loadingMore = true;
        updateFooter();
        listener.onLoadMore(false);
    }

    private void startRefresh() {
        if (refreshing || loadingMore) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    private boolean atTop() {
        RecyclerView rv = recyclerView();
        return rv == null || !rv.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullRefreshEnable && !refreshing && atTop() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (headerView != null) {
                    headerView.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // A release more than four touch slops below the press starts a refresh. In this
                // stub the header is only shown or hidden and never follows the finger, unlike the
                // library, which moves the header with the pull.
                if (ev.getY() - downY > touchSlop * 4) {
                    startRefresh();
                } else if (headerView != null && !refreshing) {
                    headerView.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (headerView != null && !refreshing) {
                    headerView.setVisibility(GONE);
                }
                return true;
        }
        return true;
    }
}
