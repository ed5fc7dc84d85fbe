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
import com.google.android.exoplayer2.o1_2;
import com.google.android.exoplayer2.q1_2;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;

import java.util.List;

import s4.h_2;

import app.util.ViewUtils;

import v4.l0_2;

/**
 * Plays one MediaInfo passed as the "media_info" extra, and closes itself when an
 * ACTION_WIDGET_CREATE broadcast arrives.
 */
public class VideoPlayerMDActivity extends BaseActivity implements View.OnClickListener {
    public MediaInfo mediaInfo;
    public SimpleExoPlayer player;
    public PlayerView playerView;
    BroadcastReceiver receiver;

    /**
     * Reads the platform's navigation_bar_height dimen. getIdentifier returns 0 when the name is
     * absent, which gives a height of 0.
     */
    private int getNavigationBarHeight(Resources resources) {
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Returns true only when a player exists, its state is neither 4 nor 1, and i() holds. The
     * result drives the play button's visibility.
     */
    public final boolean isPlaybackActive() {
        SimpleExoPlayer simpleExoPlayer = this.player;
        if (simpleExoPlayer != null && simpleExoPlayer.F() != 4 && this.player.F() != 1 && this.player.i()) {
            return true;
        }

        return false;
    }

    /**
     * Any earlier receiver is unregistered first, so calling this again never leaves two
     * registered.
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
        // From API 34, a receiver registered at runtime for a non-system broadcast must declare an
        // export flag, or registration throws.
        if (Build.VERSION.SDK_INT >= 34) {
            // 4 = Context.RECEIVER_NOT_EXPORTED
            registerReceiver(this.receiver, intentFilter, 4);
        } else {
            registerReceiver(this.receiver, intentFilter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_play:

                // Exceptions are swallowed, so a failing player call on click does nothing rather
                // than crash.
                try {
                    int pbState = this.player.F();
                    // 1 = idle, 4 = ended: restart from the beginning once playback has finished
                    if (pbState != 1 && pbState == 4) {
                        this.player.h(this.player.w(), -9223372036854775807L);
                    }
                    SimpleExoPlayer simpleExoPlayer = this.player;
                    simpleExoPlayer.A(true);
                } catch (Exception ignored) {

                }

                return;
            case R.id.btn_back:

                onBackPressed();
                return;
            case R.id.btn_share:

                // mediaInfo is null when the extra was absent, and sharing is then skipped.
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
        ImmersionBar with = ImmersionBar.i0(this);
        with.c(isNightMode());
        with.c0(isNightMode(), 0.2f);
        with.p(true);
        with.F();
        // This may be null. The media setup below then throws inside its try, and the player stays
        // empty.
        this.mediaInfo = (MediaInfo) getIntent().getParcelableExtra("media_info");

        int statusBarHeight = ViewUtils.getStatusBarHeight(this);

        // Both bars are pushed down by the status bar height so their controls are not drawn under
        // it.
        findViewById(R.id.top_bar).setPadding(0, statusBarHeight, 0, 0);
        findViewById(R.id.top_bar_controls).setPadding(0, statusBarHeight, 0, 0);

        View playOrPauseButton = findViewById(R.id.btn_play);

        findViewById(R.id.btn_back).setOnClickListener(this);
        // btn_extra gets a listener but is hidden, and onClick has no case for it.
        findViewById(R.id.btn_extra).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_extra).setVisibility(View.GONE);

        playOrPauseButton.setOnClickListener(this);

        this.playerView = (PlayerView) findViewById(R.id.player_view);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).w();
        this.player = player;
        this.playerView.setPlayer(player);
        DefaultTimeBar defaultTimeBar = (DefaultTimeBar) this.playerView.findViewById(R.id.exo_progress);
        if (defaultTimeBar != null) {
            defaultTimeBar.setBufferedColor(872415231);
        }
        this.player.r(new VideoPlayerMDActivity.PlayerListener(playOrPauseButton));
        try {
            // Any failure here, including a null mediaInfo, is ignored, leaving a player with no
            // media.
            this.player.L0(new com.google.android.exoplayer2.source.p_2.b_2(new DefaultDataSourceFactory(this, l0_2.d0(this, getPackageName()))).a(this.mediaInfo.parseContentUri()));
            this.player.A(true);
        } catch (Exception ignored) {

        }


        View contentView = findViewById(R.id.layout_content);

        // navHeight is read once here, and the listener below reuses it on every inset change.
        final int navHeight = getNavigationBarHeight(getResources());
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                Insets translatedInsets = insets.f(WindowInsetsCompat.Type.b());
                LinearLayoutCompat.LayoutParams layoutParams;

                // keep the content clear of the navigation bar only while system bars take up space
                if (translatedInsets.d == 0 && translatedInsets.a == 0 && translatedInsets.b == 0 && translatedInsets.c == 0) {

                    // The cast requires layout_content to sit in a LinearLayoutCompat; any other
                    // parent throws ClassCastException here.
                    layoutParams = (LinearLayoutCompat.LayoutParams) contentView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    contentView.setLayoutParams(layoutParams);
                } else {

                    layoutParams = (LinearLayoutCompat.LayoutParams) contentView.getLayoutParams();
                    // For example, with navHeight of 126 px the bottom margin becomes 126 whenever
                    // any of the four inset values is nonzero.
                    layoutParams.setMargins(0, 0, 0, navHeight);
                    contentView.setLayoutParams(layoutParams);
                }


                return ViewCompat.b0(view, insets);
            }
        });

        registerCloseReceiver();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, but the field is not cleared.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        super.onDestroy();
        // Player teardown runs after super.onDestroy. A failure is retried once, and a second
        // failure is ignored.
        try {
            this.player.V0(true);
            this.player.N0();
        } catch (Exception ignored) {


            try {
                this.player.V0(true);
                this.player.N0();
            } catch (Exception ignored2) {

            }

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This is wrapped like the other player calls, so onStop never throws from here.
        try {
            this.player.A(false);
        } catch (Exception ignored) {

        }
    }

    /**
     * Only H acts on this activity. Every other callback is passed straight on to static helpers
     * along with this listener.
     */
    public class PlayerListener implements Player.EventListener {
        public final View view;

        public PlayerListener(View view) {
            this.view = view;
        }

        @Override
        public void B(boolean flag) {
            q8.t_2.i(this, flag);
        }

        @Override
        public void E(Player player, Player.Events events) {
            q1_2.a(this, player, events);
        }

        @Override
        public void G(boolean flag) {
            q1_2.c(this, flag);
        }

        @Override
        public void H(boolean flag, int value) {
            // Visibility is re-evaluated on every call, so the button shows whenever playback is
            // not active.
            this.view.setVisibility((VideoPlayerMDActivity.this.isPlaybackActive()) ? View.GONE : View.VISIBLE);
        }

        @Override
        @Deprecated
        public void K(Timeline timeline, Object manifest, int reason) {
            q8.t_2.k(this, timeline, manifest, reason);
        }

        @Override
        public void M(MediaItem mediaItem, int value) {
            q1_2.g(this, mediaItem, value);
        }

        @Override
        public void R(boolean flag, int value) {
            q1_2.h(this, flag, value);
        }

        @Override
        public void T(c4.t_2 trackGroups, h_2 trackSelections) {
            q8.t_2.l(this, trackGroups, trackSelections);
        }

        @Override
        public void U(boolean flag) {
            q1_2.b(this, flag);
        }

        @Override
        public void Y(boolean flag) {
            q8.t_2.a(this, flag);
        }

        @Override
        public void c(int value) {
            q8.t_2.g(this, value);
        }

        @Override
        public void e(o1_2 value) {
            q8.t_2.c(this, value);
        }

        @Override
        public void f(int value) {
            q8.t_2.d(this, value);
        }

        @Override
        public void g(boolean flag) {
            q8.t_2.b(this, flag);
        }

        @Override
        public void h(int value) {
            q8.t_2.f(this, value);
        }

        @Override
        public void j(List list) {
            q1_2.r(this, list);
        }

        @Override
        public void m(com.google.android.exoplayer2.t_2 value) {
            q8.t_2.e(this, value);
        }

        @Override
        public void n(boolean flag) {
            q1_2.d(this, flag);
        }

        @Override
        public void o() {
            q8.t_2.h(this);
        }

        @Override
        public void r(Timeline timeline, int reason) {
            q8.t_2.j(this, timeline, reason);
        }

        @Override
        public void u(int value) {
            q1_2.j(this, value);
        }
    }
}
