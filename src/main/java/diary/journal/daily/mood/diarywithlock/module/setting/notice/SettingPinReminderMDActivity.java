/*
 * Shows the pinned reminder settings: PinReminderSettingsFragment goes into setting_container of
 * the shared settings layout, beneath a toolbar with its own title.
 */
package diary.journal.daily.mood.diarywithlock.module.setting.notice;

import android.os.Bundle;

import com.gyf.immersionbar.ImmersionBar;

import app.settings.reminder.PinReminderSettingsFragment;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.R;

/**
 * Pinned reminder settings, opened from the pinned notification's settings button
 * (mydiaryoffpage://home/prsetting): a toolbar over PinReminderSettingsFragment (R.xml.i).
 */
public class SettingPinReminderMDActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main_activity);
        setupToolbar(this, getString(R.string.pin_reminder_setting_title));
        // Bar colours follow isNightMode(); titleBar(toolbar) keeps the toolbar clear of the
        // status bar.
        ImmersionBar.with(this).statusBarDarkFont(isNightMode())
                .navigationBarDarkIcon(isNightMode(), 0.2f).titleBar(toolbar).init();
        // The fragment is added only when there is no saved state; on recreation the fragment
        // manager has already restored it, and replacing it would lose that state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.setting_container, new PinReminderSettingsFragment())
                    .commit();
        }
    }
}
