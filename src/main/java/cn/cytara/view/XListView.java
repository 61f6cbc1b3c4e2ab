/*
 * Extends the click-wrapping list base with pull-to-refresh and load-more, driven by three flags
 * and one touch anchor. The constructor installs a hidden TextView header and a scroll listener,
 * setAdapter adds the footer once, and onTouchEvent turns a downward drag at the top into a
 * refresh. The caller must answer each onRefresh with stopRefresh and each onLoadMore with
 * stopLoadMore. Until then, refreshing blocks new refreshes and load-more, and loadingMore blocks
 * further load-more.
 */
package cn.cytara.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.cytara.view.core.PLA_AdapterView;

/**
 * Goods list with pull-to-refresh and load-more. Its own refresh header is always position 0, so
 * added headers and items come after it. Pulling down at the top and letting go calls onRefresh;
 * reaching the end (or tapping the footer) calls onLoadMore while load-more is enabled; scrolling
 * reports the first visible position and how far its top has scrolled out.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

    /**
     * The callbacks come from touch and scroll handling, and none of them is called while listener
     * is null.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();

        /**
         * item is the first visible position, headers included. ScrollY is how many pixels that
         * row's top lies above the list top, or 0 when no row is laid out.
         */
        void onScroll(int item, int ScrollY);
    }

    private IXListViewListener listener;
    private final TextView headerView;
    private final TextView footerView;
    /**
     * Keeps setAdapter from adding the footer a second time when the adapter is replaced.
     */
    private boolean footerAdded;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 marks that no gesture is tracked, so a MOVE that arrives without a recorded DOWN anchors
     * at its own y.
     */
    private float downY = -1;
    private final int touchSlop;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, pad, 0, pad);
        headerView.setVisibility(GONE);
        // It is added in the constructor before any other header, so it stays at position 0. It is
        // added as not selectable, so the list does not treat it as a clickable item.
        addHeaderView(headerView, null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setText("查看更多");
        // The footer stays hidden until setPullLoadEnable(true).
        footerView.setVisibility(GONE);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    View first = getChildAt(0);
                    // The first child is the first visible row, so negating its top gives the
                    // scrolled-out pixels: a top of -40 reports 40.
                    listener.onScroll(firstVisibleItem, first == null ? 0 : -first.getTop());
                }
                // Fires once the last row is visible and the list holds more than its headers and
                // footers. For example, 1 header, 1 footer and 10 items give a total of 12, so it
                // fires when first 5 plus 7 visible reaches 12. It never fires for an empty
                // adapter, whose total is 2.
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
                    startLoadMore();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before super.setAdapter, because the list wraps the adapter
        // with its header and footer views at that call.
        if (!footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Disabling clears any running load flag, so a later enable does not start out stuck in
        // loading.
        if (!enable) {
            loadingMore = false;
        }
        footerView.setText("查看更多");
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("查看更多");
    }

    private void startLoadMore() {
        // Skips when load-more is disabled, already loading, refreshing or has no listener. The
        // scroll listener calls this on every scroll event at the end, so loadingMore is what
        // limits it to one onLoadMore until stopLoadMore.
        if (!pullLoadEnable || loadingMore || refreshing || listener == null) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        listener.onLoadMore();
    }

    private boolean atTop() {
        // True only when position 0, the refresh header, is the first visible row and its top is
        // not above the top padding. An empty list counts as being at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                // Shows the header once the drag passes touchSlop, and the text switches at four
                // times the slop. With a slop of 16 px, a 40 px drag reads 下拉刷新 and a 70 px drag
                // reads 松开刷新数据.
                if (!refreshing && atTop() && ev.getY() - downY > touchSlop) {
                    headerView.setVisibility(VISIBLE);
                    headerView.setText(ev.getY() - downY > touchSlop * 4 ? "松开刷新数据" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release refreshes only past four slops and only with a listener. Otherwise the
                // header hides, unless a refresh is already running, in which case its header
                // stays until stopRefresh.
                if (!refreshing && atTop() && ev.getY() - downY > touchSlop * 4 && listener != null) {
                    refreshing = true;
                    headerView.setText("正在加载...");
                    listener.onRefresh();
                } else if (!refreshing) {
                    headerView.setVisibility(GONE);
                }
                // Reset so the next gesture anchors afresh.
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    headerView.setVisibility(GONE);
                }
                downY = -1;
                break;
        }
        // Always passes the event on, so normal scrolling and clicks still happen during a pull.
        return super.onTouchEvent(ev);
    }
}
