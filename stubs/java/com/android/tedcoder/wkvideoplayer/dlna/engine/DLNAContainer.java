// Stand-in for the video player com.android.tedcoder.wkvideoplayer, not served by any registry: the
// list of cast devices found. There are no devices here.
package com.android.tedcoder.wkvideoplayer.dlna.engine;

import java.util.ArrayList;
import java.util.List;

public class DLNAContainer {
    private static final DLNAContainer instance = new DLNAContainer();
    private final List<Object> devices = new ArrayList<>();

    public static DLNAContainer getInstance() {
        return instance;
    }

    public synchronized void clear() {
        devices.clear();
    }
}
