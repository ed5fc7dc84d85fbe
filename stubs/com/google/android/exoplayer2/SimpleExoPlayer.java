// Stand-in for ExoPlayer 2.12's com.google.android.exoplayer2.SimpleExoPlayer (ExoPlayer is not
// served by any reachable registry): plays one progressive media source with the platform
// MediaPlayer, showing video on the SurfaceHolder a PlayerView gives it, and reports the ExoPlayer
// playback states (idle, buffering, ready, ended) to its listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final List<EventListener> listeners = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceReady = false;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    /** Called by PlayerView; null detaches the video output. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceHolder = holder;
        surfaceReady = holder != null && holder.getSurface() != null && holder.getSurface().isValid();
        if (holder != null) {
            holder.addCallback(surfaceCallback);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceReady ? holder : null);
        }
    }

    /** Replaces the current media; prepare() then loads it. */
    public void setMediaSource(MediaSource mediaSource) {
        releasePlayer();
        Uri uri = mediaSource.getUri();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (surfaceReady) {
                mp.setDisplay(surfaceHolder);
            }
            if (playWhenReady) {
                mp.start();
            }
            setState(STATE_READY);
        });
        player.setOnCompletionListener(mp -> setState(STATE_ENDED));
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            setState(STATE_IDLE);
            ExoPlaybackException error = new ExoPlaybackException("MediaPlayer error " + what + "/" + extra);
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerError(error);
            }
            return true;
        });
        try {
            player.setDataSource(context, uri);
        } catch (Exception e) {
            releasePlayer();
            setState(STATE_IDLE);
            throw new IllegalStateException(e);
        }
    }

    /** Starts preparing the media set last; playback starts once ready if playWhenReady. */
    public void prepare() {
        if (mediaPlayer != null && !prepared) {
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Listeners are told on every call, even when the state is unchanged (stop on an idle player
     * still reports idle), whereas ExoPlayer reports only changes.
     */
    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlaybackStateChanged(state);
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && prepared) {
            if (playWhenReady) {
                // Playing again after the end restarts from 0 in this stub, while ExoPlayer stays
                // ended until a seek.
                if (playbackState == STATE_ENDED) {
                    mediaPlayer.seekTo(0);
                }
                mediaPlayer.start();
                playbackState = STATE_READY;
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Listeners are told on every call, with a fixed reason of 1 and even when the value did
        // not change; ExoPlayer reports only real changes.
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayWhenReadyChanged(playWhenReady, 1);
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    /** Only window 0 exists; a negative position (C.TIME_UNSET) means the start. */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // A seek made before preparation is dropped and windowIndex is ignored, whereas ExoPlayer
        // keeps a seek made before prepare and checks the window index.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) Math.max(0, Math.min(positionMs, Integer.MAX_VALUE)));
            if (playbackState == STATE_ENDED) {
                setState(STATE_READY);
            }
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void stop(boolean reset) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
        if (reset) {
            releasePlayer();
        }
        setState(STATE_IDLE);
    }

    public void release() {
        releasePlayer();
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }
}
