/*
 * Builds and shows the app's custom-view AlertDialogs and routes their taps to a DialogCallback.
 * Layout-based helpers inflate a layout and hand it to createDialog. createDialog returns null for
 * a finishing or destroyed activity. Otherwise it shows the dialog at once, applies the
 * eye-protection overlay and binds two view ids: the id passed as left reports code 1 and the id
 * passed as right reports code 0, while close views report 2. The show* helpers then fill texts,
 * visibility and the activity's accent colour. The button listeners do not dismiss, so the
 * callback subclasses here dismiss and start the next step, such as lock settings, backup
 * settings, the app-details screen or app exit.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.achievement.AchievementManager;
import app.choice.ChoiceItem;
import app.choice.SingleChoiceAdapter;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.actionMD.adapterMD.DecorationPagerAdapter;
import diary.journal.daily.mood.diarywithlock.backup.BackupMainSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.lock.setting.LockSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.module.note.NavigationDrawerFragment;
import diary.notelist.NoteListAdapter;
import editor.style.BaseActivity;

import java.util.List;

/**
 * Holds only static helpers and nested static listener and callback classes; it keeps no state of
 * its own.
 */
public class DialogUtils {

    /**
     * Shows a spinner dialog with an optional message and returns it, or null on any exception.
     * createDialog has already shown the dialog, so the view changes below land on a visible
     * dialog. If the activity was finishing, the views are still filled but null is returned.
     * There are no buttons and no callback, so only the caller's dismiss closes it; outside taps
     * are off, but cancelable is left at its default.
     */
    @Nullable
    public static AlertDialog showLoadingDialog(final @NonNull BaseActivity activity, @Nullable String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.dialog_2, null);

            // Zero ids mean no click listeners are bound.
            AlertDialog dialog = createDialog(activity, dialogView, 0, 0, null);

            TextView rateDialogContent = (TextView) dialogView.findViewById(R.id.xo);
            ProgressBar pbLoading = (ProgressBar) dialogView.findViewById(R.id.xm);

            // A zero accent colour means the activity has none, so the layout's own spinner tint
            // stays.
            int accentColor = activity.accentColor;
            if (accentColor != 0) {
                UiUtils.tintProgressBar(pbLoading, accentColor);
            }

            // A null or empty message hides the text view, leaving the spinner alone.
            if (!TextUtils.isEmpty(message)) {
                rateDialogContent.setText(message);
            } else {
                rateDialogContent.setVisibility(View.GONE);
            }

