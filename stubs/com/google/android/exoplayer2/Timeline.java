// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.Timeline (ExoPlayer is not served by
// any reachable registry): the windows of the played media; the stand-in player has none.
package com.google.android.exoplayer2;

public class Timeline {
    public int getWindowCount() {
        return 0;
    }

    public Window getWindow(int windowIndex, Window window) {
        return window;
    }

    /** One playable window; manifest is the source's manifest, if any. */
    public static final class Window {
        public Object manifest;
    }
}
