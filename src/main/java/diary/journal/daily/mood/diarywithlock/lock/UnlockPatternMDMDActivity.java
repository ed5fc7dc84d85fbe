/*
 * Shows a pattern lock screen that checks a drawn pattern against the stored private pattern, or
 * offers a fingerprint prompt when finger lock is enabled. On success it clears the app's
 * need-lock flag and then either returns RESULT_OK or opens lock settings. LockPatternMDView
 * reports drawing events through the StatusListener callbacks, and onPatternComplete counts wrong
 * attempts, starting a 30-second lockout after five. The lockout time left is kept in
 * lockRemainingMillis and saved as an absolute end time under "TIME_LOCK_UNTIL_FINISH" by onStop
 * or finish. onCreate, onResume and onNewIntent read it back, so the countdown continues after the
 * screen is left. A native ad may be loaded into bannerLayout.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import diary.journal.daily.mood.diarywithlock.lock.view.CustomScrollMDView;

import java.util.List;

import ads.AdUtils;
import editor.style.BaseActivity;
import biometric.BiometricHelper;
import config.AppConfig;
import app.biometric.AuthListener;
import app.biometric.BiometricLauncher;
import app.biometric.DeviceUtils;
import app.util.AppPrefs;
import app.util.ViewUtils;

public class UnlockPatternMDMDActivity extends BaseActivity implements LockPatternMDView.StatusListener {

    /**
     * Intent extra that onCreate compares with the app's resumedCount; a mismatch closes the task
     * instead of showing the screen.
     */
    public static final String START_LOCK_ID = "START_LOCK_ID";
    @BindView(R.id.imgCustom)
    public ImageView imgCustom;
    @BindView(R.id.viewBg)
    public View viewBg;
    @BindView(R.id.ab4)
    public ImageView imgApp;
    /**
     * Prompt shown when no lockout runs: init picks R.string.uf in fingerprint mode and
     * R.string.ud otherwise, and showLockout and onPatternStart restore it.
     */
    public int messageResId = R.string.ud;
    public LockPatternMDView mainPatternView;
    public LockPatternMDView confirmPatternView;
    public ImageView lockIcon;
    public TextView forgotPasswordText;
    public TextView messageText;
    public String fromPage;
    public boolean openChoiceAskPassword;
    public boolean modifyPassword;
    public RelativeLayout bannerLayout;
    TextView tryAgainText;
    CustomScrollMDView scrollView;
    /**
     * Non-zero while a lockout countdown runs; onStop and finish turn it into a stored end time
     * and then reset it to 0.
     */
    long lockRemainingMillis;
    CountDownTimer lockTimer;
    /**
     * Set when the forgot-password screen is opened so onStop keeps modifyPassword and
     * openChoiceAskPassword; onResume clears it again.
     */
    boolean returningFromForgot = false;
    int wrongAttempts = 0;
    int lockSettingKey = 0;
    private NativeAd nativeAd;
    private int adRetryCount;
    private boolean adLoading = false;
    /**
     * True after a running lockout was saved; resumeLockTimer only reads the stored end time while
     * this is set.
     */
    boolean lockPending = false;


    /**
     * With locked true, hides both pattern views and the forgot link, shows tryAgainText and
     * starts a countdown ticking once a second; with false, restores the prompt and views. A
     * durationMillis of 0 or less falls back to 30000 ms.
     */
    private void showLockout(boolean locked, long durationMillis) {
        messageText.setTextColor(getColor(R.color.yt));

        if (locked) {
            ViewUtils.setTextResSafe(messageText, R.string.disable_lock);
            String tryAgain = getString(R.string.try_again_msg);
            String seconds = getString(R.string.try_again_msg_second);
            // The first text always reads 30 seconds; onTick then replaces it with the real
            // seconds left.
            tryAgainText.setText(tryAgain + " 30 " + seconds);

            lockRemainingMillis = durationMillis > 0 ? durationMillis : 30_000L;
            lockTimer = new CountDownTimer(lockRemainingMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String again = getString(R.string.try_again_msg);
                    // Integer division truncates, so 12500 ms left shows 12.
                    long secondsLeft = millisUntilFinished / 1000;
                    String second = getString(R.string.try_again_msg_second);
                    tryAgainText.setText(again + " " + secondsLeft + " " + second);
                    // Kept current so onStop or finish can save the exact time still left.
                    lockRemainingMillis = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    lockRemainingMillis = 0;
                    // Ending the countdown goes through the unlocked branch, which brings back the
                    // pattern views and the normal prompt.
                    showLockout(false, 0);
                }
            }.start();
        } else {
            ViewUtils.setTextResSafe(messageText, messageResId);
        }

        messageText.setSelected(false);
        // INVISIBLE rather than GONE keeps the layout from shifting while locked out.
        confirmPatternView.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        mainPatternView.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        forgotPasswordText.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
        tryAgainText.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Recomputes the lockout from the stored absolute end time. For example, an end time 45000 ms
     * ahead restarts showLockout with 45000. Under one whole second left does nothing and leaves
     * lockPending set.
     */
    private void resumeLockTimer() {
        if (!lockPending) return;
        long lockUntil = AppPrefs.getAppPrefs(this)
                .getLong("TIME_LOCK_UNTIL_FINISH", 0);
        long remaining = lockUntil - System.currentTimeMillis();
        long remainingSeconds = remaining / 1000;
        if (remainingSeconds > 0) {
            // Cancels any older countdown first so two timers never write tryAgainText at once.
            if (lockTimer != null) {
                lockTimer.cancel();
            }
            showLockout(true, remaining);
            lockPending = false;
        }
    }

    /**
     * Recreates the activity when enabled and the app theme changed since this screen set
     * themeMode; otherwise loads the custom background address into pendingUrl. onCreate passes
     * false, so only the background path runs there.
     */
    @Override
    public void onLockStateChanged(boolean enable) {
        if (enable && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            recreate();
            return;
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
    }

    /**
     * Rejects a null stored pattern, a length mismatch or fewer than 4 cells, then compares cell
     * by cell with equals. Once a cell differs, match stays false, so [0,1,2,5] against [0,1,2,4]
     * returns false.
     */
    public boolean isPatternCorrect(List<Integer> pattern) {
        List<Integer> savedPattern = AppPrefs.getPrivatePattern();
        int patternSize = pattern.size();
        if (savedPattern == null || patternSize != savedPattern.size() || patternSize < 4) {
            return false;
        }
        boolean match = true;
        for (int i = 0; i < patternSize; i++) {
            if (!match || !savedPattern.get(i).equals(pattern.get(i))) {
                match = false;
            } else {
                match = true;
            }
        }
        return match;
    }

    /**
     * Returns false without any UI when finger lock is off or no fingerprint is available;
     * otherwise builds a BiometricLauncher whose results go to UnlockResultListener. onResume
     * calls this on every resume.
     */
    public final boolean showFingerprintDialog() {
        if (!AppPrefs.isFingerLockEnabled() || !BiometricHelper.isFingerprintAvailable(null, false)) {
            return false;
        }
        BiometricLauncher.Builder builder = new BiometricLauncher.Builder(this);
        builder.setCallback(new UnlockResultListener());
        builder.build();
        return true;
    }

    protected void setBackground() {
        setBackgroundSafely(viewBg, R.drawable.bg_lock, true);
    }

    public void showBannerAd() {
        if (bannerLayout != null) {
            AdUtils.createNativeAdView(this, nativeAd, R.layout.layout_ads_diary_item, bannerLayout, -1, false, true, -1, -1);
        }
    }

    /**
     * A new drawing clears the mirrored pattern and resets the message text and colour after an
     * error.
     */
    @Override
    public void onPatternStart() {
        if (ViewUtils.isViewVisible(confirmPatternView)) {
            confirmPatternView.clearPattern();
        }
        ViewUtils.setTextResSafe(messageText, messageResId);
        messageText.setTextColor(getResources().getColor(R.color.yt));
        messageText.setSelected(false);
    }

    @Override
    public void onPageStopped() {
        openChoiceAskPassword = false;
        modifyPassword = false;
    }

    @Override
    public void finish() {
        // Remember when a running lockout ends so it continues on the next start.
        if (lockRemainingMillis > 0) {
            SharedPreferences prefs = AppPrefs.getAppPrefs(this);
            SharedPreferences.Editor editor = prefs.edit();
            // Under one whole second left stores 0, so the next start shows no lockout; otherwise
            // stores now plus the time left, e.g. 8000 ms becomes the current time + 8000.
            long lockUntilFinish = lockRemainingMillis / 1000 > 0 ? System.currentTimeMillis() + lockRemainingMillis : 0;
            editor.putLong("TIME_LOCK_UNTIL_FINISH", lockUntilFinish);
            editor.apply();
            lockRemainingMillis = 0;
            lockPending = true;
        }

        super.finish();
        // Runs after super.finish so the app no longer tracks this screen and no longer asks for a
        // lock.
        MvpMDApp.getInstance().removeActivity(getClass().getSimpleName());
        MvpMDApp.getInstance().setNeedLock(false);
    }

    @Override
    protected void onCreateLayout() {
        // Loading continues only when AdUtils.adsEnabled is false and AdUtils.testMode is true.
        if (AdUtils.adsEnabled || !AdUtils.testMode) {
            return;
        }
        // Releases any earlier ad before requesting a new one.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (AdUtils.canShowAds(this)) {
            String adUnitId = AppConfig.DEBUG ? "ca-app-pub-3940256099942544/2247696110" : "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            AdLoader.Builder builder;
            // If the builder cannot be created, the screen simply shows no ad.
            try {
                builder = new AdLoader.Builder(this, adUnitId);
            } catch (Exception e) {
                return;
            }
            // The lambda parameter shadows the field, so this.nativeAd is the field. An ad
            // arriving after the screen started finishing is destroyed rather than shown.
            AdLoader.Builder adBuilder = builder.forNativeAd(nativeAd -> {
                adLoading = false;
                if (isFinishing() || isDestroyed()) {
                    if (nativeAd != null) {
                        try {
                            nativeAd.destroy();
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
                if (AdUtils.canShowAds(UnlockPatternMDMDActivity.this)) {
                    this.nativeAd = nativeAd;
                    showBannerAd();
                } else {
                    this.nativeAd = null;
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                }

            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    if (isFinishing() || isDestroyed()) {
                        UnlockPatternMDMDActivity.this.adRetryCount = 0;
                        return;
                    }
                    UnlockPatternMDMDActivity.this.adRetryCount = 0;
                    nativeAd = null;
                    adLoading = false;
                }

                @Override
                public void onAdClicked() {
                }
            });
            // Requests a single native ad.
            adBuilder.build().loadAds(new AdRequest.Builder().build(), 1);
            adLoading = true;
        }
    }

    /**
     * Must run after setContentView because it looks up all pattern views by id and registers this
     * activity as the main view's listener.
     */
    public final void init() {
        scrollView = findViewById(R.id.scrollView);
        mainPatternView = findViewById(R.id.ab5);
        confirmPatternView = findViewById(R.id.ab6);
        mainPatternView.setStatusListener(this);
        lockIcon = findViewById(R.id.ab3);
        forgotPasswordText = findViewById(R.id.ab2);
        messageText = findViewById(R.id.ab9);
        tryAgainText = findViewById(R.id.ab_);
        tryAgainText.setTextColor(getColor(R.color.yt));
        bannerLayout = findViewById(R.id.mp_ll_banner_native);
        // In fingerprint mode the mirror view is hidden and the lock icon shown; otherwise the
        // mirror view copies the drawing through onCellAdded.
        if (AppPrefs.isFingerLockEnabled() && BiometricHelper.isFingerprintAvailable(null, false)) {
            messageResId = R.string.uf;
            ViewUtils.setVisibilitySafe(confirmPatternView, View.GONE);
            ViewUtils.setVisibilitySafe(lockIcon, View.VISIBLE);
        } else {
            messageResId = R.string.ud;
            ViewUtils.setVisibilitySafe(lockIcon, View.GONE);
            ViewUtils.setVisibilitySafe(confirmPatternView, View.VISIBLE);
        }
        ViewUtils.setTextResSafe(messageText, messageResId);
        ViewUtils.setVisibilitySafe(forgotPasswordText, View.VISIBLE);
        forgotPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordText.getPaint().setAntiAlias(true);
        forgotPasswordText.setOnClickListener(new ForgetPasswordClickListener());
    }

    @Override
    public void onPatternComplete(List<Integer> patternList) {
        // Patterns shorter than 4 cells show R.string.oa and do not count as a wrong attempt.
        if (patternList.size() < 4) {
            mainPatternView.clearPattern();
            confirmPatternView.clearPattern();
            messageText.setTextColor(getResources().getColor(R.color.xc));
            ViewUtils.setTextResSafe(messageText, R.string.oa);
            messageText.setSelected(true);
        } else if (isPatternCorrect(patternList)) {
            // The need-lock flag is cleared before finish so the screen is not shown again at
            // once.
            MvpMDApp.getInstance().setNeedLock(false);
            // In modify-password flows a correct pattern opens lock settings with lockSettingKey
            // instead of returning RESULT_OK.
            if (modifyPassword) {
                BaseActivity.openLockSettings(this, false, lockSettingKey);
            } else {
                setResult(RESULT_OK);
            }
            if ("home".equals(fromPage)) {
            }
            finish();
        } else {
            mainPatternView.clearPattern();
            confirmPatternView.clearPattern();
            messageText.setTextColor(getResources().getColor(R.color.xc));
            messageText.setText(R.string.ue);
            messageText.setSelected(true);
            if ("home".equals(fromPage)) {
            }
            DeviceUtils.vibrateCompat(this, 100);
            // Five wrong patterns in a row start a lockout.
            if (++wrongAttempts == 5) {
                // The counter restarts, so the next lockout needs another five wrong patterns.
                wrongAttempts = 0;
                showLockout(true, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened as a plain lock, back sends the whole task to the background instead of
        // finishing this screen.
        if (!modifyPassword && !openChoiceAskPassword) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Close the screen when its start id doesn't match the app's current one.
        Intent intent = getIntent();
        if (intent.hasExtra(START_LOCK_ID)) {
            if (intent.getIntExtra(START_LOCK_ID, 0) != MvpMDApp.getInstance().resumedCount) {
                finishAndRemoveTask();
                return;
            }
        }

        ImmersionBar.with(this).statusBarDarkFont(isNightMode()).navigationBarDarkIcon(isNightMode(), 0.2f).init();
        setContentView(R.layout.unlock_pattern_activity);
        setUnbinder(ButterKnife.bind(this));
        fromPage = intent.getStringExtra("fromPage");
        modifyPassword = intent.getBooleanExtra("modify_password", false);
        openChoiceAskPassword = intent.getBooleanExtra("open_choice_ask_password", false);
        init();
        setBackground();
        // Called with false, so this only reads the custom background into pendingUrl.
        onLockStateChanged(false);
        imgApp.setVisibility(android.view.View.GONE);
        // When imgApp sits less than 70 px from the top of the screen, the pattern view is
        // switched to multi-window mode.
        imgApp.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] screen = new int[2];
                imgApp.getLocationOnScreen(screen);
                if (screen[1] < 70) {
                    mainPatternView.setEnableMultiWindow(true);
                }
            }
        });
        if (intent.hasExtra("LOCK_SETTING_KEY")) {
            lockSettingKey = intent.getIntExtra("LOCK_SETTING_KEY", 0);
        }
        // Restores a lockout saved by onStop or finish. For example, an end time 20000 ms ahead
        // starts a 20000 ms lockout, while 900 ms left gives 0 seconds and no lockout.
        SharedPreferences prefs = AppPrefs.getAppPrefs(this);
        long lockUntil = prefs.getLong("TIME_LOCK_UNTIL_FINISH", 0);
        long remaining = lockUntil - System.currentTimeMillis();
        long remainingSeconds = remaining / 1000;
        if (remainingSeconds > 0) {
            showLockout(true, remaining);
        }
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        // Cancelling stops tick callbacks from touching views after destruction.
        if (lockTimer != null) {
            lockTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resumeLockTimer();
    }

    @Override
    public void onResume() {
        returningFromForgot = false;
        // Runs before super.onResume so a saved lockout is visible before the fingerprint prompt
        // and window adjustment below.
        resumeLockTimer();
        super.onResume();
        if (showFingerprintDialog()) {
        }
        mainPatternView.adjustForWindow();
        if ("home".equals(fromPage)) {
        }
    }

    @Override
    public void onStop() {
        // Leaving for the forgot-password screen keeps the modify and choice flags; any other stop
        // clears them.
        if (!returningFromForgot) {
            openChoiceAskPassword = false;
            modifyPassword = false;
        }
        if (lockRemainingMillis > 0) {
            SharedPreferences prefs = AppPrefs.getAppPrefs(this);
            SharedPreferences.Editor editor = prefs.edit();
            // Same rule as in finish: under one whole second left stores 0, otherwise now plus the
            // time left.
            long d = lockRemainingMillis / 1000 > 0 ? System.currentTimeMillis() + lockRemainingMillis : 0;
            editor.putLong("TIME_LOCK_UNTIL_FINISH", d);
            editor.apply();
            lockRemainingMillis = 0;
            lockPending = true;
        }
        super.onStop();
    }

    /**
     * Opens PrivateGetPwdMDMDActivity with action FORGET_PASS and marks the return so onStop keeps
     * the current flow's flags.
     */
    public class ForgetPasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UnlockPatternMDMDActivity.this, PrivateGetPwdMDMDActivity.class);
            intent.setAction("FORGET_PASS");
            UnlockPatternMDMDActivity.this.startActivity(intent);
            returningFromForgot = true;
        }
    }

    /**
     * Success follows the same path as a correct pattern; failure and cancel only swap the lock
     * icon to R.drawable.fk.
     */
    public class UnlockResultListener implements AuthListener {
        @Override
        public void onSuccess() {
            MvpMDApp.getInstance().setNeedLock(false);
            if (modifyPassword) {
                BaseActivity.openLockSettings(UnlockPatternMDMDActivity.this, false, lockSettingKey);
            } else {
                setResult(RESULT_OK);
            }
            if ("home".equals(fromPage)) {
            }
            finish();
        }

        @Override
        public void onFailed() {
            ViewUtils.setImageResSafe(lockIcon, R.drawable.fk);
            if ("home".equals(fromPage)) {
            }
        }

        @Override
        public void onCancel() {
            ViewUtils.setImageResSafe(lockIcon, R.drawable.fk);
        }

        @Override
        public void onNotAvailable() {
        }

        @Override
        public void onNotEnrolled() {
        }
    }

    @Override
    public void onCellAdded(IndexedPoint cell) {
        // Each added cell gives a 50 ms vibration, and a visible mirror view receives the main
        // view's current connect list.
        DeviceUtils.vibrateCompat(this, 50);
        if (ViewUtils.isViewVisible(confirmPatternView)) {
            confirmPatternView.setData(mainPatternView.getConnectList());
        }
    }

    @Override
    public void onDrawingChanged(boolean isDrawing) {
        // Scrolling is disabled while a pattern is being drawn so drags draw lines instead of
        // moving the page.
        if (scrollView != null) {
            scrollView.setEnableScrolling(!isDrawing);
        }
    }
}
