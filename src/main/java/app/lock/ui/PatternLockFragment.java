/*
 * Lets the user draw a lock pattern twice and saves it once both drawings match. The fragment
 * listens to patternView through LockPatternMDView.StatusListener: cells added are mirrored into
 * confirmPatternView with a short vibration, scrolling is paused while drawing, and each finished
 * pattern goes to onPatternComplete. There, patterns under four cells are rejected; the first
 * valid one is kept in savedPattern and firstStep turns false, and the second is checked by
 * matchesSavedPattern. On a match the pattern is stored, PrivateSetQuetionMDAvtivity is opened and
 * the host finishes; on a mismatch both views are cleared for a retry.
 */
package app.lock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.biometric.DeviceUtils;
import app.util.AppPrefs;
import app.util.ViewUtils;
import app.achievement.AchievementManager;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.lock.IndexedPoint;
import diary.journal.daily.mood.diarywithlock.lock.LockPatternMDView;
import diary.journal.daily.mood.diarywithlock.lock.PrivateSetQuetionMDAvtivity;
import diary.journal.daily.mood.diarywithlock.lock.view.CustomScrollMDView;

import java.util.ArrayList;
import java.util.List;

public class PatternLockFragment extends BaseLockFragment
        implements LockPatternMDView.StatusListener {

    // Views
    public View backgroundView;
    /**
     * The drawing surface whose status callbacks drive this fragment.
     */
    public LockPatternMDView patternView;
    /**
     * Copies patternView's connected cells as each one is added, and is cleared whenever
     * patternView is.
     */
    public LockPatternMDView confirmPatternView;
    public TextView hintText;
    public TextView tipText;

    public ImageView customImage;

    /**
     * Hidden view whose position on screen decides whether patternView switches to multi-window
     * handling.
     */
    private ImageView multiWindowProbe;

    public boolean firstStep = true;

    /**
     * The pattern accepted in the first step. The list reference passed to onPatternComplete is
     * stored here, not a copy.
     */
    public List<Integer> savedPattern = new ArrayList<>();

    public boolean isModifyMode;

    CustomScrollMDView scrollView;

    // 获取当前第一步状态
    @Override
    public boolean isFirstStep() {
        return firstStep;
    }

    /**
     * True only when both lists have the same size, that size is at least four, and every position
     * holds an equal index. equals compares the boxed Integers by value. Example: saved [0,1,2,5]
     * against [0,1,2,5] is true, against [0,1,5,2] is false, and any three-cell input is false.
     */
    public boolean matchesSavedPattern(List<Integer> pattern) {
        int size = pattern.size();
        List<Integer> saved = savedPattern;
        if (saved != null && size == saved.size() && size >= 4) {
            boolean matches = true;
            for (int index = 0; index < size; index++) {
                if (matches && savedPattern.get(index).equals(pattern.get(index))) {
                    matches = true;
                } else {
                    matches = false;
                }
            }
            return matches;
        }
        return false;
    }



    public final void bindViews(View view) {
        backgroundView = view.findViewById(R.id.viewBg);
        patternView = view.findViewById(R.id.ab5);
        confirmPatternView = view.findViewById(R.id.ab6);
        scrollView = view.findViewById(R.id.scrollView);
        patternView.setStatusListener(this);
        multiWindowProbe = view.findViewById(R.id.ab4);
        multiWindowProbe.setVisibility(View.GONE);
        // 探测视图靠近屏幕顶部时，按多窗口模式处理
        multiWindowProbe.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                int[] location = new int[2];
                multiWindowProbe.getLocationOnScreen(location);
                // A probe top under 70 px on screen turns multi-window mode on; nothing in this
                // class turns it back off.
                if (location[1] < 70) {
                    patternView.setEnableMultiWindow(true);
                }
            }
        });
        ViewUtils.setVisibilitySafe(view.findViewById(R.id.ab3), View.GONE);
        ViewUtils.setVisibilitySafe(view.findViewById(R.id.ab2), View.INVISIBLE);
        hintText = view.findViewById(R.id.ab9);
        tipText = view.findViewById(R.id.ab_);
        ViewUtils.setVisibilitySafe(confirmPatternView, View.VISIBLE);
        ViewUtils.setVisibilitySafe(tipText, View.VISIBLE);
        // The hint shows the draw prompt in the first step and the confirm prompt after it.
        ViewUtils.setTextResSafe(hintText, firstStep ? R.string.ky_ : R.string.kz_);
        customImage = view.findViewById(R.id.imgCustom);

        refreshActivity(false);
    }

    public void refreshActivity(boolean b) {
        AppPrefs.getCustomBgAdd();
        ((editor.style.BaseActivity) getActivity()).resolveAccentColor();
    }

    @Override
    public void onPatternStart() {
        // A new drawing starts with an empty mirror and with the current step's normal hint, no
        // longer in its selected state.
        if (ViewUtils.isViewVisible(confirmPatternView)) {
            confirmPatternView.clearPattern();
        }
        hintText.setSelected(false);
        ViewUtils.setTextResSafe(hintText, firstStep ? R.string.ky_ : R.string.kz_);
    }

    @Override
    public void onPatternComplete(List<Integer> pattern) {
        // 长度不足
        if (pattern.size() < 4) {
            patternView.clearPattern();
            confirmPatternView.clearPattern();
            hintText.setTextColor(getResources().getColor(R.color.xc));
            hintText.setText(R.string.oa);
            hintText.setSelected(true);
            return;
        }

        // 第一步逻辑
        if (firstStep) {
            // Keeps the first valid pattern and clears both views for redrawing. notifyPasswordSet
            // lets the host refresh its tip now that isFirstStep returns false.
            savedPattern = pattern;
            firstStep = false;
            patternView.clearPattern();
            confirmPatternView.clearPattern();
            hintText.setTextColor(getResources().getColor(R.color.yt));
            ViewUtils.setTextResSafe(hintText, R.string.kz_);
            hintText.setSelected(false);

            // 第一步完成时更新提示显示
            notifyPasswordSet();
            return;
        }

        // 第二步逻辑：比较与第一步输入是否一致
        boolean isMatch = matchesSavedPattern(pattern);
        if (isMatch) {
            Activity activity = getActivity();
            // If the fragment is detached, a matching pattern is dropped and nothing is stored.
            if (activity != null) {
                AppPrefs.setLockEnabled(true);
                MvpMDApp.getInstance().setNeedLock(false);

                // 根据 modifyMode 使用不同保存方式
                if (isModifyMode) {
                    // The changed pattern goes to the field the unlock screens check.
                    AppPrefs.savePrivatePattern(pattern);
                } else {
                    AppPrefs.savePrivatePattern(pattern);
                    // A new pattern also empties any stored PIN, so only the pattern remains set.
                    AppPrefs.setPpw(""); // 新建模式清空密码
                }

                AchievementManager.getInstance().markFirstFlag();

                Intent intent = new Intent(getActivity(), PrivateSetQuetionMDAvtivity.class);
                // LOCK_SETTING_KEY is 1 for a pattern change; the PIN fragment sends 2.
                if (isModifyMode) {
                    intent.putExtra("modify_password", true);
                    intent.putExtra("LOCK_SETTING_KEY", 1);
                }
                intent.putExtra("set_password", true);
                intent.putExtra("need_password", false);

                startActivity(intent);
                activity.finish();
            }
        } else {
            // On a mismatch savedPattern is kept, so only the confirmation has to be redrawn.
            patternView.clearPattern();
            confirmPatternView.clearPattern();
            hintText.setTextColor(getResources().getColor(R.color.xc));
            hintText.setText(R.string.uc);
            hintText.setSelected(true);
            DeviceUtils.vibrateCompat(getActivity(), 100L);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.unlock_pattern_activity, container, false);
        firstStep = true;
        // A stored pattern switches this fragment to modify mode.
        if (!AppPrefs.hasAnyPatternSet()) {
            isModifyMode = false;
        } else {
            isModifyMode = true;
        }

        // The views are bound and firstStep is true before the host is told to refresh its tip.
        bindViews(rootView);

        // 初始化时更新提示显示
        notifyPasswordSet();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        patternView.adjustForWindow();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editor.style.BaseActivity activity = (editor.style.BaseActivity) getActivity();
        activity.setBackgroundSafely(backgroundView, R.drawable.bg_lock, true);
    }

    @Override
    public void onCellAdded(IndexedPoint indexed) {
        // Each added cell gives a 50 ms vibration.
        DeviceUtils.vibrateCompat(getActivity(), 50L);
        if (ViewUtils.isViewVisible(confirmPatternView)) {
            // Copies the whole current connection list, so the mirror always matches patternView.
            confirmPatternView.setData(patternView.getConnectList());
        }
    }

    @Override
    public void onDrawingChanged(boolean isDrawing) {
        if (scrollView != null) {
            // Scrolling is turned off while a pattern is being drawn, so drag gestures draw rather
            // than scroll the screen.
            scrollView.setEnableScrolling(!isDrawing);
        }
    }
}
