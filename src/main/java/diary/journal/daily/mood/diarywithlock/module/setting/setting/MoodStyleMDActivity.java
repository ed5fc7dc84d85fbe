package diary.journal.daily.mood.diarywithlock.module.setting.setting;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;

import app.achievement.AchievementManager;
import app.ui.adapter.MoodPackAdapter;
import app.util.AppPrefs;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.entry.MoodPack;
import diary.journal.daily.mood.diarywithlock.entry.ResourceMDManager;

/**
 * Mood style chooser (SettingFragment "moodstyle", the editor's mood sheet, the mood achievement):
 * one row per mood pack; checking a row saves its pack name as the mood style. Premium packs stay
 * locked unless premium is enabled: a touch on one opens the purchase flow instead.
 */
public class MoodStyleMDActivity extends BaseActivity {
    RecyclerView recyclerView;
    MoodPackAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mood_style_activity);
        setupToolbar(this, getString(R.string.mood_style_title));
        ImmersionBar.with(this).statusBarDarkFont(isNightMode())
                .navigationBarDarkIcon(isNightMode(), 0.2f).titleBar(toolbar).init();

        recyclerView = findViewById(R.id.rv_mood_style);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MoodPackAdapter();
        adapter.setPackClickListener(new PackClickListener());
        adapter.setPackSelectionListener(new PremiumGate());
        adapter.setPacks(ResourceMDManager.getInstance().initMoodPackList());
        recyclerView.setAdapter(adapter);
    }

    /** Saves the checked pack as the mood style and counts it for the mood achievement. */
    class PackClickListener implements DecorationPagerAdapter.ItemClickListener<MoodPack> {
        @Override
        public void onItemClick(MoodPack pack, int position) {
            if (pack == null) {
                return;
            }
            AppPrefs.setMoodStyle(pack.getPackName());
            AchievementManager.getInstance().onMoodPackUsed(pack);
        }
    }

    /** Intercepts touches on a premium pack while premium is off and opens the purchase flow. */
    class PremiumGate implements MoodPackAdapter.PackSelectionListener {
        @Override
        public boolean onPackSelected(MoodPack pack) {
            if (pack.isPremium() && !AppPrefs.isAlwaysEnabled()) {
                BaseActivity.openPremiumScreen(MoodStyleMDActivity.this, "mood", -1);
                return true;
            }
            return false;
        }
    }
}
