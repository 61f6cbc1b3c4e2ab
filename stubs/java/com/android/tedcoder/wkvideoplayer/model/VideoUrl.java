// Stand-in for the video player com.android.tedcoder.wkvideoplayer, not served by any registry: one
// source of a video (format label and address).
package com.android.tedcoder.wkvideoplayer.model;

public class VideoUrl {
    private String formatName;
    private String formatUrl;

    public String getFormatName() {
        return formatName;
    }

    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }

    public String getFormatUrl() {
        return formatUrl;
    }

    public void setFormatUrl(String formatUrl) {
        this.formatUrl = formatUrl;
    }
}
