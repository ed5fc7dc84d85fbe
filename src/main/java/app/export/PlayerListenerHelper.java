package app.export;

import com.google.android.exoplayer2.e2_2;
import com.google.android.exoplayer2.o1_2;
import com.google.android.exoplayer2.r1_2;

/**
 * Static event handlers. Only onTimelineChangedByReason does work. The others are empty, so those
 * events are ignored.
 */
public class PlayerListenerHelper {
    public static void onTimelineChangedByReason(r1_2.a_2 eventTime, e2_2 timeline, int reason) {
        Object lastPeriodUid;
        // A d value is taken from window 0 only when p() returns exactly 1. Zero or several give
        // null.
        if (timeline.p() == 1) {
            e2_2.c_2 window = timeline.n(0, new e2_2.c_2());
            lastPeriodUid = window.d;
        } else {
            lastPeriodUid = null;
        }
        eventTime.K(timeline, lastPeriodUid, reason);
    }

    public static void onPlaybackStateChanged(r1_2.a_2 eventTime, int state) {

    }

    public static void onIsLoadingChanged(r1_2.a_2 eventTime, boolean isLoading) {

    }

    public static void onTracksChanged(r1_2.a_2 eventTime, c4.t_2 trackGroups, s4.h_2 trackSelections) {

    }

    public static void onPlayerError(r1_2.a_2 eventTime, com.google.android.exoplayer2.t_2 error) {

    }

    public static void onPlaybackParametersChanged(r1_2.a_2 eventTime, o1_2 playbackParameters) {

    }

    public static void onSeekProcessed(r1_2.a_2 eventTime) {

    }

    public static void onSkipSilenceEnabledChanged(r1_2.a_2 eventTime, boolean skipSilenceEnabled) {

    }

    public static void onShuffleModeChanged(r1_2.a_2 eventTime, int shuffleModeEnabled) {

    }

    public static void onRepeatModeChanged(r1_2.a_2 eventTime, int repeatMode) {

    }

    public static void onPlayWhenReadyChanged(r1_2.a_2 eventTime, boolean playWhenReady) {

    }

    @Deprecated
    public static void onTimelineChanged(r1_2.a_2 eventTime, e2_2 timeline, Object manifest, int reason) {

    }
}
