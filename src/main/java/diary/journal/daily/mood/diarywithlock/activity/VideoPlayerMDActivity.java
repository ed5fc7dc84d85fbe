/*
 * Full-screen player for one video, whose MediaInfo arrives in the launching intent. onCreate pads
 * the top bars, builds a SimpleExoPlayer on the PlayerView, prepares the media's content URI and
 * starts playback. After that, a PlayerListener hides the play button whenever isPlaybackActive is
 * true and shows it otherwise. onClick handles play, back and share, onStop pauses the player, and
 * onDestroy unregisters the close receiver and releases the player. While the activity is alive, a
 * broadcast with action ACTION_WIDGET_CREATE finishes it.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import editor.style.BaseActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;

import java.util.List;

import app.util.ViewUtils;

import com.google.android.exoplayer2.util.Util;

public class VideoPlayerMDActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "media_info" extra in onCreate and may be null. Share checks for null; during
     * player setup the resulting exception is caught, which leaves the player unprepared.
     */
    public MediaInfo mediaInfo;
    public SimpleExoPlayer player;
    public PlayerView playerView;
    /**
     * registerCloseReceiver replaces any earlier receiver, so at most one is registered at a time.
     */
    BroadcastReceiver receiver;

    /**
     * Reads the platform's navigation_bar_height dimension. getIdentifier returns 0 when that
     * resource does not exist; the method then returns 0, and the insets listener sets a zero
     * bottom margin.
     */
    private int getNavigationBarHeight(Resources resources) {
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Returns true only when a player exists, its state is neither 4 nor 1, and getPlayWhenReady() holds. The
     * result drives the play button's visibility.
     */
    public final boolean isPlaybackActive() {
        SimpleExoPlayer simpleExoPlayer = this.player;
        // Idle and ended are excluded because the player is not playing in either state, even when
        // play-when-ready is set.
        if (simpleExoPlayer != null && simpleExoPlayer.getPlaybackState() != 4 && this.player.getPlaybackState() != 1 && this.player.getPlayWhenReady()) {
            return true;
        }

        return false;
    }

    /**
     * Unregistering the previous receiver first stops a repeated call from leaving an extra
     * registration. The new receiver finishes the activity on any intent that matches the filter.
     */
    protected void registerCloseReceiver() {
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WIDGET_CREATE");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // From API 34, a receiver registered at runtime for non-system broadcasts must state
        // whether it is exported, so the overload with a flag is used there.
        if (Build.VERSION.SDK_INT >= 34) {
            // 4 = Context.RECEIVER_NOT_EXPORTED
            registerReceiver(this.receiver, intentFilter, 4);
        } else {
            registerReceiver(this.receiver, intentFilter);
        }
    }

    @Override
    public void onClick(View view) {
        // btn_extra also gets this listener, but onCreate hides it and its clicks fall to the
        // default branch.
        switch (view.getId()) {
            case R.id.btn_play:

                // Exceptions from the player are swallowed, and the tap then has no effect.
                try {
                    int pbState = this.player.getPlaybackState();
                    // 1 = idle, 4 = ended: restart from the beginning once playback has finished
                    if (pbState != 1 && pbState == 4) {
                        this.player.seekTo(this.player.getCurrentWindowIndex(), -9223372036854775807L);
                    }
                    SimpleExoPlayer simpleExoPlayer = this.player;
                    // Playback resumes from the current position, and PlayerListener hides this
                    // button once isPlaybackActive turns true.
                    simpleExoPlayer.setPlayWhenReady(true);
                } catch (Exception ignored) {

                }

                return;
            case R.id.btn_back:

                onBackPressed();
                return;
            case R.id.btn_share:

                // Share needs the media URI, so it is skipped when no MediaInfo came with the
                // intent.
                if (this.mediaInfo != null) {
                    shareVideo(this.mediaInfo.parseContentUri());
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.video_player_activity);
        ImmersionBar with = ImmersionBar.with(this);
        with.statusBarDarkFont(isNightMode());
        with.navigationBarDarkIcon(isNightMode(), 0.2f);
        with.fullScreen(true);
        with.init();
        this.mediaInfo = (MediaInfo) getIntent().getParcelableExtra("media_info");

        // Both top bars are padded by the status bar height so their controls sit below it while
        // the window draws full screen.
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);

        findViewById(R.id.top_bar).setPadding(0, statusBarHeight, 0, 0);
        findViewById(R.id.top_bar_controls).setPadding(0, statusBarHeight, 0, 0);

        View playOrPauseButton = findViewById(R.id.btn_play);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_extra).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_extra).setVisibility(View.GONE);

        playOrPauseButton.setOnClickListener(this);

        // The player is built and attached before the listener and media source are added, so
        // this.player is already set when PlayerListener calls isPlaybackActive.
        this.playerView = (PlayerView) findViewById(R.id.player_view);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();
        this.player = player;
        this.playerView.setPlayer(player);
        // The time bar is found inside the PlayerView and may be absent, hence the null check;
        // only its buffered-segment color is changed.
        DefaultTimeBar defaultTimeBar = (DefaultTimeBar) this.playerView.findViewById(R.id.exo_progress);
        if (defaultTimeBar != null) {
            defaultTimeBar.setBufferedColor(872415231);
        }
        // The listener gets the play button so it can show or hide it on each state change.
        this.player.addListener(new VideoPlayerMDActivity.PlayerListener(playOrPauseButton));
        try {
            // The media is read progressively from mediaInfo's content URI, and prepare plus
            // setPlayWhenReady(true) start playback once it is ready. A null mediaInfo or a
            // failing source is caught here and leaves the player unprepared.
            this.player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()))).createMediaSource(this.mediaInfo.parseContentUri()));
            this.player.prepare();
            this.player.setPlayWhenReady(true);
        } catch (Exception ignored) {

        }


        View contentView = findViewById(R.id.layout_content);

        // Computed once outside the listener, so every insets pass reuses the same value.
        final int navHeight = getNavigationBarHeight(getResources());
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets translatedInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                LinearLayoutCompat.LayoutParams layoutParams;

                // keep the content clear of the navigation bar only while system bars take up space
                if (translatedInsets.top == 0 && translatedInsets.bottom == 0 && translatedInsets.left == 0 && translatedInsets.right == 0) {

                    // The cast requires layout_content's parent to be a LinearLayoutCompat. The
                    // bottom margin is navHeight, not the inset's own bottom value, so a 126 px
                    // navigation_bar_height gives a 126 px margin whatever the bars report.
                    layoutParams = (LinearLayoutCompat.LayoutParams) contentView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    contentView.setLayoutParams(layoutParams);
                } else {

                    layoutParams = (LinearLayoutCompat.LayoutParams) contentView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, navHeight);
                    contentView.setLayoutParams(layoutParams);
                }


                // The insets go on to the view's default handling after the margin has been
                // adjusted.
                return ViewCompat.onApplyWindowInsets(view, insets);
            }
        });

        // Registered after the player is set up; onDestroy unregisters it.
        registerCloseReceiver();
    }

    @Override
    public void onDestroy() {
        // This pairs with registerCloseReceiver so the receiver does not outlive the activity.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        super.onDestroy();
        try {
            // stop(true) also resets the playlist and position before release frees the player's
            // resources; a failure here is caught.
            this.player.stop(true);
            this.player.release();
        } catch (Exception ignored) {


            try {
                this.player.stop(true);
                this.player.release();
            } catch (Exception ignored2) {

            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // This only clears play-when-ready, so the player keeps its media and position and the
            // play button can resume it.
            this.player.setPlayWhenReady(false);
        } catch (Exception ignored) {

        }
    }

    /**
     * Only onPlayerStateChanged acts on this activity. Every other callback is passed straight on to static helpers
     * along with this listener.
     */
    public class PlayerListener implements Player.EventListener {
        /**
         * The play button whose visibility this listener controls.
         */
        public final View view;

        public PlayerListener(View view) {
            this.view = view;
        }

        @Override
        public void onExperimentalSleepingForOffloadChanged(boolean flag) {
            Player.EventListener.super.onExperimentalSleepingForOffloadChanged(flag);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.EventListener.super.onEvents(player, events);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean flag) {
            Player.EventListener.super.onShuffleModeEnabledChanged(flag);
        }

        @Override
        public void onPlayerStateChanged(boolean flag, int value) {
            this.view.setVisibility((VideoPlayerMDActivity.this.isPlaybackActive()) ? View.GONE : View.VISIBLE);
        }

        @Override
        @Deprecated
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int value) {
            Player.EventListener.super.onMediaItemTransition(mediaItem, value);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean flag, int value) {
            Player.EventListener.super.onPlayWhenReadyChanged(flag, value);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void onIsLoadingChanged(boolean flag) {
            Player.EventListener.super.onIsLoadingChanged(flag);
        }

        @Override
        public void onIsPlayingChanged(boolean flag) {
            Player.EventListener.super.onIsPlayingChanged(flag);
        }

        @Override
        public void onPositionDiscontinuity(int value) {
            Player.EventListener.super.onPositionDiscontinuity(value);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters value) {
            Player.EventListener.super.onPlaybackParametersChanged(value);
        }

        @Override
        public void onPlaybackStateChanged(int value) {
            Player.EventListener.super.onPlaybackStateChanged(value);
        }

        @Override
        public void onExperimentalOffloadSchedulingEnabledChanged(boolean flag) {
            Player.EventListener.super.onExperimentalOffloadSchedulingEnabledChanged(flag);
        }

        @Override
        public void onRepeatModeChanged(int value) {
            Player.EventListener.super.onRepeatModeChanged(value);
        }

        @Override
        public void onStaticMetadataChanged(List list) {
            Player.EventListener.super.onStaticMetadataChanged(list);
        }

        /**
         * Playback errors get no handling here beyond the interface default.
         */
        @Override
        public void onPlayerError(ExoPlaybackException value) {
            Player.EventListener.super.onPlayerError(value);
        }

        @Override
        public void onLoadingChanged(boolean flag) {
            Player.EventListener.super.onLoadingChanged(flag);
        }

        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int value) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(value);
        }
    }
}
