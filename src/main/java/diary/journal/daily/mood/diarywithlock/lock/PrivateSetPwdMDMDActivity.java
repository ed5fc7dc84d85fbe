/*
 * Runs a screen for a four-digit PIN in one of three modes: unlocking against the stored PIN,
 * checking the old PIN before a change, or entering and then confirming a new PIN. onCreate reads
 * the intent extras into the mode flags, then init shows or hides the prompts to match. Each
 * keypad key goes through PinInputListener to onPasswordInput, which builds the digit string with
 * updatePasswordInput. When four digits are reached, onPasswordInput locks the keypad and posts
 * one of the nested Runnables on the main-thread handler after 300 ms. That Runnable unlocks the
 * keypad and then finishes the screen, moves to the next step, saves the PIN or clears the input
 * for a retry. In unlock mode, onResume also offers fingerprint authentication, whose callback can
 * finish the screen the same way a correct PIN does.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.achievement.AchievementManager;

import androidx.appcompat.app.ActionBar;

import editor.style.BaseActivity;

import app.biometric.AuthListener;
import app.biometric.BiometricLauncher;
import app.biometric.DeviceUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.lock.view.KeyboardMDView;
import diary.journal.daily.mood.diarywithlock.lock.view.PasswordInputMDView;

import biometric.BiometricHelper;

import java.util.HashMap;

import app.util.AppPrefs;
import app.util.UiUtils;
import app.util.ViewUtils;

final class PrivateSetPwdMDMDActivity extends BaseActivity {
    /**
     * True only in unlock mode. It comes from the "check_password" extra, which defaults to true,
     * and onCreate forces it to false whenever a modify extra is set.
     */
    public boolean checkPassword;
    @BindView(R.id.imgCustom)
    public ImageView imgCustom;
    /**
     * Read from the "modify_password" extra. onCreate clears it again when no PIN is stored, so a
     * change request with nothing stored becomes a plain setup.
     */
    public boolean modifyPassword;
    public boolean modifyQuestion;
    /**
     * True while the old PIN still has to be verified. QuestionOrResetRunnable clears it after a
     * correct old PIN, which sends later keys to the new-PIN branches of onPasswordInput.
     */
    public boolean modifying;
    /**
     * Holds the digits typed for unlocking, for the old PIN or for the first new-PIN entry. It
     * never grows past four characters, because updatePasswordInput stops appending at four.
     * SavePasswordRunnable stores this value.
     */
    public String password = "";
    /**
     * Holds the second entry of a new PIN. MismatchRunnable clears only this field, so the first
     * entry is kept.
     */
    public String confirmPassword = "";
    /**
     * True while the new PIN is typed for the first time. ResetFirstStepRunnable sets it false for
     * the confirmation entry, and QuestionOrResetRunnable sets it true again.
     */
    private boolean firstStep = true;
    /**
     * Empty unless the intent carries a "fromPage" extra.
     */
    public String fromPage = "";
    /**
     * Bound to the main looper, so the delayed Runnables can change views.
     */
    private final Handler handler6 = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by findCachedView and maps view ids to views.
     */
    public HashMap viewCache;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public final void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public final void setFirstStep(boolean firstStep) {
        this.firstStep = firstStep;
    }

    public boolean getModifying() {
        return modifying;
    }

    public void setModifying(boolean modifying) {
        this.modifying = modifying;
    }

    public boolean getModifyPassword() {
        return modifyPassword;
    }

    public boolean getModifyQuestion() {
        return modifyQuestion;
    }

    public boolean getCheckPassword() {
        return checkPassword;
    }

    /**
     * Must run after setContentView and after onCreate has set the mode flags, because every
     * branch here depends on them.
     */
    public void init() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.set_password_title));
        }

        // The fingerprint icon is shown only when three things hold: the fingerprint-lock
        // preference is on, DeviceUtils' device check is false, and BiometricHelper reports a
        // fingerprint is available. Otherwise the icon is removed from the layout.
        if (AppPrefs.isFingerLockEnabled() && !DeviceUtils.isSamsungDevice() && BiometricHelper.isFingerprintAvailable(null, false)) {
            ImageView fingerprintImage = (ImageView) this.findCachedView(R.id.fingerprint_image);
            if (fingerprintImage != null) {
                fingerprintImage.setVisibility(View.VISIBLE);
            }
        } else {
            ImageView fingerprintImage = (ImageView) this.findCachedView(R.id.fingerprint_image);
            if (fingerprintImage != null) {
                fingerprintImage.setVisibility(View.GONE);
            }
        }

        // The normal icon is set whatever the visibility, which undoes an error icon left from a
        // previous failure.
        ImageView fingerprintIcon = (ImageView) this.findCachedView(R.id.fingerprint_image);
        if (fingerprintIcon != null) {
            fingerprintIcon.setImageResource(R.drawable.ic_fingerprint);
        }

        // With no mode flag set, this is a first-time setup, and the forgot-password prompt is
        // hidden. Any other mode hides the guide text and shows the prompt instead.
        if (!this.checkPassword && !this.modifyPassword && !this.modifyQuestion) {
            View promptText = (TextView) this.findCachedView(R.id.question_security_prompt_text);
            promptText.setVisibility(View.GONE);
        } else {
            View guideText = (TextView) this.findCachedView(R.id.first_guide_text);
            guideText.setVisibility(View.GONE);
            View promptText = (TextView) this.findCachedView(R.id.question_security_prompt_text);
            if (promptText != null) {
                promptText.setVisibility(View.VISIBLE);
            }

            // Underline the "forgot password" prompt.
            ((TextView) this.findCachedView(R.id.question_security_prompt_text)).getPaint().setFlags(8);
            ((TextView) this.findCachedView(R.id.question_security_prompt_text)).getPaint().setAntiAlias(true);
            // Reaching this branch means at least one of checkPassword, modifyPassword or
            // modifyQuestion is set, so a false checkPassword here means a modify request asking
            // for the old PIN.
            if (checkPassword) {
                TextView enterText = (TextView) this.findCachedView(R.id.private_enter_text);
                if (enterText != null) {
                    enterText.setText(this.getString(R.string.enter_password));
                }
            } else {
                TextView enterText = (TextView) this.findCachedView(R.id.private_enter_text);
                if (enterText != null) {
                    enterText.setText(this.getString(R.string.enter_old_password));
                }
            }
        }

        ((KeyboardMDView) this.findCachedView(R.id.keyboard_view)).setInputListener(new PinInputListener(this));

        ((TextView) findCachedView(R.id.question_security_prompt_text)).setOnClickListener(
                new ForgotPwdClickListener(this)
        );

        // 0 and 4 are View.VISIBLE and View.INVISIBLE. During setup the lock image is invisible
        // but keeps its layout space.
        int visibility;
        if (checkPassword || modifying) {
            visibility = 0;
        } else {
            visibility = 4;
        }
        ViewUtils.setVisibilitySafe((ImageView) findCachedView(R.id.lock_image), visibility);

    }

    // Recreates the screen when the app theme changed, otherwise refreshes the styling.
    @Override
    public void onLockStateChanged(boolean themeCheck) {
        // onCreate passes false, so at creation only the else branch runs. It stores AppPrefs'
        // custom background value in pendingUrl and calls resolveAccentColor.
        if (themeCheck && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            recreate();
        } else {
            pendingUrl = AppPrefs.getCustomBgAdd();
            resolveAccentColor();
        }

    }

    /**
     * Memoizes findViewById by id for the life of this activity instance. A view that is not found
     * is stored as null, but HashMap.get also returns null for that entry, so the lookup is
     * repeated on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The int id is autoboxed to an Integer key, both here and in the put below.
        View cached = (View) this.viewCache.get(id);
        if (cached == null) {
            cached = this.findViewById(id);
            this.viewCache.put(id, cached);
        }

        return cached;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters here. setContentView must come before ButterKnife.bind and before any
     * findCachedView call, and the intent must be read before init, which branches on the flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.private_set_pwd_activity);
        setUnbinder(ButterKnife.bind(this));
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Dark status-bar text is requested exactly when isNightMode() is true, and the same value
        // drives the navigation-bar icons.
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2F);
        immersionBar.init();
        if (this.getIntent() != null) {
            if (this.getIntent().hasExtra("fromPage")) {
                fromPage = this.getIntent().getStringExtra("fromPage");
            }

            // Example: with modify_question=true and no stored PIN, modifying and modifyPassword
            // end up false, firstStep is true and checkPassword is false. Keys then go to setup,
            // while modifyQuestion stays true.
            this.modifyPassword = this.getIntent().getBooleanExtra("modify_password", false);
            this.modifyQuestion = this.getIntent().getBooleanExtra("modify_question", false);
            this.modifying = this.modifyPassword || this.modifyQuestion;
            if (this.modifyPassword || this.modifyQuestion) {
                // Nothing to modify yet when no password has been stored.
                if (TextUtils.isEmpty(AppPrefs.getPpw())) {
                    this.modifying = false;
                    this.modifyPassword = false;
                    this.firstStep = true;
                }

                this.checkPassword = false;
            } else {
                // A launch without mode extras leaves check_password at its true default, so the
                // screen unlocks.
                this.checkPassword = this.getIntent().getBooleanExtra("check_password", true);
            }
        }

        this.init();
        // This is called after init so that styling is refreshed once the views are configured.
        this.onLockStateChanged(false);

    }

    @Override
    public void onBackPressed() {
        // Leaving with the back key reports result code 201 to the caller instead of RESULT_OK.
        this.setResult(201);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button reports the same 201 result as the back key, and the super call still
            // runs after finish.
            this.setResult(201);
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fingerprint prompt is offered on every resume in unlock mode, including a return
        // from the forgot-password screen.
        if (this.checkPassword) {
            this.showFingerprintDialog();
            "home".equals(fromPage);
        }
    }

    public final void showFingerprintDialog() {
        // These are the preference and availability checks from init, without its DeviceUtils
        // device check. SetPwdAuthCallback receives the result.
        if (AppPrefs.isFingerLockEnabled() && BiometricHelper.isFingerprintAvailable(null, false)) {
            BiometricLauncher.Builder builder = new BiometricLauncher.Builder(this);
            builder.setCallback(new SetPwdAuthCallback(this));
            builder.build();
        }
    }

    /**
     * Passes each keypad value unchanged to onPasswordInput, so updatePasswordInput treats a null
     * value as a deletion.
     */
    public static final class PinInputListener implements KeyboardMDView.InputListener {
        public final PrivateSetPwdMDMDActivity activity;

        public PinInputListener(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onKeyInput(String value) {
            activity.onPasswordInput(value);
        }
    }

    public static final class ForgotPwdClickListener implements View.OnClickListener {
        public final PrivateSetPwdMDMDActivity activity;

        public ForgotPwdClickListener(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Opens the recovery screen on top of this one without finishing this one.
            activity.startActivity(new Intent(activity, PrivateGetPwdMDMDActivity.class));
        }
    }

    public static final class SetPwdAuthCallback implements AuthListener {
        public final PrivateSetPwdMDMDActivity activity;

        public SetPwdAuthCallback(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            MvpMDApp app = MvpMDApp.getInstance();
            app.setNeedLock(false);
            activity.setResult(-1);
            activity.finish();
        }

        @Override
        public void onCancel() {
            // Shows the error icon. The next key press in onPasswordInput restores the normal
            // icon.
            ImageView fingerprintImage = (ImageView) activity.findCachedView(R.id.fingerprint_image);
            if (fingerprintImage != null) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            }

        }

        @Override
        public void onNotAvailable() {
        }

        @Override
        public void onNotEnrolled() {
        }

        @Override
        public void onFailed() {
            // Same error icon as onCancel. The PIN keypad stays usable, so the user can still
            // unlock by typing.
            ImageView fingerprintImage = (ImageView) activity.findCachedView(R.id.fingerprint_image);
            if (fingerprintImage != null) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            }

        }
    }

    /**
     * Routes a key in this order: unlock mode, then old-PIN check while modifying, then first
     * new-PIN entry while firstStep, else confirmation. Example: a fresh setup takes "1234" into
     * password, then ResetFirstStepRunnable flips firstStep, and the next four keys fill
     * confirmPassword.
     */
    public final void onPasswordInput(String digit) {
        ImageView fingerprintImage = (ImageView) this.findCachedView(R.id.fingerprint_image);
        if (fingerprintImage != null) {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint);
        }

        if (!this.checkPassword) {
            if (this.modifying) {
                // Verify the current password before changing it.
                TextView enterText = (TextView) this.findCachedView(R.id.private_enter_text);
                if (enterText != null) {
                    enterText.setText(this.getString(R.string.enter_old_password));
                }

                View guideText = (TextView) this.findCachedView(R.id.first_guide_text);
                guideText.setVisibility(View.GONE);

                // Once four digits are in, they are compared with the stored PIN from
                // AppPrefs.getPpw.
                this.password = this.updatePasswordInput(digit, this.password);
                if (this.password.length() == 4) {
                    if (TextUtils.equals(this.password, AppPrefs.getPpw())) {
                        ((KeyboardMDView) this.findCachedView(R.id.keyboard_view)).setClickEnable(false);
                        this.handler6.postDelayed(new QuestionOrResetRunnable(this), 300L);
                    } else {
                        ((KeyboardMDView) this.findCachedView(R.id.keyboard_view)).setClickEnable(false);
                        this.handler6.postDelayed(new ClearInputRunnable(this), 300L);
                    }
                } else if (this.password.length() == 0) {
                    PasswordInputMDView inputView = (PasswordInputMDView) this.findCachedView(R.id.password_input_view);
                    if (inputView != null) {
                        inputView.resetInput();
                    }
                }
            } else if (this.firstStep) {
                // A password change hides the guide and makes the prompt invisible while keeping
                // its space. A first-time setup removes the prompt from the layout.
                if (this.modifyPassword) {
                    View guideText = (TextView) this.findCachedView(R.id.first_guide_text);
                    guideText.setVisibility(View.GONE);
                    View promptText = (TextView) this.findCachedView(R.id.question_security_prompt_text);
                    promptText.setVisibility(View.INVISIBLE);
                } else {
                    View promptText = (TextView) this.findCachedView(R.id.question_security_prompt_text);
                    promptText.setVisibility(View.GONE);
                }

                TextView enterText = (TextView) this.findCachedView(R.id.private_enter_text);
                enterText.setText(this.getString(R.string.enter_new_password));

                this.password = this.updatePasswordInput(digit, this.password);
                // There is no length-0 reset in this branch, unlike the other three.
                if (this.password.length() == 4) {
                    ((KeyboardMDView) this.findCachedView(R.id.keyboard_view)).setClickEnable(false);
                    this.handler6.postDelayed(new ResetFirstStepRunnable(this), 300L);
                }

            } else {
                // The confirmation text depends on modifyPassword, matching the text
                // ResetFirstStepRunnable set.
                if (this.modifyPassword) {
                    View guideText = (TextView) this.findCachedView(R.id.first_guide_text);
                    guideText.setVisibility(View.GONE);
                    View promptText = (TextView) this.findCachedView(R.id.question_security_prompt_text);
                    promptText.setVisibility(View.INVISIBLE);
                    TextView enterText = (TextView) this.findCachedView(R.id.private_enter_text);
                    enterText.setText(this.getString(R.string.confirm_new_password));
                } else {
                    View promptText = (TextView) this.findCachedView(R.id.question_security_prompt_text);
                    promptText.setVisibility(View.GONE);
                    TextView enterText = (TextView) this.findCachedView(R.id.private_enter_text);
                    enterText.setText(this.getString(R.string.confirm_password));
                }

                // Example: password "1234" and confirmation "1243" lead to MismatchRunnable, which
                // clears only confirmPassword. firstStep stays false, so the user retries only the
                // confirmation.
                this.confirmPassword = this.updatePasswordInput(digit, this.confirmPassword);
                if (this.confirmPassword.length() == 4) {
                    if (TextUtils.equals(this.password, this.confirmPassword)) {
                        ((KeyboardMDView) this.findCachedView(R.id.keyboard_view)).setClickEnable(false);
                        this.handler6.postDelayed(new SavePasswordRunnable(this), 300L);
                    } else {
                        ((KeyboardMDView) this.findCachedView(R.id.keyboard_view)).setClickEnable(false);
                        this.handler6.postDelayed(new MismatchRunnable(this), 300L);
                    }
                } else if (this.confirmPassword.length() == 0) {
                    PasswordInputMDView inputView = (PasswordInputMDView) this.findCachedView(R.id.password_input_view);
                    inputView.resetInput();
                }
            }
        } else {
            // Restores the "enter password" text that RetryPasswordRunnable replaced with the
            // wrong-password message.
            TextView enterText = (TextView) this.findCachedView(R.id.private_enter_text);
            if (enterText != null) {
                enterText.setText(this.getString(R.string.enter_password));
            }

            // Both outcomes below disable the keypad. UnlockFinishRunnable then finishes, and
            // RetryPasswordRunnable clears password for another try.
            this.password = this.updatePasswordInput(digit, this.password);
            if (this.password.length() == 4) {
                if (TextUtils.equals(this.password, AppPrefs.getPpw())) {
                    ((KeyboardMDView) this.findCachedView(R.id.keyboard_view)).setClickEnable(false);
                    this.handler6.postDelayed(new UnlockFinishRunnable(this), 300L);
                    "home".equals(fromPage);
                } else {
                    ((KeyboardMDView) this.findCachedView(R.id.keyboard_view)).setClickEnable(false);
                    this.handler6.postDelayed(new RetryPasswordRunnable(this), 300L);
                    "home".equals(fromPage);
                }
            } else if (this.password.length() == 0) {
                PasswordInputMDView inputView = (PasswordInputMDView) this.findCachedView(R.id.password_input_view);
                if (inputView != null) {
                    inputView.resetInput();
                }
            }
        }

    }

    // A null digit removes the last entered character.
    public final String updatePasswordInput(String digit, String current) {
        // Appends one digit, or deletes one when digit is null, and keeps the input view in step.
        // Examples: "12" with "3" gives "123", "1234" with "5" returns "1234" without touching the
        // view, null with "123" gives "12", and null with "" gives "".
        String result;
        if (digit != null) {
            if (current.length() >= 4) {
                result = current;
            } else {
                ((PasswordInputMDView) this.findCachedView(R.id.password_input_view)).appendKey(digit);
                result = current + digit;
            }
        } else if (current.length() > 0) {
            ((PasswordInputMDView) this.findCachedView(R.id.password_input_view)).deleteKey();
            current = current.substring(0, current.length() - 1);
            result = current;
        } else {
            result = current;
        }

        return result;
    }

    /**
     * Posted after a correct PIN in unlock mode. It clears the app's need-lock flag, re-enables
     * the keypad, returns RESULT_OK (-1) and closes.
     */
    public static final class UnlockFinishRunnable implements Runnable {
        public final PrivateSetPwdMDMDActivity activity;

        public UnlockFinishRunnable(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            MvpMDApp app = MvpMDApp.getInstance();
            app.setNeedLock(false);
            ((KeyboardMDView) activity.findCachedView(R.id.keyboard_view)).setClickEnable(true);
            activity.setResult(-1);
            activity.finish();
        }
    }

    /**
     * Posted after a wrong old PIN while modifying. Clearing password restarts the four-digit
     * comparison, and modifying stays true, so the old-PIN check repeats.
     */
    public static final class ClearInputRunnable implements Runnable {
        public final PrivateSetPwdMDMDActivity activity;

        public ClearInputRunnable(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ((KeyboardMDView) activity.findCachedView(R.id.keyboard_view)).setClickEnable(true);
            TextView enterText = (TextView) activity.findCachedView(R.id.private_enter_text);
            if (enterText != null) {
                enterText.setText(activity.getString(R.string.wrong_password));
            }

            PasswordInputMDView inputView = (PasswordInputMDView) activity.findCachedView(R.id.password_input_view);
            if (inputView != null) {
                inputView.showMismatch();
            }

            ImageView fingerprintImage = (ImageView) activity.findCachedView(R.id.fingerprint_image);
            if (fingerprintImage != null) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            }

            // A 100 ms vibration is part of the failure feedback, along with the text, the
            // mismatch display and the error icon.
            DeviceUtils.INSTANCE.vibrate2(100L);
            activity.setPassword("");
        }
    }

    /**
     * The same feedback as ClearInputRunnable, used when a wrong PIN is typed in unlock mode.
     */
    public static final class RetryPasswordRunnable implements Runnable {
        public final PrivateSetPwdMDMDActivity activity;

        public RetryPasswordRunnable(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ((KeyboardMDView) activity.findCachedView(R.id.keyboard_view)).setClickEnable(true);
            TextView enterText = (TextView) activity.findCachedView(R.id.private_enter_text);
            if (enterText != null) {
                enterText.setText(activity.getString(R.string.wrong_password));
            }

            PasswordInputMDView inputView = (PasswordInputMDView) activity.findCachedView(R.id.password_input_view);
            if (inputView != null) {
                inputView.showMismatch();
            }

            ImageView fingerprintImage = (ImageView) activity.findCachedView(R.id.fingerprint_image);
            if (fingerprintImage != null) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            }

            DeviceUtils.INSTANCE.vibrate2(100L);
            activity.setPassword("");
        }
    }

    /**
     * Ends the first new-PIN entry. password is kept for comparison with the confirmation, and the
     * input view is cleared for the second entry.
     */
    public static final class ResetFirstStepRunnable implements Runnable {
        public final PrivateSetPwdMDMDActivity activity;

        public ResetFirstStepRunnable(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ((KeyboardMDView) activity.findCachedView(R.id.keyboard_view)).setClickEnable(true);
            activity.setFirstStep(false);
            View guideText;
            if (activity.getModifyPassword()) {
                TextView enterText = (TextView) activity.findCachedView(R.id.private_enter_text);
                enterText.setText(activity.getString(R.string.confirm_new_password));
                // For a password change the guide is removed from the layout. In setup it is only
                // made invisible, so its space is kept.
                guideText = (TextView) activity.findCachedView(R.id.first_guide_text);
                guideText.setVisibility(View.GONE);
            } else {
                TextView enterText = (TextView) activity.findCachedView(R.id.private_enter_text);
                enterText.setText(activity.getString(R.string.confirm_password));
                guideText = (TextView) activity.findCachedView(R.id.first_guide_text);
                guideText.setVisibility(View.INVISIBLE);
            }

            ((PasswordInputMDView) activity.findCachedView(R.id.password_input_view)).resetInput();
            activity.getModifyPassword();
        }
    }

    /**
     * Posted when both new-PIN entries match. It unlocks the keypad, stores the PIN and hands over
     * to the security-question screen.
     */
    public static final class SavePasswordRunnable implements Runnable {
        public final PrivateSetPwdMDMDActivity activity;

        public SavePasswordRunnable(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ((KeyboardMDView) activity.findCachedView(R.id.keyboard_view)).setClickEnable(true);
            // The stored value must be read before setPpw overwrites it, or a first-time setup
            // could not be told apart from a change.
            String current = AppPrefs.getPpw();
            // First password ever set: enable the lock.
            if (UiUtils.isNullOrBlank(current)) {
                // Only on the first PIN ever set are the lock preference and AchievementManager's
                // first flag set, and the app's need-lock flag cleared.
                AppPrefs.setLockEnabled(true);
                AchievementManager.getInstance().markFirstFlag();

                MvpMDApp mvpMDApp = MvpMDApp.getInstance();
                mvpMDApp.setNeedLock(false);
            }

            AppPrefs.setPpw(activity.getPassword());

            // "modify_password" is added only for a change. "set_password" true and
            // "need_password" false are always sent.
            Intent intent = new Intent(activity, PrivateSetQuetionMDAvtivity.class);
            if (activity.getModifyPassword()) {
                intent.putExtra("modify_password", true);
            }
            intent.putExtra("set_password", true);
            intent.putExtra("need_password", false);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Posted when the confirmation differs from the first entry. It shows the failure feedback and
     * clears only confirmPassword.
     */
    public static final class MismatchRunnable implements Runnable {
        public final PrivateSetPwdMDMDActivity activity;

        public MismatchRunnable(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            ((KeyboardMDView) activity.findCachedView(R.id.keyboard_view)).setClickEnable(true);
            TextView enterText = (TextView) activity.findCachedView(R.id.private_enter_text);
            enterText.setText(activity.getString(R.string.wrong_password));
            ((PasswordInputMDView) activity.findCachedView(R.id.password_input_view)).showMismatch();

            ImageView fingerprintImage = (ImageView) activity.findCachedView(R.id.fingerprint_image);
            if (fingerprintImage != null) {
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            }

            DeviceUtils.INSTANCE.vibrate2(100L);
            activity.setConfirmPassword("");
            activity.getModifyPassword();
        }
    }

    /**
     * Posted after a correct old PIN. A question change goes straight to the question screen, and
     * any other change restarts input as a new-PIN entry.
     */
    public static final class QuestionOrResetRunnable implements Runnable {
        public final PrivateSetPwdMDMDActivity activity;

        public QuestionOrResetRunnable(PrivateSetPwdMDMDActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Intent intent;
            if (activity.getModifyQuestion()) {
                intent = new Intent(activity, PrivateSetQuetionMDAvtivity.class);
                // This path does not re-enable the keypad, because the screen is finished right
                // after.
                intent.putExtra("set_password", true);
                activity.startActivity(intent);
                activity.finish();
            } else {
                ((KeyboardMDView) activity.findCachedView(R.id.keyboard_view)).setClickEnable(true);
                TextView enterText = (TextView) activity.findCachedView(R.id.private_enter_text);
                enterText.setText(activity.getString(R.string.enter_new_password));
                View guideText = (TextView) activity.findCachedView(R.id.first_guide_text);
                guideText.setVisibility(View.GONE);
                View promptText = (TextView) activity.findCachedView(R.id.question_security_prompt_text);
                int visibility = 4;
                promptText.setVisibility(visibility);
                // Clearing password, setting firstStep true and modifying false makes the next key
                // go to the first-entry branch of onPasswordInput.
                activity.setPassword("");
                PasswordInputMDView inputView = (PasswordInputMDView) activity.findCachedView(R.id.password_input_view);
                if (inputView != null) {
                    inputView.resetInput();
                }

                activity.setFirstStep(true);
                activity.setModifying(false);
                ImageView lockImage = (ImageView) activity.findCachedView(R.id.lock_image);
                // modifying was just set false and checkPassword is false here, so visibility
                // stays 4 (View.INVISIBLE), as in setup.
                if (activity.getCheckPassword() || activity.getModifying()) {
                    visibility = 0;
                }

                ViewUtils.setVisibilitySafe(lockImage, visibility);
            }
        }
    }
}
