/*
 * Drives the app's lock screens end to end in Robolectric: setting a PIN or pattern with its
 * security questions, unlocking once the app is armed, changing the PIN, the lockout after wrong
 * tries, recovering a forgotten PIN, fingerprint unlock and arming when the process goes to the
 * background. Static helpers tap keys by their text, drag across pattern cells and follow the
 * Intent each screen starts, building the next screen from it. State passes between screens
 * through AppPrefs and the application's need-lock flag, so each test sets those before it opens a
 * lock screen.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import app.biometric.BiometricAuthenticator;
import app.util.AppPrefs;
import biometric.BiometricHelper;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.MainMDActivity;
import diary.journal.daily.mood.diarywithlock.lock.setting.LockSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.lock.view.KeyboardMDView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// A phone-sized screen: the pattern grid's px offsets are meant for real densities.
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LockTest {

    /**
     * Advances the main looper's clock by ms and runs every task that falls due by then, including
     * work the screens post with a delay.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the keypad's keys as a user would. */
    static void type(KeyboardMDView keyboard, String digits) {
        // Each key must be found and accept the click, otherwise the test fails with a message
        // naming that key.
        for (char c : digits.toCharArray()) {
            assertTrue("key " + c, tap(keyboard, String.valueOf(c)));
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly; it returns
     * that view's click result, or false when no descendant matches. A match whose click returns
     * false ends the search with false.
     */
    static boolean tap(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child.performClick();
            }
            if (child instanceof ViewGroup && tap((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }

    /** Drags a finger over the given cells of the pattern grid. */
    static void draw(LockPatternMDView view, Integer... cells) {
        // Cell points are only meaningful once the view has been measured, so an unmeasured view
        // fails here instead of missing every cell.
        assertTrue("pattern view laid out", view.getMeasuredWidth() > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            IndexedPoint p = view.cells.get(cells[i]);
            // The first cell is the finger going down and each later cell a move; all events share
            // the timestamp t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p.x, p.y, 0));
        }
        IndexedPoint last = view.cells.get(cells[cells.length - 1]);
        // The closing ACTION_UP lifts the finger at the last cell's point to end the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last.x, last.y, 0));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume; the short idle then lets any
        // posted work run before the caller touches it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    static void answerQuestions(Intent intent, String... answers) {
        PrivateSetQuetionMDAvtivity questions = start(PrivateSetQuetionMDAvtivity.class, intent);
        int[] ids = {R.id.et_answer_1, R.id.et_answer_2, R.id.et_answer_3};
        // Exactly three answers are read, so callers must pass at least three.
        for (int i = 0; i < 3; i++) {
            ((EditText) questions.findViewById(ids[i])).setText(answers[i]);
        }
        questions.findViewById(R.id.tv_save).performClick();
        assertTrue(questions.isFinishing());
    }

    /** The lock switch in lock settings, then the PIN twice, then the questions. */
    static void setPinFromLockSettings(String pin) {
        LockSettingMDMDActivity settings = Robolectric.buildActivity(LockSettingMDMDActivity.class).setup().get();
        // Turning the switch on opens the set-PIN screen, which is built from the next Intent the
        // settings screen started.
        settings.findViewById(R.id.switch_lock).performClick();
        PrivateSetPwdMDMDActivityNew set = start(PrivateSetPwdMDMDActivityNew.class, shadowOf(settings).getNextStartedActivity());
        KeyboardMDView keyboard = set.findViewById(R.id.ab8);
        type(keyboard, pin);
        // The PIN is entered twice, as entry and confirmation; the 400 ms idles let the screen run
        // its delayed step after each entry.
        idle(400);
        type(keyboard, pin);
        idle(400);
        assertTrue(set.isFinishing());
        // These answers are the ones the forgot-PIN tests give back later, partly in other letter
        // case.
        answerQuestions(shadowOf(set).getNextStartedActivity(), "blue", "rice", "up");
    }

    /** A screen of the app comes up while the lock is armed: it must open the unlock screen. */
    static Intent lockScreenOf(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Intent next;
        // Drains every Intent the screen started, treating one without a component as no match,
        // until a class in the lock package whose name starts with Unlock appears. This catches
        // both the PIN and the pattern unlock screens.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (name.startsWith(UnlockPwdMDMDActivity.class.getPackage().getName() + ".Unlock")) {
                return next;
            }
        }
        // Null here makes start() fail with its no-screen message.
        return null;
    }

    @Test
    public void setPinThenStartTheAppAndUnlockWithIt() {
        setPinFromLockSettings("1234");
        assertEquals("1234", AppPrefs.getPpw());
        assertTrue(AppPrefs.isLockEnabled());
        assertEquals("blue", AppPrefs.getColorAnswer());

        // A new process starts armed.
        MvpMDApp.getInstance().setNeedLock(true);
        // The unlock screen is built from the Intent MainMDActivity started, so this also checks
        // that a saved PIN selects the PIN unlock screen.
        UnlockPwdMDMDActivity unlock = start(UnlockPwdMDMDActivity.class, lockScreenOf(MainMDActivity.class));
        type(unlock.keyboardView, "1234");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        // A successful unlock must clear the need-lock flag again.
        assertFalse(MvpMDApp.getInstance().getNeedLock());
    }

    @Test
    public void setPatternThenUnlockWithIt() {
        PrivateSetPwdMDMDActivityNew set = Robolectric.buildActivity(PrivateSetPwdMDMDActivityNew.class).setup().get();
        idle(100);
        // The kind was left open: the user switches to a pattern.
        set.findViewById(R.id.tv_switch_lock_type).performClick();
        idle(100);
        LockPatternMDView pattern = set.findViewById(R.id.ab5);
        // Fewer than four cells is refused and keeps the first step.
        draw(pattern, 0, 1, 2);
        assertEquals(set.getString(R.string.oa), ((TextView) set.findViewById(R.id.ab9)).getText().toString());
        draw(pattern, 0, 1, 2, 5);
        // The same four cells a second time confirm the first draw, and the set screen closes.
        draw(pattern, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        answerQuestions(shadowOf(set).getNextStartedActivity(), "a", "b", "c");
        assertEquals(Arrays.asList(0, 1, 2, 5), AppPrefs.getPrivatePattern());
        // Saving a pattern leaves the stored PIN empty.
        assertEquals("", AppPrefs.getPpw());

        MvpMDApp.getInstance().setNeedLock(true);
        // With a pattern saved and no PIN, the armed app must choose the pattern unlock screen.
        UnlockPatternMDMDActivity unlock = start(UnlockPatternMDMDActivity.class, lockScreenOf(MainMDActivity.class));
        LockPatternMDView input = unlock.findViewById(R.id.ab5);
        draw(input, 0, 1, 2, 4);
        // A wrong last cell keeps the screen open; the right pattern below closes it with
        // RESULT_OK.
        assertFalse(unlock.isFinishing());
        draw(input, 0, 1, 2, 5);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }

    @Test
    public void changedPinUnlocksAndTheOldOneDoesNot() {
        setPinFromLockSettings("1234");
        LockSettingMDMDActivity settings = Robolectric.buildActivity(LockSettingMDMDActivity.class).setup().get();
        settings.findViewById(R.id.ll_change_password).performClick();
        // The current PIN first.
        UnlockPwdMDMDActivity verify = start(UnlockPwdMDMDActivity.class, shadowOf(settings).getNextStartedActivity());
        type(verify.keyboardView, "1234");
        // The right current PIN leads on to the set screen, started by the verify screen.
        PrivateSetPwdMDMDActivityNew set = start(PrivateSetPwdMDMDActivityNew.class, shadowOf(verify).getNextStartedActivity());
        KeyboardMDView keyboard = set.findViewById(R.id.ab8);
        type(keyboard, "5678");
        idle(400);
        type(keyboard, "5678");
        idle(400);
        answerQuestions(shadowOf(set).getNextStartedActivity(), "blue", "rice", "up");

        MvpMDApp.getInstance().setNeedLock(true);
        UnlockPwdMDMDActivity unlock = start(UnlockPwdMDMDActivity.class, lockScreenOf(MainMDActivity.class));
        type(unlock.keyboardView, "1234");
        assertFalse(unlock.isFinishing());
        // The old PIN now fails and shows the incorrect-password status, while the screen stays
        // open for another try.
        assertEquals(unlock.getString(R.string.password_incorrect), unlock.statusText.getText().toString());
        type(unlock.keyboardView, "5678");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void fiveWrongPinsLockTheKeypadForThirtySeconds() {
        AppPrefs.setPpw("1234");
        AppPrefs.setLockEnabled(true);
        UnlockPwdMDMDActivity unlock = Robolectric.buildActivity(UnlockPwdMDMDActivity.class).setup().get();
        // Four wrong PINs still leave the keypad usable; the fifth hides it and shows the retry
        // text.
        for (int i = 0; i < 4; i++) {
            type(unlock.keyboardView, "0000");
        }
        assertEquals(View.VISIBLE, unlock.keyboardView.getVisibility());
        type(unlock.keyboardView, "0000");
        assertEquals(View.INVISIBLE, unlock.keyboardView.getVisibility());
        assertEquals(View.VISIBLE, unlock.tryAgainText.getVisibility());
        // The wait carries over to a new lock screen.
        unlock.finish();
        // A new unlock screen opens with the keypad still hidden, so the lockout is kept outside
        // the activity instance.
        UnlockPwdMDMDActivity again = Robolectric.buildActivity(UnlockPwdMDMDActivity.class).setup().get();
        assertEquals(View.INVISIBLE, again.keyboardView.getVisibility());
        // 31 seconds passes the thirty-second wait with one second to spare; after it the keypad
        // returns and the right PIN works.
        idle(31_000);
        assertEquals(View.VISIBLE, again.keyboardView.getVisibility());
        type(again.keyboardView, "1234");
        assertTrue(again.isFinishing());
    }

    /**
     * Like tap, but matches text contained anywhere in a TextView and only reports whether one is
     * found.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void answer(PrivateGetPwdMDMDActivity forgot, String... answers) {
        // Each answer is entered and submitted on its own, with one click per answer.
        for (String a : answers) {
            ((EditText) forgot.findViewById(R.id.y1)).setText(a);
            forgot.findViewById(R.id.y0).performClick();
        }
    }

    @Test
    public void forgotPinIsShownAfterTheRightAnswers() {
        setPinFromLockSettings("1234");
        UnlockPwdMDMDActivity unlock = Robolectric.buildActivity(UnlockPwdMDMDActivity.class).setup().get();
        unlock.findViewById(R.id.tv_forget_password).performClick();
        Intent intent = shadowOf(unlock).getNextStartedActivity();
        assertEquals("FORGET_PASS", intent.getAction());
        PrivateGetPwdMDMDActivity forgot = start(PrivateGetPwdMDMDActivity.class, intent);
        // Blue and UP differ in case from the stored blue and up, so the answers are expected to
        // match ignoring case.
        answer(forgot, "Blue", "rice", "UP");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The dialog must contain the saved PIN somewhere in its view tree.
        assertTrue(shows(dialog.getWindow().getDecorView(), "1234"));
    }

    @Test
    public void oneRightAnswerIsEnoughOnlyWhenAllowed() {
        setPinFromLockSettings("1234");
        PrivateGetPwdMDMDActivity forgot = start(PrivateGetPwdMDMDActivity.class, new Intent(MvpMDApp.getInstance(), PrivateGetPwdMDMDActivity.class).setAction("FORGET_PASS"));
        // Only the first answer is right, and without the option no dialog appears.
        answer(forgot, "blue", "x", "y");
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.y3).getVisibility());
        // Ticking the box stores the allow-at-least-one preference, after which the same single
        // right answer is enough.
        forgot.findViewById(R.id.cb_allow_at_least_one).performClick();
        assertTrue(AppPrefs.isQuestionAllowAtLeastOne());
        answer(forgot, "blue", "x", "y");
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1234"));
    }

    @Test
    public void fingerprintUnlocksWhenSwitchedOn() {
        Context app = MvpMDApp.getInstance();
        // The shadows must report fingerprint hardware, one enrolled finger and a usable
        // BiometricManager before BiometricHelper.init runs on the next line.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).setDefaultFingerprints(1);
        ((ShadowBiometricManager) Shadow.extract(app.getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        BiometricHelper.init(app, true);
        setPinFromLockSettings("1234");
        LockSettingMDMDActivity settings = Robolectric.buildActivity(LockSettingMDMDActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_fingerprint).getVisibility());
        settings.findViewById(R.id.switch_fingerprint).performClick();
        assertTrue(AppPrefs.isFingerLockEnabled());

        MvpMDApp.getInstance().setNeedLock(true);
        UnlockPwdMDMDActivity unlock = start(UnlockPwdMDMDActivity.class, lockScreenOf(MainMDActivity.class));
        // With the fingerprint option on, the PIN unlock screen shows its fingerprint icon.
        assertEquals(View.VISIBLE, unlock.iconView.getVisibility());
        // The system prompt reports a recognised finger.
        BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ReflectionHelpers.ClassParameter.from(BiometricPrompt.CryptoObject.class, null),
                ReflectionHelpers.ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        // The result is built through its non-public constructor with a null crypto object, then
        // handed straight to the authenticator's callback without any prompt UI.
        BiometricAuthenticator.getInstance().authCallback.onAuthenticationSucceeded(result);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
    }

    @Test
    public void goingToBackgroundArmsTheLockForTheReturn() {
        AppPrefs.setPpw("1234");
        AppPrefs.setLockEnabled(true);
        MvpMDApp.getInstance().setNeedLock(false);
        // Robolectric does not start the manifest's providers: start lifecycle-process's as the
        // system does. Its owner is one per JVM, so screens left open by earlier tests are forgotten.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Zero started and resumed counts with pause and stop already sent make the owner count
        // the screen below from scratch.
        Object process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        ActivityController<LockSettingMDMDActivity> screen = Robolectric.buildActivity(LockSettingMDMDActivity.class).setup();
        // need-lock is false, so opening the screen must not start a lock screen.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop();
        // The process owner's stop event follows the last screen's stop only after a delay; one
        // second covers it, and need-lock must then be set.
        idle(1000);
        assertTrue(MvpMDApp.getInstance().getNeedLock());
        // Bringing the same screen back must start the PIN unlock screen, since a PIN is saved.
        screen.restart().start().resume();
        Intent lock = shadowOf(screen.get()).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals(UnlockPwdMDMDActivity.class.getName(), lock.getComponent().getClassName());
    }
}
