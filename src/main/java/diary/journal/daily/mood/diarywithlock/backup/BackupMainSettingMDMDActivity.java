/*
 * Runs the backup settings screen: it shows the Google sign-in state, starts backups and restores
 * through the SyncMDHelper singleton, and keeps the last-backup time, the restore status and the
 * reminder choice on screen. onCreate binds the views, builds the reminder labels and reads the
 * stored account, then refreshes the labels. Later clicks go through onMenuClick to startSync,
 * startRestore, the reminder picker, or sign-in and sign-out. Progress and results come back
 * through two BackupSyncCallback instances, one per mode, and these update the dialogs and the
 * restore line only while the activity is alive. When the last-backup time is still unknown, a
 * background LastBackupTimeLoader fetches it and posts it back to the UI thread. The googleAccount
 * field is the shared sign-in state, and several handlers return early while it is null.
 */
package diary.journal.daily.mood.diarywithlock.backup;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.drivesync.BackupResponse;
import diary.journal.daily.mood.diarywithlock.drivesync.RestoreResponse;
import diary.journal.daily.mood.diarywithlock.drivesync.SyncMDHelper;

import app.achievement.AchievementManager;
import app.biometric.DeviceUtils;
import org.greenrobot.eventbus.EventBus;
import app.choice.ChoiceItem;
import app.choice.NullChecks;
import dialog.ErrorDialogOptions;
import dialog.ReminderSelection;
import app.event.EventMessage;
import app.export.PopupHelper;
import auth.GoogleAuthHelper;
import drive.GoogleSignOutHelper;
import network.NetworkUtils;
import editor.style.BaseActivity;
import callback.SyncResultCallback;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class BackupMainSettingMDMDActivity extends BaseActivity {
    public static final Placeholder PLACEHOLDER = new Placeholder();

    @BindView(R.id.a5_)
    public Toolbar mToolbar;

    @BindView(R.id.dl)
    public Switch mBackupAutoSwitch;

    @BindView(R.id.a5y)
    public TextView mBackupAutoSub;

    @BindView(R.id.a61)
    public TextView mBackupDataSub;

    @BindView(R.id.a5z)
    public TextView mBackupAuto;

    @BindView(R.id.a65)
    public TextView mBackupTitle;

    @BindView(R.id.a79)
    public View mBackupAutoMenu;

    @BindView(R.id.a7_)
    public View mBackupDataMenu;

    @BindView(R.id.a7b)
    public View mBackupReminderMenu;

    @BindView(R.id.a7c)
    public View mBackupRestoreMenu;

    @BindView(R.id.restore_sub)
    public TextView mBackupRestoreSub;

    @BindView(R.id.a63)
    public TextView mBackupReminder;

    @BindView(R.id.a62)
    public TextView tvBackupReminderSub;

    @BindView(R.id.a60)
    public TextView mBackupData;

    @BindView(R.id.a7a)
    public AppCompatButton mBackupLoginMenu;

    @BindView(R.id.btnLogout)
    public View btnLogout;

    @BindView(R.id.ap)
    public ImageView mAccountMore;

    @BindView(R.id.a66)
    public TextView mBackupTitleSub;

    @BindView(R.id.a64)
    public TextView mBackupRestore;

    @BindView(R.id.rg)
    public ImageView imgGoogle;

    @BindView(R.id.imgCustom)
    public ImageView imgCustom;

    @BindView(R.id.mainView)
    View mainView;

    @BindView(R.id.tvMess)
    public TextView tvMess;

    /**
     * Cached Google account, where null means signed out. onCreate sets it from the stored
     * sign-in, SignInSuccessListener replaces it and LogoutConfirmListener clears it.
     */
    public GoogleSignInAccount googleAccount;

    public PopupHelper popupMenu = new PopupHelper();

    /**
     * Loading dialog created by startSync. onBackupProgress writes the percent into its R.id.xn
     * text view, and onBackupResult dismisses it.
     */
    public AlertDialog syncDialog;

    public AlertDialog restoreDialog;

    /**
     * Reminder labels in picker order, filled in onCreate. AppPrefs stores an index into this
     * list, so the order must stay in step with indexes that were saved earlier.
     */
    public ArrayList<String> reminderOptions = new ArrayList<>();

    /**
     * One of the two formats for the last-backup label. AppPrefs.is24HourFormat picks between them
     * each time the label is drawn.
     */
    public final SimpleDateFormat twelveHourFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.getDefault());

    public final SimpleDateFormat twentyFourHourFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * Mode 0 callback. restoreCallback below is mode 1 and serves both backup and restore in that
     * mode, because startSync and startRestore choose a callback by mode, not by operation.
     */
    public final SyncResultCallback backupCallback = new BackupSyncCallback(this, 0);

    public final SyncResultCallback restoreCallback = new BackupSyncCallback(this, 1);

    /**
     * Reapplies the theme and colors. If the lock state changed and the app theme differs from
     * themeMode (a field of the base class), the activity is recreated and the rest is skipped,
     * because onCreate calls this method again. Otherwise the accent color tints the switch and
     * the sign-in button. If no accent color is resolved, a theme attribute color tints only the
     * switch. The background is set only when colorIndex is non-zero.
     */
    @Override
    public void onLockStateChanged(boolean isChangedLock) {
        if (isChangedLock) {
            if (themeMode != MvpMDApp.themeResId) {
                themeMode = MvpMDApp.themeResId;
                recreate();
                return;
            }
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        if (accentColor != 0) {
            UiUtils.tintSwitch(mBackupAutoSwitch, accentColor);
            mBackupLoginMenu.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        } else {
            accentColor = UiUtils.getColorAttr(this, R.attr.gn);
            UiUtils.tintSwitch(mBackupAutoSwitch, accentColor);
        }

        pickColorIndex();
        if (colorIndex != 0) mainView.setBackgroundColor(colorIndex);
    }

    public SimpleDateFormat getTwelveHourFormat() {
        return twelveHourFormat;
    }

    /**
     * Runs on the UI thread, posted by updateLastBackupLabel, and does nothing while signed out. A
     * stored non-zero time is shown after the label in the chosen date format. A zero time that
     * has not been checked yet calls startBackupIfNeeded, which fetches the time from the Drive
     * file in the background.
     */
    public static final class RestoreStatusRefresher implements Runnable {
        public final BackupMainSettingMDMDActivity activity;

        @Override
        final public void run() {
            if (this.activity.getGoogleAccount() == null) return;
            long lastBackupTime = AppPrefs.getLastBackupTime();
            if (0L != lastBackupTime) {
                if (AppPrefs.is24HourFormat()) {
                    if (this.activity.mBackupDataSub != null) {
                        String lastBackupText = this.activity.getString(R.string.last_back_up);
                        this.activity.mBackupDataSub.setText(lastBackupText + " " + activity.getTwentyFourHourFormat().format(lastBackupTime));
                    }
                } else if (this.activity.mBackupDataSub != null) {
                    String lastBackupText = this.activity.getString(R.string.last_back_up);
                    this.activity.mBackupDataSub.setText(lastBackupText + " " + activity.getTwelveHourFormat().format(lastBackupTime));
                }
            } else {
                if (this.activity.getGoogleAccount() != null && !AppPrefs.isLastBackupChecked()) {
                    this.activity.startBackupIfNeeded();
                }
            }

            //noinspection ConstantConditions
            if (this.activity.getGoogleAccount() != null) {
                // Restore is disabled only when the stored time is 0 and the checked flag is true.
                // Before any lookup has set the flag, it stays enabled.
                boolean isBackupRestore = (lastBackupTime == 0) && AppPrefs.isLastBackupChecked();
                if (null != activity.mBackupRestore) {
                    activity.mBackupRestore.setEnabled(!isBackupRestore);
                }
            }
        }

        public RestoreStatusRefresher(BackupMainSettingMDMDActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Safe to call from any thread, because the refresh is posted with runOnUiThread.
     * onBackupResult uses it after a successful backup.
     */
    public void updateLastBackupLabel() {
        runOnUiThread(new RestoreStatusRefresher(this));
    }

    /**
     * Starts the background lookup only when a network is available and an account is cached.
     * Otherwise the label keeps its current text.
     */
    public void startBackupIfNeeded() {
        if (NetworkUtils.isNetworkAvailable(this) && googleAccount != null) {
            ThreadPools.singleExecutor3.execute(new LastBackupTimeLoader(this));
        }
    }

    // mode 0 is Google Drive, any other mode is Dropbox
    public void startSync(int mode) {
        SyncMDHelper helper = SyncMDHelper.getInstance();
        // Each mode has its own busy flag in SyncMDHelper, so the two services are tracked
        // separately. Mode 0 counts as authorized when an account is cached; other modes ask
        // GoogleAuthHelper.isSignedIn(1, ...).
        boolean isSyncRunning = mode == 0 ? helper.mainSyncBusy : helper.subSyncBusy;
        boolean isAuthorized = mode == 0 ? googleAccount != null : GoogleAuthHelper.isSignedIn(1, this);
        // There are three outcomes. If idle and authorized, a new job starts after the network
        // check. If busy with no visible dialog, a fresh dialog and the callback are attached to
        // the running job. Any other case, such as busy with the dialog already up, or idle but
        // not authorized, does nothing.
        if (!isSyncRunning && isAuthorized) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ViewUtils.showToastSafe(this, R.string.mn);
                return;
            }

            syncDialog = DialogUtils.showLoadingDialog(this, getString(mode == 0 ? R.string.back_up_msg : R.string.syncing_data_dropbox_txt));
            // The task starts only if a loading dialog could be created. If none is shown, nothing
            // starts, and there is no dialog for onBackupResult to dismiss.
            if (syncDialog != null) {
                // Not cancelable, so the dialog stays up until onBackupResult dismisses it.
                syncDialog.setCancelable(false);
                SyncMDHelper.getInstance().startSync(this, false, mode == 0 ? backupCallback : restoreCallback, mode);
            }
        } else if (isSyncRunning && (this.syncDialog == null || !this.syncDialog.isShowing())) {
            syncDialog = DialogUtils.showLoadingDialog(this, getString(mode == 0 ? R.string.back_up_msg : R.string.syncing_data_dropbox_txt));
            if (syncDialog != null) {
                syncDialog.setCancelable(false);
                SyncMDHelper.getInstance().addListener(mode == 0 ? backupCallback : restoreCallback);
            }
        }
    }

    /**
     * Starts or rejoins a restore for the given mode, and does nothing when not authorized. If the
     * stored time is 0 and the checked flag is true, there is no backup, so a toast is shown and
     * nothing starts. Having no network also stops with a toast.
     */
    public void startRestore(int mode) {
        boolean isAuthorized = mode == 0 ? googleAccount != null : GoogleAuthHelper.isSignedIn(1, this);
        if (isAuthorized) {
            if (AppPrefs.isLastBackupChecked() && AppPrefs.getLastBackupTime() == 0L) {
                ViewUtils.showToastSafe(this, R.string.oz);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(this)) {
                ViewUtils.showToastSafe(this, R.string.mn);
                return;
            }

            // If any sync is already running, the callback is attached to it instead of starting a
            // second job. tvMess is made visible only when a new restore starts.
            if (SyncMDHelper.isSyncing()) {
                SyncMDHelper.getInstance().setProgressCallback(mode == 0 ? backupCallback : restoreCallback);
            } else {
                tvMess.setVisibility(View.VISIBLE);
                SyncMDHelper.getInstance().startRestoreSync(this, mode == 0 ? backupCallback : restoreCallback, mode);
            }

            // The restoring icon is shown at once. onRestoreResult swaps it for the restored or
            // failed icon.
            mBackupRestoreSub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_restoring, 0, 0, 0);
            mBackupRestoreSub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives backup and restore events from SyncMDHelper. The activity is held through a
     * WeakReference. Each event handler first checks that it is present, not finishing and not
     * destroyed, so events that arrive after the screen is gone are dropped. mode goes back to
     * startSync or GoogleAuthHelper.signIn when the user acts on the result dialog.
     */
    public static final class BackupSyncCallback implements SyncResultCallback {
        public final WeakReference<BackupMainSettingMDMDActivity> activityRef;

        public int mode;

        /**
         * Static form of the restore message for when the app is not in the foreground. Only then,
         * and only for one of the four recognised states, does it post EventMessage(1000) and show
         * a long toast. The text is chosen the same way as in onRestoreResult.
         */
        public static void showRestoreResultToast(Context context, RestoreResponse response) {
            if (context != null && !MvpMDApp.getInstance().isInForeground()
                    && (response.isFailed() || response.isProcessing() || response.isSuccess() || response.isPartialFailure())) {
                String text = context.getString(R.string.r_);
                NullChecks.checkNotNullWithMessage(text, "getString(R.string.syncing_to_phone_fail_net)");
                NullChecks.checkNotNullWithMessage(context.getString(R.string.i3), "getString(R.string.general_cancel)");
                NullChecks.checkNotNullWithMessage(context.getString(R.string.iu), "getString(R.string.general_retry)");
                ErrorDialogOptions errorOptions = new ErrorDialogOptions();
                errorOptions.failed = true;
                if (response.isPartialFailure()) {
                    Locale.getDefault();
                    // A partial failure lists successes first and then failures. For example, 10
                    // total and 3 failed gives "7 <wnum_p1_ra>, 3 <wnum_p2_ra>".
                    Integer numberOfFileSuccess = response.getTotalCount() - response.getFailCount();
                    StringBuilder sb = new StringBuilder().append(numberOfFileSuccess);
                    sb.append(" ").append(context.getString(R.string.wnum_p1_ra)).append(", ");
                    sb.append(response.getFailCount()).append(" ").append(context.getString(R.string.wnum_p2_ra));
                    text = sb.toString();
                    NullChecks.checkNotNullWithMessage(text, "java.lang.String.format(locale, format, *args)");
                } else if (!response.isProcessing()) {
                    if (response.isSuccess()) {
                        NullChecks.checkNotNullWithMessage(context.getString(R.string.rb), "getString(R.string.syncing_to_phone_success)");
                        NullChecks.checkNotNullWithMessage(context.getString(R.string.ig), "getString(R.string.general_got_it)");
                        errorOptions.failed = false;
                        text = context.getString(R.string.data_restoring_success_sub);
                    }
                } else {
                    text = context.getString(R.string.r9);
                    NullChecks.checkNotNullWithMessage(text, "getString(R.string.syncing_to_phone_fail_io)");
                }
                EventBus.getDefault().post(new EventMessage(1000));
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Dismisses the loading dialog, then picks the message and buttons for a result dialog. An
         * errorMsgRes of 0 means the caller gave no specific message, so a default is filled in
         * for success and for plain failure. viewIt is true when there is error text and Gmail is
         * installed. It picks R.string.it over R.string.i3 as the negative label, and it is passed
         * on as canRetry, which enables the email action in the listener.
         */
        @Override
        public final void onBackupResult(BackupResponse result, int errorMsgRes) {
            NullChecks.checkNotNullParam(result, "result");
            BackupMainSettingMDMDActivity activity = activityRef.get();
            if (null != activity && !activity.isDestroyed() && !activity.isFinishing()) {
                activity.dismissDialogSafely(activity.getSyncDialog());
                String errMsg = result.message;
                NullChecks.checkNotNullWithMessage(errMsg, "result.errMsg");
                int negativeRes = 0;
                boolean viewIt = !UiUtils.isNullOrBlank(errMsg) && BaseActivity.isGmailInstalled(activity);
                int positiveRes = R.string.ig;
                // Success refreshes the last-backup label and sets an achievement flag. The
                // zip-check failure gets its own message and keeps the default buttons: negative 0
                // and positive R.string.ig.
                if (result.success) {
                    if (errorMsgRes == 0) {
                        errorMsgRes = R.string.back_up_success;
                    }
                    activity.updateLastBackupLabel();
                    AchievementManager manager = AchievementManager.getInstance();
                    manager.markSecondFlag();
                } else if (result.isZipCheckFailed()) {
                    errorMsgRes = R.string.backup_not_enough_space;
                } else {
                    if (errorMsgRes == 0) {
                        errorMsgRes = R.string.r4;
                    }

                    // Drive failure: an error whose text contains both storageQuotaExceeded and
                    // 403 gets its own message and keeps the single default button. Any other
                    // Drive failure uses R.string.iu as the positive label, with the negative
                    // label chosen by viewIt.
                    if (mode == 0) {
                        if (!UiUtils.isNullOrBlank(errMsg) && DeviceUtils.contains$default(errMsg, "storageQuotaExceeded", false, 2, null) && DeviceUtils.contains$default(errMsg, "403", false, 2, null)) {
                            errorMsgRes = R.string.j8;
                        } else {
                            if (!viewIt) {
                                negativeRes = R.string.i3;
                            } else {
                                negativeRes = R.string.it;
                            }

                            positiveRes = R.string.iu;
                        }
                    } else if (!UiUtils.isNullOrBlank(errMsg) && errMsg.contains("expired_access_token") && errMsg.contains("error")) {
                        errorMsgRes = R.string.backup_dropbox_expired_txt;
                        positiveRes = R.string.j9;
                        viewIt = false;
                        negativeRes = R.string.i3;
                    } else {
                        if (!viewIt) {
                            negativeRes = R.string.i3;
                        } else {
                            negativeRes = R.string.it;
                        }
                        positiveRes = R.string.iu;
                    }
                }

                // Checked again just before the dialog is built. The listener receives the result,
                // viewIt as canRetry and the raw error text, so the retry decision can be remade
                // on click.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    DialogUtils.showTitleMessageDialog(activity, errorMsgRes, negativeRes, positiveRes, new RestoreErrorDialogListener(this, result, viewIt, errMsg));
                }
            }
        }

        /**
         * Writes the percent into the sync dialog's R.id.xn view, if both the dialog and the view
         * exist. The number is formatted for the default locale, and the sign goes first in
         * right-to-left layouts: 42 gives "42%", or "%42" when right-to-left.
         */
        @Override
        public void onBackupProgress(int progress) {
            BackupMainSettingMDMDActivity activity = activityRef.get();
            if (null != activity && !activity.isDestroyed() && !activity.isFinishing()) {
                AppCompatDialog sd = activity.getSyncDialog();
                TextView tv = (TextView) (sd != null ? sd.findViewById(R.id.xn) : null);
                if (tv != null) {
                    String percent = NumberFormat.getNumberInstance(Locale.getDefault()).format(progress);
                    tv.setText(BaseActivity.isRtl(activity.getResources()) ? "%" + percent : percent + "%");
                }
            }
        }

        /**
         * Reports whether the activity is still alive, using the same test as the event handlers.
         */
        @Override
        public final boolean isAttached() {
            BackupMainSettingMDMDActivity activity = activityRef.get();
            return activity != null && !activity.isDestroyed() && !activity.isFinishing();
        }

        /**
         * Clears the in-progress state (the restore line, tvMess and the restore dialog). For a
         * recognised outcome, it then shows that outcome on the restore line with a matching icon.
         * While signed out it returns before changing anything. An unrecognised state leaves the
         * line hidden.
         */
        @Override
        public void onRestoreResult(RestoreResponse response) {
            NullChecks.checkNotNullParam(response, "response");
            BackupMainSettingMDMDActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                if (activity.googleAccount == null) return;

                activity.mBackupRestoreSub.setVisibility(View.GONE);
                activity.tvMess.setVisibility(View.GONE);
                activity.dismissDialogSafely(activity.getRestoreDialog());
                if (!response.isFailed() && !response.isProcessing() && !response.isSuccess() && !response.isPartialFailure()) {
                    return;
                }
                String text = activity.getString(R.string.r_);
                NullChecks.checkNotNullWithMessage(text, "getString(R.string.syncing_to_phone_fail_net)");
                NullChecks.checkNotNullWithMessage(activity.getString(R.string.i3), "getString(R.string.general_cancel)");
                NullChecks.checkNotNullWithMessage(activity.getString(R.string.iu), "getString(R.string.general_retry)");
                ErrorDialogOptions errorOptions = new ErrorDialogOptions();
                errorOptions.failed = true;
                // Partial failure builds "<successes> <p1>, <failures> <p2>". For example, 12
                // total and 5 failed gives "7 ..., 5 ...". A plain failure keeps the initial
                // R.string.r_ text.
                if (response.isPartialFailure()) {
                    Locale.getDefault();
                    Integer numberOfFileSuccess = response.getTotalCount() - response.getFailCount();
                    StringBuilder sb = new StringBuilder().append(numberOfFileSuccess);
                    sb.append(" ").append(activity.getString(R.string.wnum_p1_ra)).append(", ");
                    sb.append(response.getFailCount()).append(" ").append(activity.getString(R.string.wnum_p2_ra));
                    text = sb.toString();
                    NullChecks.checkNotNullWithMessage(text, "java.lang.String.format(locale, format, *args)");
                } else if (!response.isProcessing()) {
                    if (response.isSuccess()) {
                        NullChecks.checkNotNullWithMessage(activity.getString(R.string.rb), "getString(R.string.syncing_to_phone_success)");
                        NullChecks.checkNotNullWithMessage(activity.getString(R.string.ig), "getString(R.string.general_got_it)");
                        errorOptions.failed = false;
                        text = activity.getString(R.string.data_restoring_success_sub);
                    }
                } else {
                    text = activity.getString(R.string.r9);
                    NullChecks.checkNotNullWithMessage(text, "getString(R.string.syncing_to_phone_fail_io)");
                }

                // Only the success branch clears failed. Partial failure, processing and plain
                // failure all get the failed icon along with their text.
                activity.mBackupRestoreSub.setCompoundDrawablesWithIntrinsicBounds(errorOptions.failed ? R.drawable.ic_restore_failed : R.drawable.ic_restored, 0, 0, 0);
                activity.mBackupRestoreSub.setVisibility(View.VISIBLE);
                activity.mBackupRestoreSub.setText(text);
                // Posted for each outcome shown on the line, the same as in
                // showRestoreResultToast, so EventBus subscribers learn that the restore ended.
                EventBus.getDefault().post(new EventMessage(1000));
            }

        }

        /**
         * Shows progress in two places: the restore line gets the detail label plus the percent,
         * and the restore dialog's R.id.xn view gets the percent alone. For example, 60 in a
         * left-to-right layout gives "<label> 60%" on the line and "60%" in the dialog. The line
         * is made visible if it was hidden.
         */
        @Override
        public void onRestoreProgress(int progress) {
            BackupMainSettingMDMDActivity activity = activityRef.get();
            if (null != activity && !activity.isDestroyed() && !activity.isFinishing()) {
                if (activity.googleAccount == null) return;
                String percent = NumberFormat.getNumberInstance(Locale.getDefault()).format(progress);
                percent = BaseActivity.isRtl(activity.getResources()) ? "%" + percent : percent + "%";
                StringBuilder sb = new StringBuilder(activity.getString(R.string.data_restoring_detail_sub));
                sb.append(" ");
                String restoring = sb.append(percent).toString();

                if (activity.mBackupRestoreSub.getVisibility() != View.VISIBLE)
                    activity.mBackupRestoreSub.setVisibility(View.VISIBLE);
                activity.mBackupRestoreSub.setText(restoring);

                AppCompatDialog rd = activity.getRestoreDialog();
                TextView tv = (TextView) (rd != null ? rd.findViewById(R.id.xn) : null);
                if (tv != null) {
                    tv.setText(percent);
                }
            }

        }

        public BackupSyncCallback(BackupMainSettingMDMDActivity activity, int mode) {
            activityRef = new WeakReference<>(activity);
            this.mode = mode;
        }

        /**
         * Handles the buttons of the result dialog built in onBackupResult. It reaches the
         * activity through the callback's weak reference, so clicks after the screen has closed
         * are ignored apart from the null-check on the dialog.
         */
        public static final class RestoreErrorDialogListener extends DialogUtils.DialogCallback {
            public final BackupSyncCallback callback;
            public final BackupResponse result;
            public final boolean canRetry;
            public final String errorMessage;

            @Override
            public void onDialogButtonClick(AlertDialog alertDialog, int which) {
                NullChecks.checkNotNullParam(alertDialog, "alertDialog");
                BackupMainSettingMDMDActivity activity = callback.activityRef.get();
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    DialogUtils.dismissSafely(activity, alertDialog);
                    if (which == 0) {
                        if (callback.mode == 0) {
                            // A Drive retry happens only for a failed result that was not handled.
                            // Success, the out-of-space case and the quota case just close the dialog.
                            boolean quotaExceeded = !UiUtils.isNullOrBlank(errorMessage) && errorMessage.contains("storageQuotaExceeded") && errorMessage.contains("403");
                            if (!result.success && !result.isZipCheckFailed() && !quotaExceeded) {
                                activity.startSync(callback.mode);
                            }
                        } else if (!canRetry) {
                            GoogleAuthHelper.signIn(callback.mode, activity);
                        }
                    } else if (1 == which && canRetry) {

                        // Button 1 with canRetry sends the raw error text by email. The subject
                        // appends the device SDK level and model to a fixed prefix.
                        BaseActivity.sendEmailWithSubject(activity, "BackupFail_Feedback (85.1, " + Build.VERSION.SDK_INT + ", " + Build.MODEL + ")", errorMessage);
                    }
                }

            }

            public RestoreErrorDialogListener(BackupSyncCallback callback, BackupResponse result, boolean canRetry, String errorMessage) {
                this.callback = callback;
                this.result = result;
                this.canRetry = canRetry;
                this.errorMessage = errorMessage;
            }
        }
    }

    public AlertDialog getSyncDialog() {
        return syncDialog;
    }

    public SimpleDateFormat getTwentyFourHourFormat() {
        return this.twentyFourHourFormat;
    }

    public AlertDialog getRestoreDialog() {
        return restoreDialog;
    }

    public PopupHelper getPopupMenu() {
        return this.popupMenu;
    }

    public final GoogleSignInAccount getGoogleAccount() {
        return this.googleAccount;
    }

    public ArrayList<String> getReminderOptions() {
        return this.reminderOptions;
    }

    public void setGoogleAccount(GoogleSignInAccount googleAcc) {
        this.googleAccount = googleAcc;
    }

    /**
     * Runs off the UI thread, started by startBackupIfNeeded. It reads the modified time of the
     * file returned by SyncMDHelper.getConfigFile, stores it in AppPrefs together with the checked
     * flag, and posts LastBackupTimeUpdater to the UI thread. A null file, a non-positive time or
     * any exception leaves both prefs unchanged, so a later refresh tries again.
     */
    public static final class LastBackupTimeLoader implements Runnable {
        @Override
        final public void run() {
            try {
                File lastBackupFile = SyncMDHelper.getConfigFile();
                if (lastBackupFile != null) {
                    DateTime dateTime = lastBackupFile.getModifiedTime();
                    NullChecks.checkNotNullWithMessage(dateTime, "lastBackupFile.modifiedTime");
                    // time zone shift is in minutes
                    long modified = dateTime.getValue() + 60000L * (long) dateTime.getTimeZoneShift();
                    if (modified > 0L) {
                        AppPrefs.setLastBackupTime(modified);
                        AppPrefs.setLastBackupChecked(true);
                        activity.runOnUiThread(new LastBackupTimeUpdater(this, modified));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public LastBackupTimeLoader(BackupMainSettingMDMDActivity activity) {
            this.activity = activity;
        }

        public final BackupMainSettingMDMDActivity activity;

        /**
         * UI-thread half of the loader. It shows the fetched time in the chosen format and
         * recomputes whether restore is enabled from the prefs just written. It does nothing if
         * the user signed out before it ran.
         */
        public static final class LastBackupTimeUpdater implements Runnable {
            public final long modifiedMillis;

            public final LastBackupTimeLoader parent;

            @Override
            final public void run() {
                if (this.parent.activity.getGoogleAccount() == null) {
                    return;
                } else {
                    if (0L != this.modifiedMillis && null != this.parent.activity && null != this.parent.activity.mBackupDataSub) {
                        String lastBackupText = this.parent.activity.getString(R.string.last_back_up);
                        if (AppPrefs.is24HourFormat()) {
                            parent.activity.mBackupDataSub.setText(lastBackupText + " " + parent.activity.getTwentyFourHourFormat().format(modifiedMillis));
                        } else {
                            parent.activity.mBackupDataSub.setText(lastBackupText + " " + parent.activity.getTwelveHourFormat().format(modifiedMillis));
                        }
                    }

                    // Same rule as in RestoreStatusRefresher, read from AppPrefs after the loader
                    // has stored the new time.
                    boolean isBackupRestore = (AppPrefs.getLastBackupTime() == 0) && AppPrefs.isLastBackupChecked();
                    if (null != this.parent.activity && null != this.parent.activity.mBackupRestore) {
                        this.parent.activity.mBackupRestore.setEnabled(!isBackupRestore);
                    }
                }
            }

            public LastBackupTimeUpdater(LastBackupTimeLoader parent, long modifiedMillis) {
                this.parent = parent;
                this.modifiedMillis = modifiedMillis;
            }
        }
    }

    public static final class Placeholder {
    }

    /**
     * Backs the reminder list dialog. Item taps only update the shared ReminderSelection, and the
     * choice is saved only when button 0 is pressed; other buttons dismiss without saving.
     */
    public static final class ReminderPickerListener extends DialogUtils.DialogCallback {
        public final BackupMainSettingMDMDActivity activity;
        public final ReminderSelection reminderSelection;

        @Override
        public void onItemSelected(int which) {
            this.reminderSelection.selectedIndex = which;
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            NullChecks.checkNotNullParam(dialog, "dialog");
            DialogUtils.dismissSafely(this.activity, dialog);
            if (which == 0) {
                AppPrefs.setBackupReminderIndex(this.reminderSelection.selectedIndex);
                // The saved index is read back and checked against the list size before the label
                // changes. An index outside 0..size-1 is still saved but leaves the label as it
                // was.
                int savedIndex = AppPrefs.getBackupReminderIndex();
                if (savedIndex >= 0) {
                    ArrayList<String> options = this.activity.getReminderOptions();
                    NullChecks.checkNotNull(options);
                    if (savedIndex < options.size()) {
                        if (this.activity.tvBackupReminderSub != null) {
                            this.activity.tvBackupReminderSub.setText(options.get(savedIndex));
                        }
                    }
                }
            }

        }

        public ReminderPickerListener(BackupMainSettingMDMDActivity activity, ReminderSelection reminderSelection) {
            this.activity = activity;
            this.reminderSelection = reminderSelection;
        }
    }

    /**
     * Sets the title and back navigation, then shows the saved reminder label. It must run after
     * onCreate fills reminderOptions; with an empty list the label is skipped. For example, a
     * saved index of 2 shows "4 <day>".
     */
    public void setupToolbar() {
        ActionBar supportActionBar = this.getSupportActionBar();
        supportActionBar.setTitle(R.string.cd);
        supportActionBar.setDisplayShowHomeEnabled(true);
        mToolbar.setNavigationOnClickListener(new BackupMainSettingMDMDActivity.NavigationBackClickListener(this));
        int savedIndex = AppPrefs.getBackupReminderIndex();
        if (savedIndex >= 0) {
            ArrayList<String> options = this.reminderOptions;
            NullChecks.checkNotNull(options);
            if (savedIndex < options.size() && this.tvBackupReminderSub != null) {
                this.tvBackupReminderSub.setText(reminderOptions != null ? reminderOptions.get(savedIndex) : null);
            }
        }
    }

    /**
     * Builds one ChoiceItem per label and pre-checks the saved one. The saved index must be within
     * 0..size-1, because items.get throws otherwise. The selection starts at the saved index, so
     * confirming without a tap saves the same value again.
     */
    public void showReminderPicker() {
        ReminderSelection reminderSelection = new ReminderSelection();
        reminderSelection.selectedIndex = AppPrefs.getBackupReminderIndex();
        ArrayList<ChoiceItem> items = new ArrayList<>();
        for (String s : reminderOptions) {
            ChoiceItem item = new ChoiceItem(s);
            items.add(item);
        }

        ChoiceItem select = items.get(reminderSelection.selectedIndex);
        NullChecks.checkNotNullWithMessage(select, "singleChoiceEntries[selectIndex]");
        select.setChecked(true);
        DialogUtils.showListDialog(this, items, getString(R.string.nz), "", getString(R.string.iw), new BackupMainSettingMDMDActivity.ReminderPickerListener(this, reminderSelection));
    }

    /**
     * Each activity result, including a sign-in started through GoogleAuthHelper.signIn, is handed
     * to GoogleAuthHelper together with the success and failure listeners.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleAuthHelper.handleSignInResult(requestCode, data, new BackupMainSettingMDMDActivity.SignInSuccessListener<>(this), new BackupMainSettingMDMDActivity.SignInFailureListener(this));
    }

    /**
     * On sign-in, clears the previous session, caches the new account, enables the controls and
     * shows the email. It then posts a last-backup lookup and shows a toast. The account is set
     * first because startBackupIfNeeded does nothing while googleAccount is null.
     */
    public static final class SignInSuccessListener<TResult> implements OnSuccessListener<GoogleSignInAccount> {
        public final BackupMainSettingMDMDActivity activity;

        @Override
        final public void onSuccess(GoogleSignInAccount acc) {
            GoogleSignOutHelper.clearSession();
            this.activity.setGoogleAccount(acc);
            this.activity.updateLoginState(true);
            GoogleSignInAccount account = activity.getGoogleAccount();
            NullChecks.checkNotNull(account);
            activity.mBackupTitleSub.setText(account.getEmail());
            activity.runOnUiThread(new BackupMainSettingMDMDActivity.SignInSuccessListener.SignInUiUpdater(this));
            ViewUtils.showToastSafe(activity, R.string.ke);
        }

        public SignInSuccessListener(BackupMainSettingMDMDActivity activity) {
            this.activity = activity;
        }

        public static final class SignInUiUpdater implements Runnable {
            public final BackupMainSettingMDMDActivity.SignInSuccessListener listener;

            @Override
            final public void run() {
                listener.activity.startBackupIfNeeded();
            }

            public SignInUiUpdater(BackupMainSettingMDMDActivity.SignInSuccessListener listener) {
                this.listener = listener;
            }
        }

    }

    /**
     * A failed sign-in only shows a toast, and the screen stays in its signed-out state.
     */
    public static final class SignInFailureListener implements OnFailureListener {
        public final BackupMainSettingMDMDActivity activity;

        @Override
        final public void onFailure(Exception it) {
            NullChecks.checkNotNullParam(it, "it");
            ViewUtils.showToastSafe(activity, R.string.kd);
        }

        public SignInFailureListener(BackupMainSettingMDMDActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Order matters here. The layout is set before ButterKnife binds the views, mToolbar is bound
     * before setSupportActionBar uses it, and reminderOptions is filled before setupToolbar reads
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.backup_main_setting_activity);
        setUnbinder(ButterKnife.bind(this));
        this.setSupportActionBar(mToolbar);
        ActionBar toolViewActionBarInstance = getSupportActionBar();
        toolViewActionBarInstance.setDisplayHomeAsUpEnabled(true);
        ImmersionBar strateoinBarInst = ImmersionBar.with(this);
        strateoinBarInst.statusBarDarkFont(isNightMode());
        strateoinBarInst.navigationBarDarkIcon(isNightMode(), 0.2F);
        strateoinBarInst.titleBar(mToolbar);
        strateoinBarInst.init();
        // Seven labels in total. Indexes 0 and 6 are fixed strings, and indexes 1 to 5 are the
        // numbers 3 to 7 followed by the day label; for example, index 3 is "5 <day>".
        this.reminderOptions.add(getString(R.string.c_));
        String day = this.getString(R.string.wnum_ca);
        reminderOptions.add("3 " + day);
        reminderOptions.add("4 " + day);
        reminderOptions.add("5 " + day);
        reminderOptions.add("6 " + day);
        reminderOptions.add("7 " + day);
        reminderOptions.add(getString(R.string.cb));
        this.setupToolbar();
        // The signed-in state decides both the enabled controls and the subtitle. When signed out,
        // the session is also cleared and the subtitle shows the sign-in prompt instead of an
        // email.
        this.googleAccount = GoogleAuthHelper.getSignedInAccount(this);
        if (this.googleAccount != null) {
            this.updateLoginState(true);
            mBackupTitleSub.setText(this.googleAccount.getEmail());
        } else {
            this.updateLoginState(false);
            GoogleSignOutHelper.clearSession();
            mBackupTitleSub.setText(UiUtils.getStringOrEmpty(this, R.string.rl));
        }

        this.updateLastBackupLabel();

        // An auto_backup extra acts as a tap. When signed in, the data menu starts a Drive backup;
        // when signed out, the login button starts sign-in.
        boolean isAutoBackup = this.getIntent().getBooleanExtra("auto_backup", false);
        if (isAutoBackup) {
            View menu = this.googleAccount != null ? mBackupDataMenu : mBackupLoginMenu;
            menu.performClick();
        }

        // The switch shows as on only when both prefs are true. The listener is attached after
        // setChecked, so this initial value is not handled as a user change.
        boolean isAuto = AppPrefs.isAlwaysEnabled() && AppPrefs.isAutoBackupEnabled();
        this.mBackupAutoSwitch.setChecked(isAuto);
        this.mBackupAutoSwitch.setOnCheckedChangeListener(new BackupMainSettingMDMDActivity.AutoBackupCheckedListener(this));
        // Passing false skips the theme comparison, so this call only applies the colors.
        this.onLockStateChanged(false);

        // The restore line starts hidden with the restoring icon. If a sync is already running,
        // backupCallback is attached to it and the line shows the last reported percent with the
        // detail label.
        mBackupRestoreSub.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_restoring, 0, 0, 0);
        mBackupRestoreSub.setVisibility(View.GONE);
        tvMess.setVisibility(View.GONE);

        if (SyncMDHelper.isSyncing()) {
            SyncMDHelper.getInstance().setProgressCallback(backupCallback);
            String percent = NumberFormat.getNumberInstance(Locale.getDefault()).format(SyncMDHelper.getInstance().getProgressCallback().getLastProgress());
            percent = BaseActivity.isRtl(getResources()) ? "%" + percent : percent + "%";
            StringBuilder sb = new StringBuilder(getString(R.string.data_restoring_detail_sub));
            sb.append(" ");
            String restoring = sb.append(percent).toString();

            mBackupRestoreSub.setVisibility(View.VISIBLE);
            mBackupRestoreSub.setText(restoring);
            tvMess.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler for the account popup. Only the R.id.a0o item acts: it closes the popup and
     * calls GoogleAuthHelper.signOut with requestCode as the mode and a LogoutConfirmListener.
     */
    public static final class PopupMenuClickListener implements View.OnClickListener {
        public final BackupMainSettingMDMDActivity activity;

        /**
         * Dialog callback given to GoogleAuthHelper.signOut. Only button 0 changes state: it
         * disables the controls, clears the session and the cached account, restores the sign-in
         * prompt, and blanks the restore line's text and icon.
         */
        public static final class LogoutConfirmListener extends DialogUtils.DialogCallback {
            public final BackupMainSettingMDMDActivity.PopupMenuClickListener parent;

            @Override
            public void onDialogButtonClick(AlertDialog dialog, int which) {
                if (which == 0) {
                    this.parent.activity.updateLoginState(false);
                    GoogleSignOutHelper.clearSession();
                    this.parent.activity.setGoogleAccount(null);
                    TextView titleSub = this.parent.activity.mBackupTitleSub;
                    NullChecks.checkNotNull(titleSub);
                    titleSub.setText(UiUtils.getStringOrEmpty(this.parent.activity, R.string.rl));
                    this.parent.activity.mBackupRestoreSub.setText("");
                    this.parent.activity.mBackupRestoreSub.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

            }

            public LogoutConfirmListener(BackupMainSettingMDMDActivity.PopupMenuClickListener parent) {
                this.parent = parent;
            }
        }

        int requestCode;

        @Override
        final public void onClick(View it) {
            NullChecks.checkNotNullWithMessage(it, "it");
            if (it.getId() == R.id.a0o) {
                this.activity.getPopupMenu().dismissPopup();
                GoogleAuthHelper.signOut(requestCode, this.activity, new LogoutConfirmListener(this));
            }
        }

        public PopupMenuClickListener(BackupMainSettingMDMDActivity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }
    }

    /**
     * When AppPrefs.isAlwaysEnabled is false, any change opens the premium screen and forces the
     * switch off. While signed out, the switch is forced off as well. Only in the remaining case
     * is the new value written to AppPrefs.
     */
    public static final class AutoBackupCheckedListener implements CompoundButton.OnCheckedChangeListener {
        public final BackupMainSettingMDMDActivity activity;

        @Override
        final public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!AppPrefs.isAlwaysEnabled()) {
                BaseActivity.openPremiumScreen(this.activity, "autobackup", -1);
                if (this.activity.mBackupAutoSwitch != null) {
                    this.activity.mBackupAutoSwitch.setChecked(false);
                }
            } else if (activity.getGoogleAccount() != null) {
                AppPrefs.setAutoBackupEnabled(isChecked);
            } else {
                if (this.activity.mBackupAutoSwitch != null) {
                    this.activity.mBackupAutoSwitch.setChecked(false);
                }
            }
        }

        public AutoBackupCheckedListener(BackupMainSettingMDMDActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Enables or disables the backup controls together, dims the switch to half alpha when
     * disabled, changes the login button text, and shows logout only when signed in. When signed
     * out, the data line returns to its description; when signed in, it is left for the
     * last-backup refresh to fill.
     */
    public void updateLoginState(boolean isLogged) {
        this.mBackupData.setEnabled(isLogged);
        this.mBackupTitleSub.setEnabled(isLogged);
        this.mBackupReminder.setEnabled(isLogged);
        this.tvBackupReminderSub.setEnabled(isLogged);
        this.mBackupAuto.setEnabled(isLogged);
        this.mBackupAutoSub.setEnabled(isLogged);
        this.mBackupRestore.setEnabled(isLogged);
        this.mBackupAutoSwitch.setEnabled(isLogged);
        this.mBackupAutoSwitch.setAlpha(isLogged ? 1.0F : 0.5F);
        this.mBackupLoginMenu.setText(isLogged ? R.string.c3 : R.string.rl);
        this.btnLogout.setVisibility(isLogged ? View.VISIBLE : View.GONE);
        if (!isLogged) this.mBackupDataSub.setText(R.string.syncing_data_google_des);
    }

    public static final class NavigationBackClickListener implements View.OnClickListener {
        public final BackupMainSettingMDMDActivity activity;

        @Override
        final public void onClick(View v) {
            activity.onBackPressed();
        }


        public NavigationBackClickListener(BackupMainSettingMDMDActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Routes the bound clicks, and every action here uses mode 0. The login button, the account
     * menu and logout refuse with a message while SyncMDHelper.isSyncing() is true. The data menu
     * goes straight to startSync, which handles a busy job itself.
     */
    @OnClick({R.id.a7_, R.id.a7a, R.id.a7c, R.id.a7b, R.id.ap, R.id.btnLogout})
    public void onMenuClick(View view) {
        NullChecks.checkNotNullParam(view, "view");
        int code = 0;
        switch (view.getId()) {
            case R.id.a7_:
                startSync(code);
                break;
            case R.id.a7a:
                if (googleAccount == null) {
                    GoogleAuthHelper.signIn(code, this);
                } else {
                    if (SyncMDHelper.isSyncing()) {
                        ViewUtils.showToastSafe(this, R.string.data_restoring_msg);
                    } else {
                        startSync(code);
                    }
                }
                break;
            case R.id.a7b:
                if (googleAccount != null) {
                    showReminderPicker();
                }
                break;
            case R.id.a7c:
                startRestore(code);
                break;
            case R.id.ap:
                if (SyncMDHelper.isSyncing()) {
                    ViewUtils.showToastSafe(this, R.string.data_restoring_msg);
                } else {
                    // The popup has one item, R.id.a0o, which is enabled only when an account is
                    // cached.
                    int[] menuItemIds = new int[]{R.id.a0o};
                    boolean[] enabled = googleAccount != null ? new boolean[]{true} : new boolean[]{false};
                    int selectedItemId = R.id.a0o;
                    popupMenu.showBeside(this, R.layout.backup_main_setting_popup, this.mAccountMore, new BackupMainSettingMDMDActivity.PopupMenuClickListener(this, code), menuItemIds, enabled, selectedItemId);
                }
                break;
            case R.id.btnLogout:
                if (SyncMDHelper.isSyncing()) {
                    ViewUtils.showToastSafe(this, R.string.data_restoring_msg);
                } else {
                    this.getPopupMenu().dismissPopup();
                    GoogleAuthHelper.signOut(code, this, new BackupMainSettingMDMDActivity.PopupMenuClickListener.LogoutConfirmListener(new BackupMainSettingMDMDActivity.PopupMenuClickListener(this, code)));
                }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
