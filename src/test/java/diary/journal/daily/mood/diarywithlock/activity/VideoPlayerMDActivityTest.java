/*
 * Plays a diary video to its end through the player screen. A tiny temporary file is registered
 * with FakeMediaStore as a Camera video. ShadowMediaPlayer is told the URI's media lasts 1500 ms,
 * and the player is opened through BaseActivity.openVideoPlayer from home. Advancing the main
 * looper's clock first shows playback running with the play button gone, then shows it ended with
 * the button back.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import diary.journal.daily.mood.diarywithlock.FakeMediaStore;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import editor.style.BaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** D12: a diary's video opened in the player plays to its end. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerMDActivityTest {

    @Test
    public void playAVideoToItsEnd() throws Exception {
        // Installing the fake store lets content URIs under the video collection resolve to the
        // temporary file.
        FakeMediaStore store = FakeMediaStore.install();
        File file = File.createTempFile("clip", ".mp4");
        // The file only needs a non-zero length; playback timing comes from the media info
        // registered for the URI.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        Uri uri = store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, "video/mp4", "Camera", System.currentTimeMillis());
        // The data source is keyed by the same content URI the player will use, so the 1500 ms
        // duration with no preparation delay applies to it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(1500, 0));

        MainMDActivity main = Robolectric.buildActivity(MainMDActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BaseActivity.openVideoPlayer(main, new MediaInfo(uri.toString(), "video/mp4", file.length(), 1500, System.currentTimeMillis()), "detail");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerMDActivity.class.getName(), open.getComponent().getClassName());

        VideoPlayerMDActivity player = Robolectric.buildActivity(VideoPlayerMDActivity.class, open).setup().get();
        // At 500 ms of the 1500 ms clip, playback is still under way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Playing: the play button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.btn_play).getVisibility());
        // Two more seconds bring the clock to 2500 ms, past the clip's end, so completion has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Ended: the play button is back.
        assertFalse(player.isPlaybackActive());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play).getVisibility());
    }
}
