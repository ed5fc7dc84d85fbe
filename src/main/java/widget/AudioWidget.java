/*
 * Shows one audio clip as an editor list item and mirrors the playback state the player reports
 * through the PlaybackListener callbacks. Taps on the play button, the release of the seek bar and
 * taps on the item itself go to the EditorMDLayer.AudioListener given by setListener. The player
 * answers through onPlayingChanged, onProgressUpdate and onStopped, which update the button, bar
 * and time text, store the position on the audio body and pass the play state on to the optional
 * StateListener. The click handlers read the listener field only when a click happens, so
 * setListener may be called at any time after construction.
 */
package widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import app.editor.BaseListItem;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.view.MenuMDEditText;
import playback.PlaybackListener;

/**
 * One audio clip in the editor page: its name, play button, progress bar and time. The play
 * button and the bar go to the layer's AudioListener (the screen plays it through AudioMDPlayer);
 * in the editor a tap on the item asks for its action menu (play, delete, share) through
 * onAudioRemoved.
 */
public class AudioWidget extends BaseListItem implements PlaybackListener {

    /**
     * The clip shown by this item; onProgressUpdate also writes the current playback position into
     * it.
     */
    private DiaryBodyAudio audioItem;
    /**
     * Null when the item was built from a MediaInfo alone.
     */
    private DiaryEntry diaryEntry;
    private EditorMDLayer.AudioListener listener;
    private StateListener stateListener;
    /**
     * Mirrors the last value given to onPlayingChanged; onStopped resets it to false.
     */
    private boolean playing;
    private boolean active;

    private ImageView playButton;
    private TextView nameView;
    private TextView timeView;
    private SeekBar progressBar;

    public AudioWidget(Context context, EditorMDLayer layer, boolean readOnly, MediaInfo mediaInfo) {
        // Wraps the media info in a new DiaryBodyAudio with no diary entry, so getDiaryEntry
        // returns null for items made this way.
        this(context, layer, readOnly, new DiaryBodyAudio(mediaInfo), null);
    }

    public AudioWidget(Context context, EditorMDLayer layer, boolean readOnly, DiaryBodyAudio audioBody, DiaryEntry diaryEntry) {
        super(context, layer, readOnly);
        this.audioItem = audioBody;
        this.diaryEntry = diaryEntry;
        // The views were found while the base constructor ran, so the name and time can only be
        // filled in now that audioItem is set.
        refresh();
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.audio_widget;
    }

    @Override
    public MenuMDEditText getEditText() {
        // An audio item has no text field, so callers get null here.
        return null;
    }

    /** Runs from the base constructor, before the audio is set: only finds the views. */
    @Override
    public void bind() {
        playButton = itemView.findViewById(R.id.audio_play);
        nameView = itemView.findViewById(R.id.audio_name);
        timeView = itemView.findViewById(R.id.audio_time);
        progressBar = itemView.findViewById(R.id.audio_progress);
        // Each view lookup is null-checked so a layout without that view still binds.
        if (playButton != null) {
            playButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAudioStart(AudioWidget.this);
                }
            });
        }
        if (progressBar != null) {
            // The bar works in percent of the clip, the same 0–100 scale that onProgressUpdate
            // sets and onAudioSeek receives.
            progressBar.setMax(100);
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only once the finger is released, and passes the percentage rather
                    // than milliseconds. For example, releasing the thumb at 40 sends 40 whatever
                    // the clip's length.
                    if (listener != null) {
                        listener.onAudioSeek(AudioWidget.this, seekBar.getProgress());
                    }
                }
            });
        }
        // dividerVisible marks a read-only page (preview, detail): there the item opens no menu.
        itemView.setOnClickListener(v -> {
            if (listener != null && !dividerVisible) {
                listener.onAudioRemoved(AudioWidget.this);
            }
        });
    }

    /** Shows the current name and full length of the audio. */
    public void refresh() {
        if (audioItem == null) {
            return;
        }
        if (nameView != null) {
            String name = audioItem.getAudioName();
            nameView.setText(name != null ? name : "");
        }
        MediaInfo info = audioItem.getMediaInfo();
        // Shows position zero against the full length. A missing media info shows "00:00 / 00:00".
        showTime(0, info != null ? info.getDuration() : 0);
    }

    private void showTime(long position, long duration) {
        if (timeView != null) {
            timeView.setText(formatTime(position) + " / " + formatTime(duration));
        }
    }

    private static String formatTime(long millis) {
        // Negative values are clamped to zero, and integer division drops the milliseconds. For
        // example, 125,999 ms becomes 125 s and formats as "02:05". Minutes are not wrapped into
        // hours, so 3,700,000 ms gives "61:40".
        long seconds = Math.max(0, millis) / 1000;
        // Locale.US keeps the digits ASCII whatever the device language is.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setListener(EditorMDLayer.AudioListener listener) {
        this.listener = listener;
    }

    public DiaryBodyAudio getAudioItem() {
        return audioItem;
    }

    public DiaryEntry getDiaryEntry() {
        return diaryEntry;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /** Marks the item as the one whose action menu is open. */
    public void setActive(boolean active) {
        this.active = active;
        // The activated view state lets the layout's state-dependent drawables highlight the item.
        itemView.setActivated(active);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public DiaryBodyAudio getMediaItem() {
        return audioItem;
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        this.playing = playing;
        if (playButton != null) {
            playButton.setSelected(playing);
        }
        if (stateListener != null) {
            stateListener.onPlayingChanged(playing);
        }
    }

    @Override
    public void onProgressUpdate(long position, long buffered, long duration) {
        // A zero or unknown duration would divide by zero, so the bar is left unchanged in that
        // case, but the time text below is still updated.
        if (progressBar != null && duration > 0) {
            // Multiplying before dividing, in long arithmetic, keeps the precision. For example,
            // 30,000 ms of 120,000 gives 25.
            progressBar.setProgress((int) (position * 100 / duration));
            progressBar.setSecondaryProgress((int) (buffered * 100 / duration));
        }
        if (audioItem != null) {
            audioItem.setProgress(position);
        }
        showTime(position, duration);
    }

    @Override
    public void onStopped() {
        // The play state is cleared first so the StateListener hears about the stop. Then refresh
        // replaces the last position with "00:00 / full length".
        onPlayingChanged(false);
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        refresh();
    }

    /** Told when playback of this item starts or stops. */
    public interface StateListener {
        void onPlayingChanged(boolean playing);
    }
}
