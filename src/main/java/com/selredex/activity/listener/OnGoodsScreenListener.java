/*
 * Callbacks from the goods filter popups: a chosen filter key, or a price range.
 */
package com.selredex.activity.listener;

public interface OnGoodsScreenListener {
    void onGoodsScreen(int type,String key);
    void onGoodsPrice(int min, int max);
}
