// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.upstream.DataSource (ExoPlayer is not
// served by any reachable registry): only its Factory type is used.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
