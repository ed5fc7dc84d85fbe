// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.util.Assertions (ExoPlayer is not
// served by any reachable registry): argument checks.
package com.google.android.exoplayer2.util;

public final class Assertions {
    private Assertions() {
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
