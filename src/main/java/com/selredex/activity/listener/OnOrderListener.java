package com.selredex.activity.listener;

/**
 * Order row clicks, each with the row's position.
 */
public interface OnOrderListener {
    void onOrderItem(int position);

    void onOrderPayOrUse(int position);

    void onOrderCancel(int position);
}
