/*
 * A process-wide audio player that plays one content URI at a time through a MediaPlayerWrapper
 * and reports play state, progress and stops to a single PlaybackListener. attachListener is the
 * entry point. It tears down the player when the listener changes, prepares one if none exists,
 * then toggles play and pause. preparePlayer installs the callbacks: when prepared it plays, on
 * completion it reports full progress and releases, and on error it marks playback stopped. While
 * playing, ProgressUpdater reposts itself on the main looper every second to push position, buffer
 * and duration. Most ExoPlayer Player.EventListener callbacks are passed to PlayerListenerHelper
 * or to the interface defaults.
 */
package diary.journal.daily.mood.diarywithlock.activity.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

import playback.PlaybackListener;

import app.export.MediaPlayerWrapper;

import app.export.PlayerListenerHelper;

public class AudioMDPlayer implements Player.EventListener {
    /**
     * The shared instance, created lazily by getInstance.
     */
    public static AudioMDPlayer instance;
    public PlaybackListener playbackListener;
    public MediaPlayerWrapper mediaPlayer;
    private Context appContext;
    /**
     * Bound to the main looper, so progress callbacks reach the listener on the main thread
     * whichever thread starts playback.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable progressRunnable = new ProgressUpdater();

    public AudioMDPlayer(Context context) {
        appContext = context;
    }

    /**
     * Keeps the application context so the long-lived instance does not hold the caller's
     * activity.
     */
    public static AudioMDPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioMDPlayer.class) {
                if (instance == null) {
                    instance = new AudioMDPlayer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override  
    public void onExperimentalSleepingForOffloadChanged(boolean enabled) {
        PlayerListenerHelper.onSkipSilenceEnabledChanged(this, enabled);
    }

    @Override  
    public void onEvents(Player events, Player.Events eventsGroups) {
        Player.EventListener.super.onEvents(events, eventsGroups);
    }

    @Override  
    public void onShuffleModeEnabledChanged(boolean enabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(enabled);
    }

    /**
     * Reports isPlaying() from the wrapper and ignores the first argument. The completion callback
     * calls this with state 4, so final progress is pushed before the player is released.
     */
    @Override  
    public void onPlayerStateChanged(boolean b, int playbackState) {
        if (playbackListener != null) {
            playbackListener.onPlayingChanged(isPlaying());
        }
        // 4: playback ended
        if (playbackState == 4) {
            updateProgress();
            stopPlayback();
        }
    }

    @Override  
    @Deprecated
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        PlayerListenerHelper.onTimelineChanged(this, timeline, manifest, reason);
    }

    @Override  
    public void onMediaItemTransition(MediaItem metaData, int status) {
        Player.EventListener.super.onMediaItemTransition(metaData, status);
    }

    @Override  
    public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
        Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, playbackState);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        PlayerListenerHelper.onTracksChanged(this, trackGroups, trackSelections);
    }

    @Override  
    public void onIsLoadingChanged(boolean z) {
        Player.EventListener.super.onIsLoadingChanged(z);
    }

    /**
     * Removes any pending tick before starting a new one, so at most one progress loop exists.
     * When playing, run() updates at once and schedules the next tick.
     */
    @Override  
    public void onIsPlayingChanged(boolean isPlaying) {
        handler.removeCallbacks(progressRunnable);
        if (isPlaying) {
            progressRunnable.run();
        }
        if (playbackListener != null) {
            playbackListener.onPlayingChanged(isPlaying);
        }
    }

    /**
     * Does nothing for a null listener. Any exception, such as a URI that fails to parse, is
     * printed and swallowed. For a new wrapper that leaves mediaPlayer null, which attachListener
     * then reports as stopped.
     */
    public final void preparePlayer(final PlaybackListener listener) {
        if (listener == null) return;
        try {
            Uri contentUri = listener.getMediaItem().getMediaInfo().parseContentUri();
            boolean mediaReusable = false;
            if (mediaPlayer == null) {
                // On a new wrapper the URI goes only to its constructor. setDataSource and
                // prepareAsync below run only for a reset, reused wrapper.
                mediaPlayer = new MediaPlayerWrapper(appContext, contentUri);
            } else {
                mediaReusable = true;
                mediaPlayer.reset();
            }
            mediaPlayer.setPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.play();
                    onIsPlayingChanged(true);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Marks playback stopped and runs the state-4 path, which pushes progress and
                    // releases the player, before the final report below.
                    onIsPlayingChanged(false);
                    onPlayerStateChanged(false, 4);
                    // Uses the media info's stored duration when the player's getDuration throws
                    // IllegalStateException. Progress is then reported as duration for position,
                    // buffer and total, which shows as complete.
                    long duration = listener.getMediaItem().getMediaInfo().duration;
                    try {
                        duration = mp.getDuration();
                    } catch (IllegalStateException e) {
                    }
                    // Read once into a local so the null check and both calls see the same
                    // listener.
                    PlaybackListener activeListener = playbackListener;
                    if (activeListener != null) {
                        activeListener.onProgressUpdate(duration, duration, duration);
                        activeListener.onStopped();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    onIsPlayingChanged(false);
                    return false;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // The buffering percentage is stored on the wrapper for later progress reads.
                    mediaPlayer.setBufferPercent(percent);
                }
            });
            mediaPlayer.setScreenOn(true);
            // Only the reused wrapper is given the URI again and prepared asynchronously here, and
            // the prepared callback starts playback.
            if (mediaReusable) {
                mediaPlayer.setDataSource(appContext, contentUri);
                // 3: AudioManager.STREAM_MUSIC
                mediaPlayer.setAudioStreamType(3);
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override 
    public void onPositionDiscontinuity(int i) {
        PlayerListenerHelper.onShuffleModeChanged(this, i);
    }

    /**
     * Returns false whenever no player exists.
     */
    public final boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override 
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        PlayerListenerHelper.onPlaybackParametersChanged(this, parameters);
    }

    @Override 
    public void onPlaybackStateChanged(int state) {
        PlayerListenerHelper.onPlaybackStateChanged(this, state);
    }

    @Override 
    public void onExperimentalOffloadSchedulingEnabledChanged(boolean enabled) {
        PlayerListenerHelper.onPlayWhenReadyChanged(this, enabled);
    }

    @Override 
    public void onRepeatModeChanged(int mode) {
        PlayerListenerHelper.onRepeatModeChanged(this, mode);
    }

    /**
     * Does nothing without a player. Otherwise it pushes position, buffered amount and duration to
     * the current listener.
     */
    public final void updateProgress() {
        if (mediaPlayer == null) return;
        long currentPos = mediaPlayer.getCurrentPosition();
        long buffered = mediaPlayer.getBufferProgress();
        long total = mediaPlayer.getDuration();
        if (playbackListener != null) {
            playbackListener.onProgressUpdate(currentPos, buffered, total);
        }
    }

    @Override  
    public void onStaticMetadataChanged(List metadata) {
        Player.EventListener.super.onStaticMetadataChanged(metadata);
    }

    /**
     * Only releases the player and notifies no listener.
     */
    public void stopPlayback() {
        releasePlayer();
    }

    public void onMediaStopped() {
    }

    @Override  
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override  
    public void onLoadingChanged(boolean isLoading) {
        Player.EventListener.super.onLoadingChanged(isLoading);
    }

    @Override 
    public void onSeekProcessed() {
        PlayerListenerHelper.onSeekProcessed(this);
    }

    /**
     * The field is cleared while the old player is torn down. With no previous listener, any
     * player is released. With a different one, the player is released and the old listener told
     * it stopped. With the same listener, the player is kept, so this call acts as a play/pause
     * toggle. If no player exists after preparing, the listener is told it stopped. Otherwise
     * togglePlayPause runs, which acts only on a playing or prepared player.
     */
    public void attachListener(PlaybackListener listener) {
        PlaybackListener previous = playbackListener;
        playbackListener = null;
        if (previous == null) {
            releasePlayer();
        } else if (previous != listener) {
            releasePlayer();
            previous.onStopped();
        }
        playbackListener = listener;
        if (mediaPlayer == null) {
            preparePlayer(listener);
        }
        if (mediaPlayer == null) {
            listener.onStopped();
        } else {
            togglePlayPause();
            listener.onPlayingChanged(mediaPlayer.isPlaying());
        }
    }

    /**
     * Pauses only while playing, and any exception from the wrapper is ignored.
     */
    public void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                onIsPlayingChanged(false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override 
    public void onTimelineChanged(Timeline timeline, int reason) {
        PlayerListenerHelper.onTimelineChangedByReason(this, timeline, reason);
    }

    /**
     * Stops the progress loop, then clears listeners before stop, reset and release so the
     * teardown sends no callbacks back here. Nulling the field makes the next attach build a new
     * wrapper.
     */
    public final void releasePlayer() {
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.clearListeners();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 100 percent is treated as the end: playback stops, the player is released and the listener
     * is told it stopped, with no seek. Otherwise, on a prepared player, 25 percent of a 180000
     * duration seeks to 45000. Seek failures are ignored.
     */
    public void seekToPercent(PlaybackListener listener, int percent) {
        if (percent == 100) {
            onIsPlayingChanged(false);
            releasePlayer();
            PlaybackListener activeListener = playbackListener;
            if (activeListener != null) {
                activeListener.onStopped();
            }
            return;
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPrepared()) {
                long seekTo = (mediaPlayer.getDuration() * percent) / 100;
                mediaPlayer.seekTo(seekTo);
            }
        } catch (Exception ignored) {
        }
    }

    @Override  
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
    }

    /**
     * Pauses a playing player and starts a prepared one. An unprepared player is left alone, and
     * the prepared callback starts it when it fires.
     */
    public final void togglePlayPause() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    onIsPlayingChanged(false);
                } else if (mediaPlayer.isPrepared()) {
                    mediaPlayer.play();
                    onIsPlayingChanged(true);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reposts itself at uptime plus 1000 ms, so progress updates once per second until
     * onIsPlayingChanged or releasePlayer removes the callback.
     */
    public class ProgressUpdater implements Runnable {
        public ProgressUpdater() {
        }

        @Override
        public void run() {
            updateProgress();
            handler.postAtTime(progressRunnable, SystemClock.uptimeMillis() + 1000);
        }
    }
}
