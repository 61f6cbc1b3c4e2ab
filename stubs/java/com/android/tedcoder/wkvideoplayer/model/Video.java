// Stand-in for the video player com.android.tedcoder.wkvideoplayer, not served by any registry: a
// video with its sources.
package com.android.tedcoder.wkvideoplayer.model;

import java.util.ArrayList;

public class Video {
    private ArrayList<VideoUrl> videoUrl;

    public ArrayList<VideoUrl> getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(ArrayList<VideoUrl> videoUrl) {
        this.videoUrl = videoUrl;
    }
}
