package com.telririx.bklib.listener;

import cc.norsavio.viewlib.listener.OnRecyclerViewScrollListener;

/**
 * The same load-more scroll listener as viewlib's; onLoading fires when the last item is reached.
 */
public abstract class OnLoadMoreListener extends OnRecyclerViewScrollListener {
}
