// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.PlaybackParameters (ExoPlayer is not served by
// any reachable registry): only a type passed to listener callbacks.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
