/*
 * Static bridges from player callbacks to a Player.EventListener passed as the first argument.
 * Only onTimelineChangedByReason forwards anything: it derives a manifest from the timeline and
 * calls the listener's three-argument onTimelineChanged. Every other method takes its event and
 * does nothing with it.
 */
package app.export;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerListenerHelper {
    /**
     * The parameter named eventTime is the listener that receives the call. The timeline and
     * reason are passed through unchanged, with the manifest chosen as described below. For
     * example, one window gives that window's manifest, while three windows give null.
     */
    public static void onTimelineChangedByReason(Player.EventListener eventTime, Timeline timeline, int reason) {
        Object lastPeriodUid;
        // The manifest is taken from window 0 only when there is exactly one window. Zero or several give
        // null.
        if (timeline.getWindowCount() == 1) {
            // A fresh Window instance is filled on each call, so no object is shared between
            // calls.
            Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
            lastPeriodUid = window.manifest;
        } else {
            lastPeriodUid = null;
        }
        eventTime.onTimelineChanged(timeline, lastPeriodUid, reason);
    }

    /**
     * From here on, each method has an empty body, so the listener is never called for these
     * events.
     */
    public static void onPlaybackStateChanged(Player.EventListener eventTime, int state) {

    }

    public static void onIsLoadingChanged(Player.EventListener eventTime, boolean isLoading) {

    }

    public static void onTracksChanged(Player.EventListener eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    public static void onPlayerError(Player.EventListener eventTime, ExoPlaybackException error) {

    }

    public static void onPlaybackParametersChanged(Player.EventListener eventTime, PlaybackParameters playbackParameters) {

    }

    public static void onSeekProcessed(Player.EventListener eventTime) {

    }

    public static void onSkipSilenceEnabledChanged(Player.EventListener eventTime, boolean skipSilenceEnabled) {

    }

    public static void onShuffleModeChanged(Player.EventListener eventTime, int shuffleModeEnabled) {

    }

    public static void onRepeatModeChanged(Player.EventListener eventTime, int repeatMode) {

    }

    public static void onPlayWhenReadyChanged(Player.EventListener eventTime, boolean playWhenReady) {

    }

    /**
     * This deprecated variant receives the manifest directly but does nothing with it. Only
     * onTimelineChangedByReason reaches the listener.
     */
    @Deprecated
    public static void onTimelineChanged(Player.EventListener eventTime, Timeline timeline, Object manifest, int reason) {

    }
}
