// Stand-in for a JiaoZi player variant com.jzvd.JzvdStd (not served; the served player is cn.jzvd.JzvdStd,
// which this extends): a plain player with nothing to play. startVideo() ends the video at once, and the
// listener hears of the end and of the control bar being shown or hidden.
package com.jzvd;

import android.content.Context;
import android.util.AttributeSet;

public class JzvdStd extends cn.jzvd.JzvdStd {
    private OnJZVDListener onJZVDListener;

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnJZVDListener(OnJZVDListener onJZVDListener) {
        this.onJZVDListener = onJZVDListener;
    }

    @Override
    public void startVideo() {
        // the current player, as a started one is, so releaseAllVideos() resets it
        CURRENT_JZVD = this;
        onStateAutoComplete();
    }

    /**
     * Nothing is loaded: the position is 0 in every state (the progress timer of a paused player asks it).
     */
    @Override
    public long getCurrentPositionWhenPlaying() {
        return 0;
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (onJZVDListener != null) {
            onJZVDListener.onVideoComplete();
        }
    }

    /**
     * barType: the visibility of the bottom control bar (View.VISIBLE / View.INVISIBLE).
     */
    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int posterImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout);
        if (onJZVDListener != null) {
            onJZVDListener.onVideoShowBar(bottomCon);
        }
    }

    public interface OnJZVDListener {
        void onVideoShowBar(int barType);

        void onVideoComplete();
    }
}
