// Stand-in for XRefreshView (com.andview.refreshview), not served by any registry: what a load-more
// footer is told by XRefreshView.
package com.andview.refreshview.callback;

public interface IFooterCallBack {
    /** loading the next page */
    void onStateRefreshing();

    /** the page came: ready for the next pull */
    void onStateFinish();

    /** nothing more to load */
    void onStateComplete();
}
