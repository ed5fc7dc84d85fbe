package playback;

import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;

/**
 * What AudioMDPlayer plays and reports to: the audio to play and its play state and progress.
 */
public interface PlaybackListener {
    DiaryBodyAudio getMediaItem();

    void onPlayingChanged(boolean playing);

    void onProgressUpdate(long position, long buffered, long duration);

    void onStopped();
}
