// Stand-in for the video player com.android.tedcoder.wkvideoplayer, not served by any registry: a
// plain player with nothing to play. It shows the loaded video's format and address and that it
// cannot be played here; its close button calls onCloseVideo, its full-screen button (labelled by the
// page type: 全屏 when SHRINK, 退出全屏 when EXPAND) onSwitchPageType.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.model.Video;

import java.util.ArrayList;

public class SuperVideoPlayer extends FrameLayout {
    private final TextView tvState;
    private final TextView tvClose;
    private final TextView tvPageType;
    private VideoPlayCallbackImpl videoPlayCallback;
    private MediaController.PageType pageType = MediaController.PageType.SHRINK;

    public interface VideoPlayCallbackImpl {
        void onCloseVideo();

        void onSwitchPageType();

        /**
         * Nothing in this stub ever calls onPlayFinish, since no video plays; the library calls it
         * when playback ends.
         */
        void onPlayFinish();
    }

    public SuperVideoPlayer(Context context) {
        this(context, null);
    }

    public SuperVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tvState = new TextView(context);
        tvState.setTextColor(Color.WHITE);
        tvState.setGravity(Gravity.CENTER);
        addView(tvState, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tvClose = new TextView(context);
        tvClose.setTextColor(Color.WHITE);
        tvClose.setText("关闭");
        tvClose.setPadding(24, 24, 24, 24);
        addView(tvClose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        tvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayCallback != null) {
                    videoPlayCallback.onCloseVideo();
                }
            }
        });
        tvPageType = new TextView(context);
        tvPageType.setTextColor(Color.WHITE);
        tvPageType.setPadding(24, 24, 24, 24);
        addView(tvPageType, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        tvPageType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayCallback != null) {
                    videoPlayCallback.onSwitchPageType();
                }
            }
        });
        setPageType(pageType);
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl videoPlayCallback) {
        this.videoPlayCallback = videoPlayCallback;
    }

    public void setAutoHideController(boolean autoHide) {
    }

    public void loadMultipleVideo(ArrayList<Video> videoList, int selectVideoIndex, int selectFormat, int seekTime) {
        Video video = videoList.get(selectVideoIndex);
        String url = video.getVideoUrl().get(selectFormat).getFormatUrl();
        tvState.setText(video.getVideoUrl().get(selectFormat).getFormatName() + "\n" + url + "\n无法在此播放");
    }

    /**
     * goOnPlay and pausePlay do nothing in this stub, while the library's versions resume and
     * pause the playing video.
     */
    public void goOnPlay() {
    }

    public void pausePlay(boolean isShowController) {
    }

    public void close() {
        tvState.setText("");
    }

    public void setPageType(MediaController.PageType pageType) {
        this.pageType = pageType;
        tvPageType.setText(pageType == MediaController.PageType.EXPAND ? "退出全屏" : "全屏");
    }
}
