// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.source.MediaSource (ExoPlayer is not
// served by any reachable registry): the media a player is given.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** The content this source plays (stand-in accessor used by SimpleExoPlayer). */
    Uri getUri();
}
