// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.Player (ExoPlayer is not served by
// any reachable registry): the player calls and listener callbacks the app uses.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

/**
 * Declares only the playback-state, play-when-ready, seek, window-index and listener calls the app
 * uses, a small part of the library's Player; the state values and the listener defaults,
 * including the forwarding to the deprecated timeline and loading callbacks, follow the library.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int getPlaybackState();

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(int windowIndex, long positionMs);

    int getCurrentWindowIndex();

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    /** Which events happened in one looper pass. */
    final class Events {
    }

    /** Player events; every callback has an empty default. */
    interface EventListener {
        default void onTimelineChanged(Timeline timeline, int reason) {
            Object manifest = null;
            if (timeline.getWindowCount() == 1) {
                manifest = timeline.getWindow(0, new Timeline.Window()).manifest;
            }
            onTimelineChanged(timeline, manifest, reason);
        }

        @Deprecated
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onMediaItemTransition(MediaItem mediaItem, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onStaticMetadataChanged(List<?> metadataList) {
        }

        default void onIsLoadingChanged(boolean isLoading) {
            onLoadingChanged(isLoading);
        }

        @Deprecated
        default void onLoadingChanged(boolean isLoading) {
        }

        @Deprecated
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onPlaybackStateChanged(int state) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        }

        default void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        default void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {
        }

        default void onExperimentalSleepingForOffloadChanged(boolean sleepingForOffload) {
        }

        @Deprecated
        default void onSeekProcessed() {
        }

        default void onEvents(Player player, Events events) {
        }
    }
}
