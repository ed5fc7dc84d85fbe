// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
// (ExoPlayer is not served by any reachable registry): reads local files and content uris.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final Context context;
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }
}
