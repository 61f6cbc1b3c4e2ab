// Stand-in for the video player com.android.tedcoder.wkvideoplayer, not served by any registry: the
// page types (small in the page, or full screen).
package com.android.tedcoder.wkvideoplayer.view;

public class MediaController {

    public enum PageType {
        EXPAND, SHRINK
    }
}
