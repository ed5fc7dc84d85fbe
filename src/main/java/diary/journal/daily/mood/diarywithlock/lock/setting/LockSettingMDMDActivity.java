package diary.journal.daily.mood.diarywithlock.lock.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;

import app.util.AppPrefs;
import app.util.ViewUtils;
import biometric.BiometricHelper;
import com.gyf.immersionbar.ImmersionBar;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.lock.PrivateSetPwdMDMDActivityNew;
import diary.journal.daily.mood.diarywithlock.lock.PrivateSetQuetionMDAvtivity;
import diary.journal.daily.mood.diarywithlock.lock.UnlockPatternMDMDActivity;
import diary.journal.daily.mood.diarywithlock.lock.UnlockPwdMDMDActivity;

/**
 * Lock settings: lock on/off, change the PIN or the pattern, fingerprint unlock, security
 * questions. Turning the lock off asks for the current secret first; turning it on without a
 * secret opens the set-lock screen, which enables the lock when done.
 */
public class LockSettingMDMDActivity extends BaseActivity {

    static final int REQUEST_DISABLE_LOCK = 301;

    SwitchCompat lockSwitch;
    SwitchCompat fingerprintSwitch;
    View changePasswordRow;
    View changePatternRow;
    View fingerprintRow;
    View questionRow;
    boolean updatingViews;

    /**
     * The unlock screen of the stored secret in ask mode: back closes it, and a right answer
     * returns RESULT_OK.
     */
    public static Intent createVerifyIntent(Context context) {
        List<Integer> pattern = AppPrefs.getPrivatePattern();
        Class<?> target = pattern != null && !pattern.isEmpty()
                ? UnlockPatternMDMDActivity.class : UnlockPwdMDMDActivity.class;
        Intent intent = new Intent(context, target);
        intent.putExtra("open_choice_ask_password", true);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_setting_activity);
        setupToolbar(this, getString(R.string.lock_setting_title));
        ImmersionBar.with(this).statusBarDarkFont(isNightMode())
                .navigationBarDarkIcon(isNightMode(), 0.2f).titleBar(toolbar).init();

        lockSwitch = findViewById(R.id.switch_lock);
        fingerprintSwitch = findViewById(R.id.switch_fingerprint);
        changePasswordRow = findViewById(R.id.ll_change_password);
        changePatternRow = findViewById(R.id.ll_change_pattern);
        fingerprintRow = findViewById(R.id.ll_fingerprint);
        questionRow = findViewById(R.id.ll_security_question);

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updatingViews) onLockSwitched(isChecked);
            }
        });
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updatingViews) AppPrefs.setFingerLockEnabled(isChecked);
            }
        });
        // Changing asks for the current secret first (openLockSettings in modify mode), then
        // opens the set screen for the chosen kind: 2 = PIN, 1 = pattern.
        changePasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.openLockSettings(LockSettingMDMDActivity.this, true, PrivateSetPwdMDMDActivityNew.KEY_PIN);
            }
        });
        changePatternRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.openLockSettings(LockSettingMDMDActivity.this, true, PrivateSetPwdMDMDActivityNew.KEY_PATTERN);
            }
        });
        questionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockSettingMDMDActivity.this, PrivateSetQuetionMDAvtivity.class);
                intent.putExtra("need_password", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    /** Shows the stored state; rows that need a lock are disabled while it is off. */
    void refreshViews() {
        updatingViews = true;
        boolean enabled = AppPrefs.isLockEnabled() && AppPrefs.hasAnyPatternSet();
        lockSwitch.setChecked(enabled);
        changePasswordRow.setEnabled(enabled);
        changePatternRow.setEnabled(enabled);
        questionRow.setEnabled(enabled);
        boolean fingerprint = BiometricHelper.isFingerprintAvailable(this, false);
        ViewUtils.setVisibilitySafe(fingerprintRow, fingerprint ? View.VISIBLE : View.GONE);
        fingerprintSwitch.setEnabled(enabled);
        fingerprintSwitch.setChecked(enabled && fingerprint && AppPrefs.isFingerLockEnabled());
        float alpha = enabled ? 1f : 0.4f;
        changePasswordRow.setAlpha(alpha);
        changePatternRow.setAlpha(alpha);
        questionRow.setAlpha(alpha);
        updatingViews = false;
    }

    void onLockSwitched(boolean on) {
        if (on) {
            if (AppPrefs.hasAnyPatternSet()) {
                AppPrefs.setLockEnabled(true);
                refreshViews();
            } else {
                // The set screen turns the lock on when a secret is saved; onResume shows it.
                BaseActivity.openLockSettings(this, false, 0);
            }
        } else {
            // The switch goes back on until the current secret is confirmed.
            refreshViews();
            startActivityForResult(createVerifyIntent(this), REQUEST_DISABLE_LOCK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DISABLE_LOCK && resultCode == RESULT_OK) {
            AppPrefs.setLockEnabled(false);
            refreshViews();
        }
    }
}
