package diary.journal.daily.mood.diarywithlock.module.setting.main;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;

import app.settings.reminder.SettingFragment;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.R;

/**
 * The settings screen, opened from the home drawer: a toolbar over SettingFragment
 * (R.xml.settings_pref_screen). The fragment reads accentColor and calls confirmDeleteAllData on
 * this host.
 */
public class SettingMainMDActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main_activity);
        setupToolbar(this, getString(R.string.setting_title));
        ImmersionBar.with(this).statusBarDarkFont(isNightMode())
                .navigationBarDarkIcon(isNightMode(), 0.2f).titleBar(toolbar).init();
        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_container, new SettingFragment())
                    .commit();
        }
    }
}
