/*
 * Collects a four-digit PIN twice from a KeyboardMDView and saves it once both entries match. Each
 * key goes through KeyInputListener to handleKeyInput, which feeds updateEntry for either the
 * first or the confirm entry depending on firstStep. When an entry reaches four digits the
 * keyboard is locked and a task is posted 300 ms later on uiHandler: it switches to the confirm
 * step, resets the confirm entry on a mismatch, or calls finishSetup on a match. finishSetup
 * stores the PIN, clears any stored pattern, opens PrivateSetQuetionMDAvtivity and finishes the
 * host. bindViews must run before any input, because every step uses its view fields.
 */
package app.lock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.biometric.DeviceUtils;
import app.util.AppPrefs;
import app.util.ViewUtils;
import app.achievement.AchievementManager;
import editor.style.BaseActivity;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.lock.PrivateSetQuetionMDAvtivity;
import diary.journal.daily.mood.diarywithlock.lock.view.KeyboardMDView;
import diary.journal.daily.mood.diarywithlock.lock.view.PasswordInputMDView;

import java.lang.ref.WeakReference;

public class PasswordLockFragment extends BaseLockFragment {
    // 基础视图
    public View backgroundView;
    public TextView titleText;
    public PasswordInputMDView passwordInput;
    public KeyboardMDView keyboard;

    /**
     * Created on the main looper in the constructor. onDestroy removes every pending callback and
     * nulls it, so a transition queued before destruction never runs.
     */
    public Handler uiHandler;
    /**
     * Digits typed in each step; updateEntry caps each one at four characters.
     */
    public String firstEntry = "";
    public String confirmEntry = "";
    public Boolean firstStep = true;
    /**
     * Set in onCreateView when any pattern is already stored. It picks the confirm-step title and
     * adds the modify extras to the finish intent.
     */
    public Boolean modifyMode = false;

    @Override
    public boolean isFirstStep() {
        return firstStep;
    }

    // 更新输入条目（返回新字符串）
    public final String updateEntry(String keyValue, String currentEntry) {
        if (keyValue != null) {
            if (currentEntry.length() >= 4) {
                return currentEntry;
            } else {
                passwordInput.appendKey(keyValue);
                return currentEntry + keyValue;
            }
        }

        // 退格键处理
        if (currentEntry.length() <= 0) {
            return currentEntry;
        } else {
            passwordInput.deleteKey();
            String s = currentEntry.substring(0, currentEntry.length() - 1);
            return s;
        }
    }

    // 处理键盘输入
    public final void handleKeyInput(String keyValue) {
        // Keys that arrive after the fragment is detached are dropped before any state changes.
        Activity activity = getActivity();
        if (activity == null) return;

        if (firstStep) {
            // 第一步（输入第一个密码）
            ViewUtils.setTextResSafe(titleText, R.string.fm);
            firstEntry = updateEntry(keyValue, firstEntry);

            // Nothing more happens until the fourth digit. Then input is locked for 300 ms, so
            // extra taps cannot spill into either entry before the confirm step starts.
            if (firstEntry.length() != 4) {
                return;
            }

            keyboard.setClickEnable(false);
            uiHandler.postDelayed(new SwitchToConfirmTask(this), 300L);

        } else {
            // 第二步（确认密码）
            if (modifyMode) {
                ViewUtils.setTextResSafe(titleText, R.string.nr);
            } else {
                ViewUtils.setTextResSafe(titleText, R.string.q0);
            }
            titleText.setTextColor(getResources().getColor(R.color.yt));

            confirmEntry = updateEntry(keyValue, confirmEntry);
            if (confirmEntry.length() != 4) {
                // Backspacing the confirm entry down to empty also resets the dot display.
                if (confirmEntry.length() == 0) {
                    passwordInput.resetInput();
                }
                return;
            }

            // Both entries are exactly four characters here. On a mismatch firstEntry is kept, so
            // the user only has to retype the confirmation.
            if (!TextUtils.equals(firstEntry, confirmEntry)) {
                // 密码不匹配
                keyboard.setClickEnable(false);
                uiHandler.postDelayed(new ResetTask(this), 300L);
                return;
            }

            // 密码匹配 → 完成设置
            keyboard.setClickEnable(false);
            // The keyboard stays locked until finishSetup re-enables it after the delay.
            uiHandler.postDelayed(new FinishTask(this), 300L);
        }
    }

    // 静态弱引用任务：切换到确认阶段
    private static class SwitchToConfirmTask implements Runnable {
        private WeakReference<PasswordLockFragment> outerRef;

        public SwitchToConfirmTask(PasswordLockFragment outer) {
            outerRef = new WeakReference<>(outer);
            this.outer = outerRef.get();
        }
        private PasswordLockFragment outer;

