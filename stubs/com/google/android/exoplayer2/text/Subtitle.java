// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.text.Subtitle (ExoPlayer is not
// served by any reachable registry): a timeline of cues, indexed by the times they change.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface Subtitle {
    /** Index of the first event time after timeUs, or -1 when none follows. */
    int getNextEventTimeIndex(long timeUs);

    int getEventTimeCount();

    long getEventTime(int index);

    /** The cues to show at timeUs. */
    List<Cue> getCues(long timeUs);
}
