package app.subtitle;

import com.google.android.exoplayer2.text.Cue;

/** A cue with the time span it is shown for: from startTime (inclusive) to endTime (exclusive), in microseconds. */
final class TimedCue {
    public final Cue cue;
    public final long startTime;
    public final long endTime;

    TimedCue(Cue cue, long startTime, long endTime) {
        this.cue = cue;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
