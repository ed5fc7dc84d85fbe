package diary.journal.daily.mood.diarywithlock.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.lock.ui.BaseLockFragment;
import app.lock.ui.PasswordLockFragment;
import app.lock.ui.PatternLockFragment;
import app.util.ViewUtils;
import com.gyf.immersionbar.ImmersionBar;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.R;

/**
 * Host of the lock-setup fragments (BaseActivity.openLockSettings). LOCK_SETTING_KEY picks the
 * kind: 1 = pattern (PatternLockFragment), 2 = PIN (PasswordLockFragment); any other value starts
 * with the PIN and lets the user switch kinds while the first entry is still open. The fragment
 * saves the secret, opens the questions screen and finishes this host.
 */
public class PrivateSetPwdMDMDActivityNew extends BaseActivity {

    public static final String LOCK_SETTING_KEY = "LOCK_SETTING_KEY";
    public static final int KEY_PATTERN = 1;
    public static final int KEY_PIN = 2;

    int lockSettingKey = 0;
    boolean patternMode;
    TextView switchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_set_pwd_activity_new);
        setupToolbar(this, getString(R.string.set_password_title));
        ImmersionBar.with(this).statusBarDarkFont(isNightMode())
                .navigationBarDarkIcon(isNightMode(), 0.2f).titleBar(toolbar).init();

        lockSettingKey = getIntent().getIntExtra(LOCK_SETTING_KEY, 0);
        switchText = findViewById(R.id.tv_switch_lock_type);
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLockFragment(!patternMode);
            }
        });
        if (savedInstanceState == null) {
            showLockFragment(lockSettingKey == KEY_PATTERN);
        } else {
            patternMode = getSupportFragmentManager().findFragmentById(R.id.lock_container) instanceof PatternLockFragment;
            switchText.setText(patternMode ? R.string.lock_use_pin : R.string.lock_use_pattern);
            updateTipVisibility();
        }
    }

    /** Puts the PIN or the pattern fragment in the container, starting at its first step. */
    public void showLockFragment(boolean pattern) {
        patternMode = pattern;
        Fragment fragment = pattern ? new PatternLockFragment() : new PasswordLockFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.lock_container, fragment).commitNow();
        switchText.setText(pattern ? R.string.lock_use_pin : R.string.lock_use_pattern);
        updateTipVisibility();
    }

    /**
     * The switch link shows only when the kind was left open and the current fragment is still at
     * its first entry; once the first secret is drawn the user must finish or leave.
     */
    public void updateTipVisibility() {
        if (switchText == null) return;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.lock_container);
        boolean firstStep = !(fragment instanceof BaseLockFragment) || ((BaseLockFragment) fragment).isFirstStep();
        boolean choosable = lockSettingKey != KEY_PATTERN && lockSettingKey != KEY_PIN;
        ViewUtils.setVisibilitySafe(switchText, choosable && firstStep ? View.VISIBLE : View.GONE);
    }
}