        /**
         * Runs 300 ms after the fourth first-step digit. It re-enables keys, switches the title to
         * the confirm prompt and clears the dots for the second entry.
         */
        @Override
        public void run() {
            outer.keyboard.setClickEnable(true);
            // From here on, handleKeyInput routes keys into confirmEntry instead of firstEntry.
            outer.firstStep = false;
            if (outer.modifyMode) {
                ViewUtils.setTextResSafe(outer.titleText, R.string.nr);
            } else {
                ViewUtils.setTextResSafe(outer.titleText, R.string.q0);
            }
            outer.titleText.setTextColor(outer.getResources().getColor(R.color.yt));
            outer.passwordInput.resetInput();
        }
    }

    // 静态弱引用任务：确认阶段密码不匹配
    private static class ResetTask implements Runnable {
        private WeakReference<PasswordLockFragment> outerRef;

        public ResetTask(PasswordLockFragment outer) {
            outerRef = new WeakReference<>(outer);
            this.outer = outerRef.get();
        }

        private PasswordLockFragment outer;

        @Override
        public void run() {
            // Skipped when no fragment was captured at construction.
            if (outer != null) {
                outer.resetEntry();
            }
        }

    }

    // 静态弱引用任务：完成密码设置
    private static class FinishTask implements Runnable {
        private WeakReference<PasswordLockFragment> outerRef;

        public FinishTask(PasswordLockFragment outer) {
            outerRef = new WeakReference<>(outer);
            this.outer = outerRef.get();
        }
        private PasswordLockFragment outer;

        @Override
        public void run() {
            if (outer != null) {
                outer.finishSetup();
            }
        }
    }

    /**
     * Shows the mismatch through the title, its colour, the dots and a 100 ms vibration. It then
     * empties confirmEntry but keeps firstEntry, so the next four keys are compared against the
     * same first PIN.
     */
    private void resetEntry() {
        keyboard.setClickEnable(true);
        ViewUtils.setTextResSafe(titleText, R.string.pz);
        titleText.setTextColor(getResources().getColor(R.color.xc));
        passwordInput.showMismatch();
        DeviceUtils.vibrateCompat(getActivity(), 100L);
        confirmEntry = "";
    }

    /**
     * Runs only after both entries match. It enables the lock, calls markFirstFlag, clears the
     * app's need-lock state and saves firstEntry as the PIN with the pattern set to null, in both
     * modes.
     */
    private void finishSetup() {
        Activity activity = getActivity();
        keyboard.setClickEnable(true);
        AppPrefs.setLockEnabled(true);
        AchievementManager.getInstance().markFirstFlag();
        MvpMDApp.getInstance().setNeedLock(false);

        // 保存密码（区分 modifyMode 写到不同字段）
        if (modifyMode) {
            // The changed PIN goes to the field the unlock screens check; a pattern it replaces
            // is cleared so the new PIN is the one asked for.
            AppPrefs.setPpw(firstEntry);
            AppPrefs.savePrivatePattern(null);
        } else {
            // A new password replaces any stored pattern, which is saved as null.
            AppPrefs.setPpw(firstEntry);
            AppPrefs.savePrivatePattern(null);
        }

        // set_password and need_password are sent every time. Modify mode also adds
        // modify_password and LOCK_SETTING_KEY 2, where the pattern fragment sends 1.
        Intent intent = new Intent(activity, PrivateSetQuetionMDAvtivity.class);
        if (modifyMode) {
            intent.putExtra("modify_password", true);
            intent.putExtra("LOCK_SETTING_KEY", 2);
        }
        intent.putExtra("set_password", true);
        intent.putExtra("need_password", false);
        BaseActivity.startActivitySafely(activity, intent);

        // The instanceof check also rejects null, so finish is only called on a real host.
        if (activity instanceof Activity) {
            activity.finish();
        }
    }

    // 键盘监听器（非静态）
    public class KeyInputListener implements KeyboardMDView.InputListener {
        /**
         * An inner, non-static class, so each key goes straight to this fragment's handleKeyInput.
         */
        @Override
        public void onKeyInput(String keyName) {
            handleKeyInput(keyName);
        }
    }

    /**
     * Fills the view fields that the input and task methods use directly, and attaches the
     * keyboard listener that starts the whole input flow.
     */
    public final void bindViews(View view) {
        backgroundView = view.findViewById(R.id.viewBg);
        titleText = view.findViewById(R.id.ab9);
        passwordInput = view.findViewById(R.id.ab7);
        keyboard = view.findViewById(R.id.ab8);

        ViewUtils.setVisibilitySafe(view.findViewById(R.id.ab2), View.INVISIBLE);
        ViewUtils.setVisibilitySafe(view.findViewById(R.id.ab3), View.GONE);

        KeyInputListener listener = new KeyInputListener();
        keyboard.setInputListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.unlock_pwd_activity, container, false);
        // Every new view starts again from the first entry.
        firstStep = true;
        modifyMode = AppPrefs.hasAnyPatternSet();

        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the host is an editor.style.BaseActivity; any other host makes this cast throw
        // ClassCastException.
        editor.style.BaseActivity activity = (editor.style.BaseActivity) getActivity();
        activity.setBackgroundSafely(backgroundView, R.drawable.bg_lock, true);
    }

    public PasswordLockFragment() {
        super();
        // The main looper makes the delayed tasks run on the UI thread, which they need in order
        // to touch views.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }
}
