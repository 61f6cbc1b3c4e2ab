/*
 * Single callback; LoadingView.setWifiListener forwards its parent's onRefresh to Refresh.
 */
package com.telririx.bklib.listener;

public interface WifiListener {
    //刷新
    void Refresh();
}
