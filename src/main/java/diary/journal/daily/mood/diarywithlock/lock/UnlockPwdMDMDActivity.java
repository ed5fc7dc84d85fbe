/*
 * A lock screen that asks for a four-digit PIN on a keypad, or a biometric prompt, before letting
 * the user through. On success it either returns RESULT_OK or, when started to change the
 * password, opens lock settings. Key presses go from KeyboardInputListener to handleKeyInput,
 * which builds the entry through updatePassword and compares it with the stored PIN. Five wrong
 * tries in a row start a 30-second lockout through setLockedState. The time left is kept in
 * remainingLockMillis while the screen is visible, saved as an absolute end time in preferences on
 * stop or finish, and read back in onCreate, or in onResume and onNewIntent when lockPending is
 * set.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.lock.view.KeyboardMDView;
import diary.journal.daily.mood.diarywithlock.lock.view.PasswordInputMDView;

import app.biometric.AuthListener;
import app.biometric.BiometricLauncher;
import app.biometric.DeviceUtils;
import app.util.AppPrefs;
import app.util.ViewUtils;
import ads.AdUtils;
import editor.style.BaseActivity;
import config.AppConfig;
import biometric.BiometricHelper;

public class UnlockPwdMDMDActivity extends BaseActivity {
    public PasswordInputMDView passwordInputView;
    /**
     * Set from the "modify_password" extra. When true, a correct PIN opens lock settings instead
     * of returning a result, and back navigates normally.
     */
    public boolean modifyPassword;
    /**
     * Set from the "open_choice_ask_password" extra; when true, back closes this screen normally.
     */
    public boolean openChoiceAskPassword;
    public String fromPage = "";
    public KeyboardMDView keyboardView;
    public TextView statusText;
    public TextView forgetPasswordButton;
    /**
     * Digits typed so far, from zero to four characters.
     */
    public String inputPassword = "";
    public ImageView iconView;
    /**
     * Set when the forgot-password screen is opened, so onStop keeps the modify and choice flags;
     * onResume resets it.
     */
    boolean forgetPasswordLaunched = false;
    /**
     * Milliseconds left in the current lockout, refreshed every tick; zero when no lockout is
     * running.
     */
    long remainingLockMillis;
    /**
     * Count of consecutive wrong PINs; it goes back to zero when it reaches five and a lockout
     * starts.
     */
    int wrongAttempts = 0;

    CountDownTimer lockCountDownTimer;
    /**
     * Passed on to openLockSettings; taken from the "LOCK_SETTING_KEY" extra when present.
     */
    int lockSettingKey = 0;
    TextView tryAgainText;

    @BindView(R.id.viewBg)
    public View viewBg;

    @BindView(R.id.imgCustom)
    public ImageView imgCustom;

    public RelativeLayout adContainer;

    private NativeAd nativeAd;


    private int adFailCount;
    private boolean adLoading = false;

    /**
     * Set once a lockout end time has been written to preferences, so restoreLockTimer reloads it
     * on the next resume or new intent.
     */
    boolean lockPending = false;


    // ===== LOCK STATE =====
    private void setLockedState(boolean locked, long remainingMillis) {
        // Switches between lockout mode (keypad, dots and forget link hidden, countdown shown) and
        // entry mode (prompt reset, input cleared).
        statusText.setTextColor(getColor(R.color.lock_text_normal));
        if (locked) {
            ViewUtils.setTextResSafe(statusText, R.string.disable_lock);
            String baseText = getString(R.string.try_again_msg);
            String secondsText = getString(R.string.try_again_msg_second);
            // Shows 30 seconds until the timer's first tick replaces it with the real count, which
            // can be lower when a saved lockout is restored.
            tryAgainText.setText(baseText + " 30 " + secondsText);

            // Zero or less means a fresh lockout of 30_000 ms; a restored value such as 12_500 ms
            // keeps its shorter length.
            remainingLockMillis = remainingMillis > 0 ? remainingMillis : 30_000L;

            // Kept in a field so restoreLockTimer and onDestroy can cancel it.
            lockCountDownTimer = new android.os.CountDownTimer(remainingLockMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String baseText = getString(R.string.try_again_msg);
                    String secondsText = getString(R.string.try_again_msg_second);
                    // Integer division floors, so 12_999 ms left shows 12.
                    long seconds = millisUntilFinished / 1000;
                    tryAgainText.setText(baseText + " " + seconds + " " + secondsText);

                    // keep updating remaining
                    remainingLockMillis = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // Cleared first so a later stop or finish stores no lockout; the recursive
                    // call with false starts no new timer.
                    remainingLockMillis = 0;
                    setLockedState(false, 0L);
                }
            }.start();
        } else {
            statusText.setText(R.string.input_password);
            passwordInputView.resetInput();
        }

        passwordInputView.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        keyboardView.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        forgetPasswordButton.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        tryAgainText.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs only after onStop or finish saved an end time. For example, an end time 12_000 ms ahead
     * restarts a 12-second lockout; less than 1000 ms divides to 0 and leaves entry mode on, with
     * lockPending still set.
     */
    private void restoreLockTimer() {
        if (!lockPending) return;

        long endTime = AppPrefs.getAppPrefs(this)
                .getLong("TIME_LOCK_UNTIL_FINISH", 0);
        long remaining = endTime - System.currentTimeMillis();

        if (remaining / 1000 > 0) {
            // Cancelled first so two countdowns never update the same text.
            if (lockCountDownTimer != null) {
                lockCountDownTimer.cancel();
            }
            setLockedState(true, remaining);
            lockPending = false; // consumed
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Recreates the activity when it is asked to lock and the app theme id differs from the
        // one it was built with; otherwise it reloads the custom background address. onCreate
        // passes false, so only the background path runs there.
        if (isLocked && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            recreate();
        } else {
            pendingUrl = AppPrefs.getCustomBgAdd();
        }
    }

    /**
     * A non-null digit is appended only while fewer than four characters exist, and null removes
     * the last one. For example, "123" plus "4" gives "1234", "1234" plus "5" stays "1234", and
     * null on "" stays "". The input dots are updated in step.
     */
    public final String updatePassword(String digit, String currentPassword) {
        if (digit != null) {
            if (currentPassword.length() >= 4) {
                return currentPassword;
            }
            passwordInputView.appendKey(digit);
            return currentPassword + digit;
        }
        if (currentPassword.length() <= 0) {
            return currentPassword;
        }
        passwordInputView.deleteKey();
        return currentPassword.substring(0, currentPassword.length() - 1);
    }

    /**
     * Returns true only when the fingerprint lock is enabled and available and the prompt was
     * built; its results arrive in UnlockCallback.
     */
    public final boolean showBiometricPrompt() {
        if (!AppPrefs.isFingerLockEnabled()) {
            return false;
        }
        if (!BiometricHelper.isFingerprintAvailable(null, false)) {
            return false;
        }
        BiometricLauncher.Builder builder = new BiometricLauncher.Builder(this);
        builder.setCallback(new UnlockCallback());
        builder.build();
        return true;
    }

    public final void handleKeyInput(String key) {
        // Each key press resets the status, so an earlier "incorrect" message clears on the next
        // press.
        statusText.setTextColor(getResources().getColor(R.color.lock_text_normal));
        statusText.setText(R.string.input_password);

        inputPassword = updatePassword(key, inputPassword);
        // The PIN is checked only at exactly four characters, against the stored value from
        // AppPrefs.getPpw().
        if (inputPassword.length() == 4) {
            if (TextUtils.equals(inputPassword, AppPrefs.getPpw())) {
                // Clears the app-wide need-lock flag before leaving.
                MvpMDApp.getInstance().setNeedLock(false);
                if (modifyPassword) {
                    BaseActivity.openLockSettings(this, false, lockSettingKey);
                } else {
                    setResult(RESULT_OK);
                }
                "home".equals(fromPage);
                finish();
            } else {
                statusText.setTextColor(getResources().getColor(R.color.lock_text_error));
                statusText.setText(R.string.password_incorrect);
                passwordInputView.showMismatch();
                // Cleared so the next entry starts from empty.
                inputPassword = "";
                "home".equals(fromPage);
                DeviceUtils.vibrateCompat(this, 100L);
                wrongAttempts++;
                // For example, the fifth wrong PIN sets the count back to 0 and starts a 30-second
                // lockout; five more wrong PINs start another.
                if (wrongAttempts == 5) {
                    wrongAttempts = 0;
                    setLockedState(true, 0L);
                }
            }
        } else if (inputPassword.length() == 0) {
            passwordInputView.resetInput();
        }
    }

    protected void setLockBackground() {
        setBackgroundSafely(viewBg, R.drawable.bg_lock, true);
    }

    @Override
    protected void onCreateLayout() {

        // Builds and requests a native ad only when AdUtils.adsEnabled is false, AdUtils.testMode
        // is true and canShowAds allows it.
        if (!AdUtils.adsEnabled && AdUtils.testMode) {

            // Releases any earlier ad before a new request.
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }

            if (!AdUtils.canShowAds(this)) return;

            // The ad unit id depends on AppConfig.DEBUG.
            String adUnitId = (AppConfig.DEBUG) ? "ca-app-pub-3940256099942544/2247696110" : "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            AdLoader.Builder adLoader;
            try {
                adLoader = new AdLoader.Builder(this, adUnitId);
            } catch (Exception ignored) {
                // loader could not be created -> skip ads
                return;
            }

            // A loaded ad is kept and shown only while the activity is alive and ads are still
            // allowed; otherwise it is destroyed at once.
            adLoader.forNativeAd(nativeAd1 -> {
                        adLoading = false;

                        if (!isFinishing() && !isDestroyed()) {
                            if (AdUtils.canShowAds(this)) {
                                nativeAd = nativeAd1;
                                showNativeAd();
                            } else {
                                nativeAd = null;
                                if (nativeAd1 != null) {
                                    nativeAd1.destroy();
                                }
                            }
                            return;
                        }

                        if (nativeAd1 != null) {
                            try {
                                nativeAd1.destroy();
                            } catch (Exception ignored) {
                            }
                        }
                    }
            ).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            // On failure the loading flag and ad are cleared only if the activity
                            // is still alive.
                            if (isFinishing() || isDestroyed()) {
                                adFailCount = 0;
                                return;
                            }
                            adFailCount = 0;
                            nativeAd = null;
                            adLoading = false;
                        }

                        @Override
                        public void onAdClicked() {
                        }

                    }
            ).build().loadAds(new AdRequest.Builder().build(), 1);
            // Set after the request is issued; the load and failure callbacks clear it.
            adLoading = true;
        }

    }

    /**
     * Receives biometric results. Success follows the same path as a correct PIN, while failure or
     * cancel shows the error icon and leaves the keypad usable.
     */
    public class UnlockCallback implements AuthListener {

        @Override
        public void onSuccess() {
            MvpMDApp.getInstance().setNeedLock(false);
            if (modifyPassword) {
                BaseActivity.openLockSettings(UnlockPwdMDMDActivity.this, false, lockSettingKey);
            } else {
                setResult(RESULT_OK);
            }
            "home".equals(fromPage);
            finish();
        }

        @Override
        public void onFailed() {
            ViewUtils.setImageResSafe(iconView, R.drawable.ic_fingerprint_error);
            "home".equals(fromPage);
        }

        @Override
        public void onNotAvailable() {
        }

        @Override
        public void onNotEnrolled() {
        }

        @Override
        public void onCancel() {
            ViewUtils.setImageResSafe(iconView, R.drawable.ic_fingerprint_error);
        }
    }

    /**
     * Opens PrivateGetPwdMDMDActivity with the FORGET_PASS action and marks it, so the onStop that
     * follows keeps this screen's flags.
     */
    public class ForgetPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UnlockPwdMDMDActivity.this, PrivateGetPwdMDMDActivity.class);
            intent.setAction("FORGET_PASS");
            UnlockPwdMDMDActivity.this.startActivity(intent);
            UnlockPwdMDMDActivity.this.forgetPasswordLaunched = true;
        }
    }

    /**
     * Forwards each key to handleKeyInput, where null means delete.
     */
    public class KeyboardInputListener implements KeyboardMDView.InputListener {
        @Override
        public void onKeyInput(String key) {
            handleKeyInput(key);
        }
    }

    public void showNativeAd() {
        // Does nothing when the layout has no ad container.
        if (adContainer != null) {
            AdUtils.createNativeAdView(this, nativeAd, R.layout.layout_ads_diary_item, adContainer, -1, false, false, -1, -1);
        }
    }

    @Override
    public void onPageStopped() {
        openChoiceAskPassword = false;
        modifyPassword = false;
    }

    @Override
    public void finish() {
        // Saves the lockout end time so the next instance resumes it in onCreate. The steps mirror
        // onStop.
        if (remainingLockMillis > 0) {

            long newEndTime;
            if (remainingLockMillis / 1000 > 0) {
                newEndTime = System.currentTimeMillis() + remainingLockMillis;
            } else {
                // A leftover under one second, such as 800 ms, stores 0, which the
                // next screen reads as no lockout.
                newEndTime = 0; // consider unlocked
            }

            AppPrefs.getAppPrefs(this)
                    .edit()
                    .putLong("TIME_LOCK_UNTIL_FINISH", newEndTime)
                    .apply();

            remainingLockMillis = 0;

            lockPending = true;
        }
        super.finish();
        // Runs on every finish, including back or lockout exits, removing this activity from the
        // app's list and clearing the need-lock flag.
        MvpMDApp.getInstance().removeActivity(getClass().getSimpleName());
        MvpMDApp.getInstance().setNeedLock(false);
    }

    /**
     * Must run after setContentView, since every view is looked up here.
     */
    public final void init() {
        iconView = findViewById(R.id.iv_fingerprint);
        forgetPasswordButton = findViewById(R.id.tv_forget_password);
        statusText = findViewById(R.id.tv_status);
        passwordInputView = findViewById(R.id.password_input_view);
        keyboardView = findViewById(R.id.keyboard_view);
        adContainer = findViewById(R.id.mp_ll_banner_native);
        tryAgainText = findViewById(R.id.tv_try_again);
        tryAgainText.setTextColor(getColor(R.color.lock_text_normal));
        // Uses the same two checks as showBiometricPrompt to decide whether the fingerprint icon
        // is visible.
        if (AppPrefs.isFingerLockEnabled()
                && BiometricHelper.isFingerprintAvailable(null, false)) {
            ViewUtils.setVisibilitySafe(iconView, View.VISIBLE);
        } else {
            ViewUtils.setVisibilitySafe(iconView, View.GONE);
        }
        ViewUtils.setImageResSafe(iconView, R.drawable.ic_fingerprint);
        ViewUtils.setVisibilitySafe(forgetPasswordButton, View.VISIBLE);
        // setFlags replaces all paint flags with underline alone, so anti-aliasing is turned back
        // on next.
        forgetPasswordButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordButton.getPaint().setAntiAlias(true);

        statusText.setTextColor(getResources().getColor(R.color.lock_text_normal));
        statusText.setText(R.string.input_password);

        keyboardView.setInputListener(new KeyboardInputListener());
        forgetPasswordButton.setOnClickListener(new ForgetPasswordClickListener());
    }

    @Override
    public void onBackPressed() {
        // Without either flag, back sends the whole task to the background instead of closing the
        // lock screen.
        if (modifyPassword || openChoiceAskPassword) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent mIntent = getIntent();
        // When an id is passed and differs from the app's resumedCount, the activity finishes and
        // removes its task before any layout is set.
        if (mIntent.hasExtra("START_LOCK_ID")) {
            int resumedId = mIntent.getIntExtra("START_LOCK_ID", 0);
            if (resumedId != MvpMDApp.getInstance().resumedCount) {
                finishAndRemoveTask();
                return;
            }
        }

        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(false);
        mImmersionBar.navigationBarDarkIcon(false, 0.2f);
        mImmersionBar.init();

        // The layout must be set before ButterKnife binds fields and init looks up views.
        setContentView(R.layout.unlock_pwd_activity);
        setUnbinder(ButterKnife.bind(this));


        modifyPassword = mIntent.getBooleanExtra("modify_password", false);
        openChoiceAskPassword = mIntent.getBooleanExtra("open_choice_ask_password", false);
        fromPage = mIntent.getStringExtra("fromPage");

        init();
        setLockBackground();
        onLockStateChanged(false);

        if (mIntent.hasExtra("LOCK_SETTING_KEY")) {
            lockSettingKey = mIntent.getIntExtra("LOCK_SETTING_KEY", 0);
        }
        // Resumes a lockout saved by an earlier instance; less than one second left is ignored.
        long endTime = AppPrefs.getAppPrefs(this)
                .getLong("TIME_LOCK_UNTIL_FINISH", 0);
        long remaining = endTime - System.currentTimeMillis();

        if (remaining / 1000 > 0) {
            setLockedState(true, remaining);
        }
    }

    @Override
    protected void onDestroy() {

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        // Stops ticks from updating views after destruction.
        if (lockCountDownTimer != null) {
            lockCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A relaunch into this instance restores a lockout saved at stop.
        restoreLockTimer();
    }

    @Override
    public void onResume() {
        // Reset so that a later stop clears the modify and choice flags again.
        forgetPasswordLaunched = false;
        restoreLockTimer();
        super.onResume();
        showBiometricPrompt();
        "home".equals(fromPage);
    }

    @Override
    public void onStop() {
        // Keeps the flags only while the forgot-password screen covers this one.
        if (!forgetPasswordLaunched) {
            openChoiceAskPassword = false;
            modifyPassword = false;
        }
        // Stores an absolute end time so the lockout keeps counting while the app is away. For
        // example, 18_400 ms left at stop, reopened 5 s later, leaves about 13_400 ms.
        if (remainingLockMillis > 0) {

            long endTime;
            if (remainingLockMillis / 1000 > 0) {
                endTime = System.currentTimeMillis() + remainingLockMillis;
            } else {
                endTime = 0; // consider unlocked
            }

            AppPrefs.getAppPrefs(this)
                    .edit()
                    .putLong("TIME_LOCK_UNTIL_FINISH", endTime)
                    .apply();

            remainingLockMillis = 0;

            lockPending = true;
        }
        super.onStop();
    }
}
