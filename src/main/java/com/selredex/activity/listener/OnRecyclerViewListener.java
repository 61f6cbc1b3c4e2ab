package com.selredex.activity.listener;

/**
 * List clicks: the int tells what was clicked (a view type or code the adapter sends), the object
 * is the clicked item.
 */
public interface OnRecyclerViewListener {
    void onItemClick(int position, Object obj);

    void onMoreClick(int position, Object obj);
}
