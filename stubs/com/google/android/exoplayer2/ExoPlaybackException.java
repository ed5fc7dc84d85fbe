// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.ExoPlaybackException (ExoPlayer is
// not served by any reachable registry): a playback failure reported to listeners.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
