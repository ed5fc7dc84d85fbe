/*
 * Achievement screen: shows the achievement grid, opens a dialog for a tapped entry and marks
 * rewards as granted when created. onCreate styles the system bars for the night mode, sets up the
 * toolbar with up navigation routed to onBackPressed, and registers the activity as the grid's
 * click listener. onResume reloads the grid and shows any pending achievement dialog, but only
 * when the base class reports isRecreating.
 */
package diary.journal.daily.mood.diarywithlock.achievementMD;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;

import app.achievement.AchievementEntry;
import app.achievement.AchievementManager;
import achievementdef.AchievementStyle;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.achievementMD.viewMD.AchievementMDGridView;

import editor.style.BaseActivity;

public class AchievementMDMDActivity extends BaseActivity implements AchievementMDGridView.OnAchievementClickListener {
    public AchievementMDGridView gridView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_achievement);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // The night-mode flag is passed straight through, so bar icons are dark exactly when
        // isNightMode returns true.
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        immersionBar.init();
        Toolbar toolbar = (Toolbar) findViewById(R.id.b_);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.ai);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        AchievementMDGridView achievementMDGridView = (AchievementMDGridView) findViewById(R.id.t7);
        this.gridView = achievementMDGridView;
        achievementMDGridView.setOnAchievementClickListener(this);
        // Runs on every creation, including recreation, so opening this screen marks the rewards
        // as granted.
        AchievementManager.getInstance().markRewardGranted();
    }

    @Override
    public void onAchievementClick(AchievementEntry achievementEntry, AchievementStyle achievementStyle) {
        AchievementManager.createAchievementDialog(this, achievementEntry, achievementStyle, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On an ordinary resume the grid keeps what it showed before; only a recreated activity
        // reloads it and shows pending dialogs.
        if (this.isRecreating) {
            AchievementManager.getInstance().showPendingDialog(this, false, true);
            this.gridView.loadAchievements();
        }
    }
}