            return dialog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Core builder behind the layout-based helpers; it returns null when the activity is finishing
     * or destroyed or when anything throws. The leftButton id gets PositiveClickListener (code 1)
     * and the rightButton id gets NegativeClickListener (code 0). An id of 0, or one not found in
     * the view, gets no listener. Neither listener dismisses, so the callback decides whether the
     * dialog closes.
     */
    public static AlertDialog createDialog(Activity a, View parent, int leftButton, int rightButton, final DialogCallback callback) {
        try {
            if (a.isFinishing() || a.isDestroyed()) {
                return null;
            }
            AlertDialog dialog = new AlertDialog.Builder(a)
                    .setView(parent)
                    .create();
            // The dialog is shown before the overlay, listeners and width are applied, so every
            // caller receives a dialog that is already on screen.
            dialog.show();
            // The eye-protection preference is read at each call, so a changed setting affects the
            // next dialog.
            BaseActivity.setDialogOverlay(dialog, AppPrefs.isProtectEyesEnabled());
            if (leftButton != 0 && parent.findViewById(leftButton) != null) {
                parent.findViewById(leftButton).setOnClickListener(new PositiveClickListener(callback, dialog));
            }
            if (rightButton != 0) {
                View negativeBtn = parent.findViewById(rightButton);
                if (negativeBtn != null) {
                    negativeBtn.setOnClickListener(new NegativeClickListener(callback, dialog));
                }
            }

            // When getWindow returns null, the background and width stay at their defaults.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.transfer);

                try {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Forces the width to the full app screen width; a failure here is ignored, so
                    // the dialog is still returned with its default width.
                    lp.width = ViewUtils.getAppScreenWidth();
                    window.setAttributes(lp);
                } catch (Exception ignore) {
                }
            }

            // Outside taps do not close the dialog, but cancelable is not changed here, so the
            // back key still can.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        } catch (Exception e) {
            e.toString();

            return null;
        }
    }

    /**
     * Same as showAdaptiveViewDialog with full screen off, so on large screens the width is capped
     * at 480dp.
     */
    public static AlertDialog showViewDialog(Activity a, View dialogView, int leftButton, int rightButton, final DialogCallback callback) {
        return showAdaptiveViewDialog(a, dialogView, leftButton, rightButton, false, callback);
    }

    /**
     * Variant of createDialog for a caller-built view. It first prepares the view through
     * BaseActivity. It binds ConfirmClickListener (code 1) to leftButton and CancelClickListener
     * (code 0) to rightButton, and it picks the width from the screen size. It returns null for a
     * finishing or destroyed activity or when anything in the outer try throws.
     */
    public static AlertDialog showAdaptiveViewDialog(Activity a, View dialogView, int leftButton, int rightButton, boolean allowFullScreen, final DialogCallback callback) {
        try {
            if (a.isFinishing() || a.isDestroyed()) {
                return null;
            }
            // Preparation runs before the view is attached to the dialog.
            BaseActivity.prepareDialogView(a, dialogView);
            AlertDialog dialog = new AlertDialog.Builder(a)
                    .setView(dialogView)
                    .create();
            dialog.show();
            BaseActivity.setDialogOverlay(dialog, AppPrefs.isProtectEyesEnabled());

            if (leftButton != 0 && dialogView.findViewById(leftButton) != null) {
                dialogView.findViewById(leftButton)
                        .setOnClickListener(new ConfirmClickListener(callback, dialog));
            }
            if (rightButton != 0) {
                View negativeButton = dialogView.findViewById(rightButton);
                if (negativeButton != null) {
                    negativeButton.setOnClickListener(new CancelClickListener(callback, dialog));
                }
            }

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.color.v_);

                try {
                    WindowManager.LayoutParams params = window.getAttributes();
                    int screenWidth = ViewUtils.getAppScreenWidth();
                    int targetWidth = screenWidth;
                    // On large screens the dialog is capped at 480dp unless full screen is allowed
                    if (!allowFullScreen && ViewUtils.isLargeScreen(a)) {
                        // If 480dp converts to 960px on a 1600px-wide screen, the width is
                        // min(960, 1600) = 960. On a screen narrower than the cap, the screen
                        // width wins.
                        targetWidth = Math.min(ViewUtils.dpToPxInt(480), screenWidth);
                    }

                    params.width = targetWidth;
                    window.setAttributes(params);
                } catch (Exception ignore) {
                }
            }

            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        } catch (Exception e) {
        }

        // Reached only when the try block threw.
        return null;
    }

    /**
     * Passes messageId as the heading and message 0, so the paragraph view is left untouched.
     * positiveBtn becomes the R.id.i8 text (code 1) and negativeBtn the R.id.i_ text (code 0).
     */
    public static AlertDialog showStyledDialog(Activity a,
                                               int messageId, int positiveBtn, int negativeBtn,
                                               float positiveAlpha, float negativeAlpha,
                                               boolean showCloseBtn,
                                               final DialogCallback callback) {
        return showStyledMessageDialog(a, messageId, 0, positiveBtn, negativeBtn,
                positiveAlpha, negativeAlpha, showCloseBtn, callback);
    }

    /**
     * Right is R.id.i8 (reports 1) and left is R.id.i5 (reports 0). Any exception while
     * filling views is swallowed, so a null content skips all later styling but still returns the
     * shown dialog.
     */
    public static AlertDialog showIconMessageDialog(Activity a,
                                                    int layout, int logo, CharSequence title, CharSequence content, String right, String left,
                                                    boolean showCloseBtn,
                                                    final DialogCallback callback) {
        AlertDialog dialog = createDialogFromLayout(a, layout, R.id.i8, R.id.i5, callback);
        // createDialog yields null for a finishing or destroyed activity or on any error.
        if (dialog == null) {
            return null;
        }
        try {
            ImageView ivLogo = (ImageView) dialog.findViewById(R.id.ih);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.it);
            TextView tvContent = (TextView) dialog.findViewById(R.id.ig);
            TextView btnLeft = (TextView) dialog.findViewById(R.id.i5);
            TextView btnRight = (TextView) dialog.findViewById(R.id.i8);
            View close = dialog.findViewById(R.id.i9);
            View priority = dialog.findViewById(R.id.ip);

            if (ivLogo != null) {
                ivLogo.setImageResource(logo);
            }
            if (tvTitle != null) {
                tvTitle.setText(title);
            }
            if (tvContent != null) {
                // content must be non-null here. Blank content leaves the view at its layout
                // visibility instead of showing it.
                if (!UiUtils.isNullOrBlank(content.toString())) {
                    tvContent.setText(content);
                    tvContent.setVisibility(View.VISIBLE);
                }
            }
            if (btnRight != null) {
                if (!UiUtils.isNullOrBlank(right)) {
                    btnRight.setText(right);
                    btnRight.setVisibility(View.VISIBLE);
                }
            }
            // A non-blank right label hides the priority view. A blank right label leaves the
            // right button at its layout visibility and shows the priority view instead.
            if (priority != null) {
                if (!UiUtils.isNullOrBlank(right)) {
                    priority.setVisibility(View.GONE);
                } else {
                    priority.setVisibility(View.VISIBLE);
                }
            }
            // The left label is set whatever it holds, even an empty string.
            if (btnLeft != null) {
                btnLeft.setText(left);
            }
            if (close != null) {
                // The close view reports code 2 through NeutralClickListener, which neither
                // dismisses nor checks the callback for null, so a callback is needed whenever
                // showCloseBtn is true.
                if (showCloseBtn) {
                    close.setVisibility(View.VISIBLE);
                    close.setOnClickListener(new NeutralClickListener(callback, dialog));
                } else {
                    close.setVisibility(View.GONE);
                }
            }

            // The cast throws for an activity that is not a BaseActivity; the catch then skips
            // colouring, but the dialog is still returned.
            BaseActivity baseActivity = (BaseActivity) a;
            if (baseActivity.accentColor != 0) {
                if (btnRight != null) {
                    btnRight.setTextColor(baseActivity.accentColor);
                    // Only dialog_4 right buttons get an outlined background: 8dp corners and a
                    // 1dp accent stroke, converted to pixels by NoteListAdapter.dpToPx.
                    if (layout == R.layout.dialog_4) {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setCornerRadius(NoteListAdapter.dpToPx(a, 8));
                        gd.setStroke(NoteListAdapter.dpToPx(a, 1), baseActivity.accentColor);
                        btnRight.setBackground(gd);
                    }
                }
                if (btnLeft != null) {
                    // Tints the left button's existing background; a view without a background
                    // throws, and the catch ends the styling there.
                    btnLeft.getBackground().setTint(baseActivity.accentColor);
                }
            }
        } catch (Exception ignore) {
        }

        return dialog;
    }

    /**
     * Shows dialog_7 with a title, an optional subtitle and two buttons whose opacities come from
     * the two alpha arguments; it has no close button.
     */
    public static AlertDialog showTwoLineDialog(Activity a,
                                                String title, String subTitle, String positiveText, String negativeText,
                                                float positiveAlpha, float negativeAlpha,
                                                final DialogCallback callback) {
        // R.id.i8 reports 1 and R.id.i_ reports 0.
        AlertDialog dialog = createDialogFromLayout(a, R.layout.dialog_7, R.id.i8, R.id.i_, callback);
        if (dialog == null) {
            return null;
        }
        try {
            TextView titleView = (TextView) dialog.findViewById(R.id.it);
            TextView subTitleView = (TextView) dialog.findViewById(R.id.ig);
            TextView btnRight = (TextView) dialog.findViewById(R.id.i8);
            TextView btnLeft = (TextView) dialog.findViewById(R.id.i_);

            if (titleView != null) {
                titleView.setText(title);
            }
            if (subTitleView != null) {
                // A blank subtitle leaves the view at its layout visibility.
                if (!UiUtils.isNullOrBlank(subTitle)) {
                    subTitleView.setText(subTitle);
                    subTitleView.setVisibility(View.VISIBLE);
                }
            }
            if (btnRight != null) {
                btnRight.setText(positiveText);
                btnRight.setAlpha(positiveAlpha);
            }
            if (btnLeft != null) {
                btnLeft.setText(negativeText);
                btnLeft.setAlpha(negativeAlpha);
            }

            // The accent colour goes to both button texts; a cast failure is swallowed by the
            // catch.
            BaseActivity baseActivity = (BaseActivity) a;
            if (baseActivity.accentColor != 0) {
                if (btnLeft != null) {
                    btnLeft.setTextColor(baseActivity.accentColor);
                }
                if (btnRight != null) {
                    btnRight.setTextColor(baseActivity.accentColor);
                }
            }
        } catch (Exception ignore) {
        }

        return dialog;
    }

    /**
     * Maps a null activity or an id of 0 to an empty string, so callers can pass 0 for "no text".
     * In showIconMessageDialog, an empty right label then leaves the right button unset and shows
     * the priority view.
     */
    public static String getStringOrEmpty(Activity a, int resId) {
        if (a != null) {
            return resId != 0 ? a.getString(resId) : "";
        }

        return "";
    }

    /**
     * The exit dialog uses R.string.ex as the heading, draws the R.id.i8 button at 60% opacity and
     * the R.id.i_ button at full opacity, and has no close button.
     */
    public static void showRateDialog(Activity a) {
        // The eo text lands on R.id.i8 (code 1, dismiss) and the ix text on R.id.i_ (code
        // 0, exit).
        showStyledDialog(a, R.string.ex, R.string.eo, R.string.ix, .6f, 1f, false, new ExitDialogCallback(a));
    }

    /**
     * Exit-dialog callback. Code 0 closes the app through NavigationDrawerFragment.exitApp and
     * then records a daily visit with AchievementManager. Code 1 only dismisses. Any other code,
     * such as 2, does nothing.
     */
    public static class ExitDialogCallback extends DialogCallback {

        final Activity a;

        public ExitDialogCallback(Activity a) {
            this.a = a;
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            switch (which) {
                case 0:
                    NavigationDrawerFragment.exitApp(a);
                    AchievementManager.getInstance().recordDailyVisit();
                    break;
                case 1:
                    dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * Opens a feedback email. The subject is a fixed feedback prefix followed by the R.string.rt
     * text, the fixed text 85.1.85, the SDK level and the device model, for example "..., <rt>
     * 85.1.85, 34, <model>".
     */
    public static void sendFeedbackEmail(Context context) {
        String name = context.getString(R.string.rt) + " 85.1.85, " + Build.VERSION.SDK_INT + ", " + Build.MODEL;

        BaseActivity.sendEmail(context, "Feedback about My Diary, " + name);
    }

    /**
     * Close-view listener for showStyledMessageDialog. Unlike the other listeners, it dismisses
     * first and then reports code 2 through both callback methods; with a null callback it only
     * dismisses.
     */
    public static class DismissAndCallbackListener implements View.OnClickListener {
        final AlertDialog dialog;
        final DialogCallback callback;

        public DismissAndCallbackListener(AlertDialog dialog, DialogCallback callback) {
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (callback != null) {
                callback.onButtonPressed(2);
                callback.onDialogButtonClick(dialog, 2);
            }
        }
    }

    /**
     * Lock reminder on dialog_4: R.string.pu is the title and R.string.ev the description.
     * R.string.eo sits on the right (code 1, dismiss only) and R.string.ew on the left (code 0,
     * which opens lock settings through LockSettingDialogCallback). There is no close button.
     */
    public static AlertDialog showLockReminderDialog(Activity a) {
        return showResourceIconDialog(a, R.drawable.ic_dialog_remind_set_lock, R.string.pu, R.string.ev, R.string.eo, R.string.ew, false, new LockSettingDialogCallback(a));
    }

    /**
     * Resolves the four ids through getStringOrEmpty, so a 0 id gives empty text, and always uses
     * dialog_4, so the right button gets the outlined accent background.
     */
    public static AlertDialog showResourceIconDialog(Activity a, int iconRes, int messageId, int description, int negativeBtn, int positiveBtn, boolean showClose, DialogCallback callback) {
        String message = getStringOrEmpty(a, messageId);
        String desc = getStringOrEmpty(a, description);
        String negText = getStringOrEmpty(a, negativeBtn);
        String posText = getStringOrEmpty(a, positiveBtn);

        // The negative-button text goes into the right slot (R.id.i8, code 1) and the positive
        // text into the left slot (R.id.i5, code 0).
        return showIconMessageDialog(a, R.layout.dialog_4, iconRes, message, desc, negText, posText, showClose, callback);
    }

    /**
     * Dismisses only a showing dialog of an activity that is neither finishing nor destroyed; a
     * null activity throws inside the try and is swallowed.
     */
    public static void dismissSafely(Activity a, Dialog dialog) {
        try {
            if (!a.isFinishing() && !a.isDestroyed() && dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Callback for showLockReminderDialog. It dismisses on any code while the activity is alive,
     * then opens LockSettingMDMDActivity only for code 0.
     */
    public static class LockSettingDialogCallback extends DialogCallback {

        final Activity a;

        public LockSettingDialogCallback(Activity a) {
            this.a = a;
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            super.onDialogButtonClick(dialog, which);

            try {
                if (a != null && !a.isFinishing() && !a.isDestroyed() && dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } catch (Exception ignore) {
            }

            if (which == 0) {
                a.startActivity(new Intent(a, LockSettingMDMDActivity.class));
            }
        }
    }

    /**
     * Shows dialog_5 with a title, optional content and a confirm view. There is no try block, so
     * a cast failure, or missing content or confirm views while an accent colour is set, throws to
     * the caller.
     */
    public static AlertDialog showTitledDialog(Activity a, String title, String content, String confirm, final DialogCallback callback) {
        // The content view id is passed as the left button, so tapping the content reports 1,
        // while the confirm view (R.id.ie) reports 0.
        final AlertDialog dialog = createDialogFromLayout(a, R.layout.dialog_5, R.id.id, R.id.ie, callback);
        if (dialog == null) {
            return null;
        }

        TextView tvTitle = (TextView) dialog.findViewById(R.id.if_);
        TextView tvContent = (TextView) dialog.findViewById(R.id.id);
        TextView btnConfirm = (TextView) dialog.findViewById(R.id.ie);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvContent != null) {
            tvContent.setText(content);
            // The text is set first, then the view is hidden when the content is blank.
            ViewUtils.setVisibilitySafe(tvContent, !UiUtils.isNullOrBlank(content) ? View.VISIBLE : View.GONE);
        }
        if (btnConfirm != null) {
            btnConfirm.setText(confirm);
        }
        BaseActivity baseActivity = (BaseActivity) a;
        // The content view gets the accent colour too, because it is itself the code-1 tap target.
        if (baseActivity.accentColor != 0) {
            btnConfirm.setTextColor(baseActivity.accentColor);
            tvContent.setTextColor(baseActivity.accentColor);
        }

        return dialog;
    }

    /**
     * Same as showTitledDialog, but it also reveals R.id.summary with the summary text. That view
     * is used without a null check, so it must exist in dialog_5.
     */
    public static AlertDialog showSummaryDialog(Activity a, String title, String content, String confirm, String summary, final DialogCallback callback) {
        final AlertDialog dialog = createDialogFromLayout(a, R.layout.dialog_5, R.id.id, R.id.ie, callback);
        if (dialog == null) {
            return null;
        }

        TextView tvTitle = (TextView) dialog.findViewById(R.id.if_);
        TextView tvContent = (TextView) dialog.findViewById(R.id.id);
        TextView btnConfirm = (TextView) dialog.findViewById(R.id.ie);

        TextView tvSummary = (TextView) dialog.findViewById(R.id.summary);
        tvSummary.setVisibility(View.VISIBLE);
        tvSummary.setText(summary);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvContent != null) {
            tvContent.setText(content);
            ViewUtils.setVisibilitySafe(tvContent, !UiUtils.isNullOrBlank(content) ? View.VISIBLE : View.GONE);
        }
        if (btnConfirm != null) {
            btnConfirm.setText(confirm);
        }
        BaseActivity baseActivity = (BaseActivity) a;
        if (baseActivity.accentColor != 0) {
            btnConfirm.setTextColor(baseActivity.accentColor);
            tvContent.setTextColor(baseActivity.accentColor);
        }

        return dialog;
    }

    /**
     * Resource-id front end to showTitledDialog. A null activity gives null. Message 0 becomes
     * null content, whose visibility UiUtils.isNullOrBlank decides. The title and button ids must
     * be valid, because getString throws Resources.NotFoundException for unknown ids.
     */
    public static AlertDialog showTitleMessageDialog(Activity a, int title, int message, int button, DialogCallback callback) {
        if (a == null) {
            return null;
        }
        return showTitledDialog(a, a.getString(title), message != 0 ? a.getString(message) : null, a.getString(button), callback);
    }

    /**
     * The message id becomes the dialog title, with R.string.i3 as the content and R.string.ia as
     * the confirm text (code 0); tapping the content reports 1.
     */
    public static AlertDialog showDefaultDialog(Activity a, int message, DialogCallback callback) {
        return showTitleMessageDialog(a, message, R.string.i3, R.string.ia, callback);
    }

    /**
     * Auto-backup prompt on dialog_8 with a logo resolved from the theme attribute R.attr.bl and a
     * close view. R.string.i3 takes the right slot (code 1) and R.string.c8 the left slot (code 0,
     * which opens backup settings). Codes 1 and 2 only dismiss. isMessage is stored in the
     * callback's isAutomatic field.
     */
    public static AlertDialog showAutoBackupDialog(Activity a, boolean isMessage) {
        return showThemedDialog(a, ThemeUtils.resolveResourceId(a.getTheme(), R.attr.bl), R.string.f0, R.string.ez, R.string.i3, R.string.c8, true, new BackupDialogCallback(a, isMessage));
    }

    /**
     * Like showResourceIconDialog but with dialog_8, so the dialog_4 outline is not drawn. The
     * confirm text goes to the right slot (R.id.i8, code 1) and the cancel text to the left slot
     * (R.id.i5, code 0).
     */
    public static AlertDialog showThemedDialog(Activity a, int logo, int title, int content, int confirm, int cancel, boolean showClose, DialogCallback callback) {
        String tvTitle = getStringOrEmpty(a, title);
        String tvContent = getStringOrEmpty(a, content);
        String sConfirm = getStringOrEmpty(a, confirm);
        String sCancel = getStringOrEmpty(a, cancel);

        return showIconMessageDialog(a, R.layout.dialog_8, logo, tvTitle, tvContent, sConfirm, sCancel, showClose, callback);
    }

    /**
     * Dismisses on every code through dismissSafely, then for code 0 opens
     * BackupMainSettingMDMDActivity with the boolean extra "auto_backup" set to true.
     */
    public static class BackupDialogCallback extends DialogCallback {

        final Activity a;
        final boolean isAutomatic;

        public BackupDialogCallback(Activity a, boolean isAutomatic) {
            this.a = a;
            this.isAutomatic = isAutomatic;
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            dismissSafely(a, dialog);

            if (which == 0) {
                Intent i = new Intent(a, BackupMainSettingMDMDActivity.class);
                i.putExtra("auto_backup", true);
                a.startActivity(i);
            }
        }
    }

    /**
     * Button codes passed to the callbacks: 0 for the right button, 1 for the left button, 2 for the close button.
     */
    public static class DialogCallback {

        /**
         * Receives only the code. The listeners that call both methods call this one before
         * onDialogButtonClick; NeutralClickListener skips it.
         */
        public void onButtonPressed(int which) {

        }

        /**
         * Called by ItemSelectionListener with the tapped list position; it carries no button code
         * and does not dismiss.
         */
        public void onItemSelected(int which) {

        }

        /**
         * Receives the dialog along with the code so subclasses can dismiss it. The base does
         * nothing, so a plain DialogCallback leaves the dialog open after a tap.
         */
        public void onDialogButtonClick(AlertDialog dialog, int which) {
        }
    }

    /**
     * Inflates with a null parent, so the layout root's own layout params are ignored. The left id
     * reports 1 and the right id reports 0 through createDialog.
     */
    public static AlertDialog createDialogFromLayout(Activity a, int layout, int left, int right, DialogCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(a);
        View dialogView = inflater.inflate(layout, null);
        return createDialog(a, dialogView, left, right, callback);
    }

    /**
     * Bound to createDialog's leftButton id; it reports 1 through both callback methods and does
     * not dismiss. With a null callback a tap does nothing.
     */
    public static class PositiveClickListener implements View.OnClickListener {
        final DialogCallback callback;
        final AlertDialog dialog;

        public PositiveClickListener(DialogCallback callback, AlertDialog dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onButtonPressed(1);
                callback.onDialogButtonClick(dialog, 1);
            }
        }
    }

    /**
     * Bound to createDialog's rightButton id; it reports 0 through both callback methods and does
     * not dismiss.
     */
    public static class NegativeClickListener implements View.OnClickListener {
        final DialogCallback callback;
        final AlertDialog dialog;

        public NegativeClickListener(DialogCallback callback, AlertDialog dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onButtonPressed(0);
                callback.onDialogButtonClick(dialog, 0);
            }
        }
    }

    /**
     * Fills dialog_6. The title and message are string ids, and message 0 leaves the paragraph
     * unchanged. A 0 leftBtn hides R.id.i8 (code 1) and a 0 rightBtn hides R.id.i_ (code 0). The
     * close view R.id.qs reports 2 and dismisses.
     */
    public static AlertDialog showStyledMessageDialog(
            Activity a,
            int title, int message,
            int leftBtn, int rightBtn,
            float positiveAlpha, float negativeAlpha,
            boolean showCloseBtn,
            final DialogCallback callback) {
        AlertDialog dialog = createDialogFromLayout(a, R.layout.dialog_6, R.id.i8, R.id.i_, callback);
        if (dialog == null) {
            return null;
        }
        try {
            TextView tvHeading = ((TextView) dialog.findViewById(R.id.it));
            TextView tvParagraph = ((TextView) dialog.findViewById(R.id.ig));

            TextView positiveBtn = ((TextView) dialog.findViewById(R.id.i8));
            TextView negativeBtn = ((TextView) dialog.findViewById(R.id.i_));

            View close = dialog.findViewById(R.id.qs);
            if (close != null) {
                // A hidden close view still gets its listener.
                close.setVisibility(showCloseBtn ? View.VISIBLE : View.GONE);

                close.setOnClickListener(new DismissAndCallbackListener(dialog, callback));
            }

            if (tvHeading != null) {
                // A title of 0 makes setText throw Resources.NotFoundException; the catch then
                // skips the remaining styling but still returns the shown dialog.
                tvHeading.setText(title);
            }
            if (tvParagraph != null && message != 0) {
                tvParagraph.setText(message);
                tvParagraph.setVisibility(View.VISIBLE);
            }
            if (positiveBtn != null) {
                if (leftBtn != 0) {
                    positiveBtn.setText(leftBtn);
                }
                positiveBtn.setAlpha(positiveAlpha);
                // A zero leftBtn hides the R.id.i8 button.
                positiveBtn.setVisibility(leftBtn == 0 ? View.GONE : View.VISIBLE);
            }
            if (negativeBtn != null) {
                if (rightBtn != 0) {
                    negativeBtn.setText(rightBtn);
                }
                negativeBtn.setAlpha(negativeAlpha);
                negativeBtn.setVisibility(rightBtn != 0 ? View.VISIBLE : View.GONE);
            }

            BaseActivity baseActivity = (BaseActivity) a;
            if (baseActivity.accentColor != 0) {
                if (negativeBtn != null) {
                    negativeBtn.setTextColor(baseActivity.accentColor);
                }
                if (positiveBtn != null) {
                    positiveBtn.setTextColor(baseActivity.accentColor);
                }
            }
        } catch (Exception ignore) {
        }

        return dialog;
    }

    /**
     * Rating outcomes: one to four stars send a feedback email; five stars open the store page for
     * this app's package and then mark the app as rated. onShow2 and onCancel do nothing.
     */
    public static class FeedbackDialogCallback implements StarRatingDialog.RatingCallback {

        final Activity a;

        public FeedbackDialogCallback(Activity a) {
            this.a = a;
        }

        @Override
        public void onOneStar() {
            sendFeedbackEmail(a);
        }

        @Override
        public void onShow2() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onTwoStars() {
            sendFeedbackEmail(a);
        }

        @Override
        public void onThreeStars() {
            sendFeedbackEmail(a);
        }

        @Override
        public void onFourStars() {
            sendFeedbackEmail(a);
        }

        @Override
        public void onFiveStars() {
            NavigationDrawerFragment.openAppStore(a, MvpMDApp.getInstance().getPackageName());
            AppPrefs.setRated(true);
        }
    }

    /**
     * Close-view listener for showIconMessageDialog. It reports 2 only through
     * onDialogButtonClick, without a null check on the callback and without dismissing.
     */
    public static class NeutralClickListener implements View.OnClickListener {
        final DialogCallback callback;
        final AlertDialog dialog;

        public NeutralClickListener(DialogCallback callback, AlertDialog dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            callback.onDialogButtonClick(dialog, 2);
        }
    }

    /**
     * Used by showAdaptiveViewDialog for its rightButton id; it reports 0 through both callback
     * methods and does not dismiss.
     */
    public static class CancelClickListener implements View.OnClickListener {
        final DialogCallback callback;
        final AlertDialog dialog;

        public CancelClickListener(DialogCallback callback, AlertDialog dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onButtonPressed(0);
                callback.onDialogButtonClick(dialog, 0);
            }
        }
    }

    /**
     * Used by showAdaptiveViewDialog for its leftButton id; it reports 1 through both callback
     * methods and does not dismiss.
     */
    public static class ConfirmClickListener implements View.OnClickListener {
        final DialogCallback callback;
        final AlertDialog dialog;

        public ConfirmClickListener(DialogCallback callback, AlertDialog dialog) {
            this.callback = callback;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onButtonPressed(1);
                callback.onDialogButtonClick(dialog, 1);
            }
        }
    }

    /**
     * Wraps another callback for openAppSettings. Every code dismisses. Code 0 launches the stored
     * intent through BaseActivity.startActivitySafely and only then forwards code 0 to the wrapped
     * callback. Other codes are not forwarded.
     */
    public static class SettingsIntentDialogCallback extends DialogCallback {

        final Activity a;
        final Intent i;
        final DialogCallback callback;

        public SettingsIntentDialogCallback(Activity a, Intent i, DialogCallback callback) {
            this.a = a;
            this.i = i;
            this.callback = callback;
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            dismissSafely(a, dialog);

            if (which == 0) {
                try {
                    // If launching throws, the catch also skips the forwarded callback.
                    BaseActivity.startActivitySafely(a, i);
                    if (callback != null) {
                        callback.onDialogButtonClick(dialog, 0);
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Offers the system app-details screen for this package. If an activity resolves the intent, a
     * dialog titled with the message id, with R.string.i3 as the content and R.string.if_ as the
     * confirm text, opens that screen on confirm (code 0). Otherwise, or on any exception, the
     * message is shown as a toast.
     */
    public static void openAppSettings(Activity activity, int message, DialogCallback callback) {
        try {
            Intent i = new Intent();
            // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", activity.getPackageName(), null));
            PackageManager manager = activity.getPackageManager();
            // resolveActivity returns null when no installed activity handles this intent, and
            // then the toast is used instead.
            if (manager.resolveActivity(i, 0) != null) {
                showTitleMessageDialog(activity, message, R.string.i3, R.string.if_,
                        new SettingsIntentDialogCallback(activity, i, callback));
            } else {
                ViewUtils.showToastSafe(activity, message);
            }
        } catch (Exception e) {
            ViewUtils.showToastSafe(activity, message);
        }
    }

    /**
     * Inflates the layout with no parent and shows it through showViewDialog. leftBtn reports 1
     * and rightBtn reports 0, and large screens cap the width at 480dp.
     */
    public static AlertDialog showCustomLayoutDialog(Activity a, int layoutId, int leftBtn, int rightBtn, DialogCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(a);
        View layout = inflater.inflate(layoutId, null);
        return showViewDialog(a, layout, leftBtn, rightBtn, callback);
    }

    /**
     * Adapter click bridge for showListDialog. It forwards the tapped position to onItemSelected
     * and neither dismisses nor reports a button code.
     */
    public static class ItemSelectionListener implements DecorationPagerAdapter.ItemClickListener<ChoiceItem> {

        final DialogCallback callback;

        public ItemSelectionListener(DialogCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onItemClick(ChoiceItem item, int position) {
            if (callback != null) {
                callback.onItemSelected(position);
            }
        }
    }

    /**
     * Builds the list view before createDialog: a vertical RecyclerView with a SingleChoiceAdapter
     * whose taps reach callback.onItemSelected. cancelText goes on R.id.i_ (code 0) and
     * confirmText on R.id.i8 (code 1). The accent colouring has no null checks and the cast needs
     * a BaseActivity, so errors there reach the caller.
     */
    public static AlertDialog showListDialog(Activity a, List<ChoiceItem> items, String title, String confirmText, String cancelText, DialogCallback callback) {
        View v = LayoutInflater.from(a).inflate(R.layout.dialog_10, null);

        TextView tvTitle = (TextView) v.findViewById(R.id.it);
        TextView btnLeft = (TextView) v.findViewById(R.id.i_);
        TextView btnRight = (TextView) v.findViewById(R.id.i8);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.is);
        // A RecyclerView lays out no items without a LayoutManager, so this is set before the
        // adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(a, RecyclerView.VERTICAL, false));
        SingleChoiceAdapter adapter = new SingleChoiceAdapter(items);
        adapter.setCallback(new ItemSelectionListener(callback));
        recyclerView.setAdapter(adapter);

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (btnLeft != null) {
            btnLeft.setText(cancelText);
        }
        if (btnRight != null) {
            btnRight.setText(confirmText);
        }
        BaseActivity baseActivity = (BaseActivity) a;
        if (baseActivity.accentColor != 0) {
            btnRight.setTextColor(baseActivity.accentColor);
            btnLeft.setTextColor(baseActivity.accentColor);
        }

        // R.id.i8 reports 1 and R.id.i_ reports 0. A finishing activity yields null, after
        // the views were filled.
        return createDialog(a, v, R.id.i8, R.id.i_, callback);
    }

    /**
     * Spinner dialog on dialog_3 that checks the activity is still alive before inflating. It
     * returns null when the activity is gone or on any exception.
     */
    public static AlertDialog showProgressDialogIfActive(final @NonNull BaseActivity activity, @Nullable String message) {
        try {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.dialog_3, null);

            AlertDialog dialog = createDialog(activity, dialogView, 0, 0, null);

            TextView rateDialogContent = (TextView) dialogView.findViewById(R.id.xo);
            ProgressBar pbLoading = (ProgressBar) dialogView.findViewById(R.id.xm);

            int accentColor = activity.accentColor;
            if (accentColor != 0) {
                UiUtils.tintProgressBar(pbLoading, accentColor);
            }

            if (!TextUtils.isEmpty(message)) {
                rateDialogContent.setText(message);
            } else {
                rateDialogContent.setVisibility(View.GONE);
            }
            // createDialog can still return null, for example if the activity started finishing
            // after the check above.
            if (dialog != null) {
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            }

            return dialog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Non-cancelable spinner on dialog_2 with R.id.xn hidden. It resolves the accent colour; if
     * that is still 0, it falls back to the R.attr.gn theme colour and stores it on the activity,
     * so later dialogs on that activity see a non-zero accent. setCancelable(false) blocks the
     * back key, so the caller must dismiss it.
     */
    @Nullable
    public static AlertDialog showCancelableProgressDialog(final @NonNull BaseActivity activity, @Nullable String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogView = inflater.inflate(R.layout.dialog_2, null);

            AlertDialog dialog = createDialog(activity, dialogView, 0, 0, null);

            // R.id.xn must exist in dialog_2; otherwise the exception makes the method return
            // null.
            dialogView.findViewById(R.id.xn).setVisibility(View.GONE);
            TextView rateDialogContent = (TextView) dialogView.findViewById(R.id.xo);
            ProgressBar pbLoading = (ProgressBar) dialogView.findViewById(R.id.xm);

            activity.resolveAccentColor();
            if (activity.accentColor == 0) {
                activity.accentColor = UiUtils.getColorAttr(activity, R.attr.gn);
            }

            UiUtils.tintProgressBar(pbLoading, activity.accentColor);

            if (!TextUtils.isEmpty(message)) {
                rateDialogContent.setText(message);
            } else {
                rateDialogContent.setVisibility(View.GONE);
            }
            if (dialog != null) {
                // createDialog normally has shown it already, so show is called only when it is
                // not yet visible.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                dialog.setCanceledOnTouchOutside(false);
                // Neither outside taps nor the back key close this dialog.
                dialog.setCancelable(false);
            }

            return dialog;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hands the activity and type to the StarRatingDialog singleton with a FeedbackDialogCallback,
     * so each rating leads to a feedback email or the store page.
     */
    public static void showRatingDialog(Activity activity, int type) {
        StarRatingDialog.getInstance().showRatingDialog(activity, type, new FeedbackDialogCallback(activity));
    }
}
