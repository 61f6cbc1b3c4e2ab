/*
 * Wraps viewlib's loading view only to take this library's WifiListener: setWifiListener adapts it
 * to the parent's OnWifiListener, forwarding onRefresh to Refresh.
 */
package com.telririx.bklib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.telririx.bklib.listener.WifiListener;

/**
 * viewlib's page loading view; a tap on its no-network panel calls the WifiListener's Refresh.
 */
public class LoadingView extends cc.norsavio.viewlib.view.LoadingView {
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is captured by the anonymous adapter; a null argument fails only when onRefresh
     * fires.
     */
    public void setWifiListener(final WifiListener wifiListener) {
        setOnWifiListener(new OnWifiListener() {
            @Override
            public void onRefresh() {
                wifiListener.Refresh();
            }
        });
    }
}
