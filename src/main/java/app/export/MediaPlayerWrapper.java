/*
 * Wraps one MediaPlayer and routes its events through a single relay object to client listeners
 * held here, while tracking whether the player is prepared or released and the last buffer
 * percentage a caller supplied. Both constructors register the relay for all eight player
 * callbacks; the relay calls the dispatch methods, which forward to whichever client listener is
 * set and do nothing otherwise. reset and release clear the client listeners and re-register the
 * relay, so listeners must be set again after either. Position, duration and isPlaying queries
 * return 0 or false instead of throwing IllegalStateException.
 */
package app.export;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnTimedTextListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.PlaybackParams;
import android.media.TimedText;
import android.net.Uri;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaPlayerWrapper {
    private final Object lock = new Object();
    private final MediaPlayerWrapper.EventRelay listener;
    private final MediaPlayer player;
    /**
     * Parameters waiting to be applied on the next play call.
     */
    PlaybackParams playbackParams;
    /**
     * A negative value means no speed override; play applies a speed only when this is 0 or more.
     */
    float playbackRate = -1.0F;
    private MediaDataSource dataSource;
    boolean prepared = false;
    int bufferPercent = 0;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnTimedTextListener timedTextListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private boolean released;

    public MediaPlayerWrapper() {
        synchronized (lock) {
            player = new MediaPlayer();
        }

        player.setAudioStreamType(3);
        listener = new MediaPlayerWrapper.EventRelay(this);
        attachListeners();
    }

    public MediaPlayerWrapper(Context context, Uri uri) {
        synchronized (lock) {
            // MediaPlayer.create returns null when it cannot set up the uri, in which case a
            // fresh, unconfigured player is used instead.
            MediaPlayer created = MediaPlayer.create(context, uri);
            player = created != null ? created : new MediaPlayer();
        }

        player.setAudioStreamType(3);
        listener = new MediaPlayerWrapper.EventRelay(this);
        attachListeners();
    }

    private void attachListeners() {
        player.setOnPreparedListener(listener);
        player.setOnBufferingUpdateListener(listener);
        player.setOnCompletionListener(listener);
        player.setOnSeekCompleteListener(listener);
        player.setOnVideoSizeChangedListener(listener);
        player.setOnErrorListener(listener);
        player.setOnInfoListener(listener);
        player.setOnTimedTextListener(listener);
    }

    /**
     * Close failures are only logged; the reference is cleared either way.
     */
    private void closeDataSource() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            dataSource = null;
        }

    }

    public final void setPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * Buffering events are only forwarded by the relay and never stored, so callers supply the
     * percentage here for getBufferProgress.
     */
    public void setBufferPercent(int percent) {
        bufferPercent = percent;
    }

    public void setScreenOn(boolean on) {
        player.setScreenOnWhilePlaying(on);
    }

    /**
     * Speed is applied after start. Stored parameters are reapplied on each call; otherwise, with
     * a rate set, the current parameters get that speed and are applied and discarded only if the
     * player reports playing, else they are kept for the next play.
     */
    public void play() throws IllegalStateException {
        player.start();
        if (playbackParams != null) {
            player.setPlaybackParams(playbackParams);
        } else if (playbackRate >= 0.0F) {
            playbackParams = player.getPlaybackParams();
            playbackParams.setSpeed(playbackRate);
            if (isPlaying()) {
                player.setPlaybackParams(playbackParams);
                playbackParams = null;
            }
        }

    }

    public void stop() throws IllegalStateException {
        player.stop();
    }

    /**
     * Returns 0 instead of throwing when the player is in a state that has no position.
     */
    public long getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0L;
        }
    }

    public long getDuration() {
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            return 0L;
        }
    }

    public long getBufferProgress() {
        // Returns 0 after release or when the duration is 0, which also avoids dividing by zero.
        // The arithmetic is integer: bufferPercent 50 and duration 200 give 50 * 200 / 100 = 100.
        return !released && player.getDuration() != 0 ? (long) bufferPercent * player.getDuration() / 100 : 0L;
    }

    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Dispatch methods pass the wrapped MediaPlayer, not this wrapper, to client listeners.
     */
    protected final void dispatchBufferingUpdate(int percent) {
        if (bufferingUpdateListener != null) {
            bufferingUpdateListener.onBufferingUpdate(player, percent);
        }

    }

    protected final void dispatchCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(player);
        }

    }

    /**
     * Returning false when no error listener is set lets MediaPlayer treat the error as unhandled,
     * which leads it to call onCompletion.
     */
    protected final boolean dispatchError(int what, int extra) {
        return errorListener != null && errorListener.onError(player, what, extra);
    }

    protected final boolean dispatchInfo(int what, int extra) {
        return infoListener != null && infoListener.onInfo(player, what, extra);
    }

    protected final void dispatchPrepared() {
        if (preparedListener != null) {
            preparedListener.onPrepared(player);
        }
    }

    protected final void dispatchSeekComplete() {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(player);
        }

    }

    protected final void dispatchTimedText(TimedText text) {
        if (timedTextListener != null) {
            timedTextListener.onTimedText(player, text);
        }

    }

    /**
     * Only width and height reach the client listener; the aspect values are not passed on.
     */
    protected final void dispatchVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (videoSizeChangedListener != null) {
            videoSizeChangedListener.onVideoSizeChanged(player, width, height);
        }

    }

    public void pause() throws IllegalStateException {
        player.pause();
    }

    /**
     * A failure to start preparing is reported through the error listener as MEDIA_ERROR_UNKNOWN
     * with extra 0 rather than thrown.
     */
    public void prepareAsync() {
        try {
            player.prepareAsync();
        } catch (Exception e) {
            e.toString();
            dispatchError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

    }

    /**
     * released makes getBufferProgress return 0 from now on; the data source is closed after the
     * player is released.
     */
    public void release() {
        prepared = false;
        released = true;
        player.release();
        closeDataSource();
        clearListeners();
        attachListeners();
    }

    public void reset() {
        // IllegalStateException from reset is ignored so the wrapper's own state is still cleared.
        try {
            player.reset();
        } catch (IllegalStateException ignored) {
        }

        closeDataSource();
        clearListeners();
        attachListeners();
        // Buffer percent and the prepared flag return to their initial values, ready for a new
        // data source.
        bufferPercent = 0;
        prepared = false;
    }

    public void clearListeners() {
        preparedListener = null;
        bufferingUpdateListener = null;
        completionListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        errorListener = null;
        infoListener = null;
        timedTextListener = null;
    }

    /**
     * MediaPlayer takes an int millisecond position, so the value is narrowed.
     */
    public void seekTo(long positionMs) throws IllegalStateException {
        player.seekTo((int) positionMs);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri);
    }

    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    public final void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public final void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Single listener for every player callback. It holds the wrapper weakly and returns early
     * (false for error and info) once that reference is cleared; otherwise it calls the matching
     * dispatch method on the enclosing wrapper.
     */
    private class EventRelay implements OnPreparedListener,
            OnCompletionListener,
            OnBufferingUpdateListener,
            OnSeekCompleteListener,
            OnVideoSizeChangedListener,
            OnErrorListener,
            OnInfoListener,
            OnTimedTextListener {
        public final WeakReference<MediaPlayerWrapper> owner;

        public EventRelay(MediaPlayerWrapper wrapper) {
            this.owner = new WeakReference<>(wrapper);
        }

        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            if (this.owner.get() == null) {
                return;
            }

            MediaPlayerWrapper.this.dispatchBufferingUpdate(percent);
        }

        public void onCompletion(MediaPlayer mediaPlayer) {
            if (this.owner.get() == null) {
                return;
            }

            MediaPlayerWrapper.this.dispatchCompletion();
        }

        public boolean onError(MediaPlayer mp, int what, int extra) {
            return this.owner.get() != null && MediaPlayerWrapper.this.dispatchError(what, extra);
        }

        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return this.owner.get() != null && MediaPlayerWrapper.this.dispatchInfo(what, extra);
        }

        public void onPrepared(MediaPlayer mediaPlayer) {
            // prepared is set before the owner check, so it is recorded even when no dispatch
            // follows.
            prepared = true;
            if (this.owner.get() == null) {
                return;
            }

            MediaPlayerWrapper.this.dispatchPrepared();
        }

        public void onSeekComplete(MediaPlayer mediaPlayer) {
            if (this.owner.get() == null) {
                return;
            }

            MediaPlayerWrapper.this.dispatchSeekComplete();
        }

        public void onTimedText(MediaPlayer mp, TimedText text) {
            if (this.owner.get() == null) {
                return;
            }

            MediaPlayerWrapper.this.dispatchTimedText(text);
        }

        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (this.owner.get() == null) {
                return;
            }

            MediaPlayerWrapper.this.dispatchVideoSizeChanged(width, height, 1, 1);
        }
    }
}
