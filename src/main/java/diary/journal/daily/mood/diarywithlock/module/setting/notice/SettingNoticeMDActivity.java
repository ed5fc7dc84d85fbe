/*
 * Shows the daily reminder settings: NoticeSettingsFragment goes into setting_container of the
 * shared settings layout, under a toolbar with the notice title.
 */
package diary.journal.daily.mood.diarywithlock.module.setting.notice;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;

import app.settings.reminder.NoticeSettingsFragment;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.R;

/**
 * Daily reminder settings (SettingFragment "notification"): a toolbar over NoticeSettingsFragment
 * (R.xml.h) with the reminder switch, time, text and the pinned-reminder switch.
 */
public class SettingNoticeMDActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main_activity);
        setupToolbar(this, getString(R.string.notice_setting_title));
        // ImmersionBar gives dark status-bar text and navigation icons when isNightMode() is true,
        // and titleBar(toolbar) pads the toolbar below the status bar.
        ImmersionBar.with(this).statusBarDarkFont(isNightMode())
                .navigationBarDarkIcon(isNightMode(), 0.2f).titleBar(toolbar).init();
        // Added on first creation only; after a recreate the fragment manager has restored it, and
        // a second replace would discard that fragment and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_container, new NoticeSettingsFragment())
                    .commit();
        }
    }
}
