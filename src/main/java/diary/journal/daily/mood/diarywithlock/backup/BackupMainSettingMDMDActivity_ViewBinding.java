/*
 * Binds views from a backup-settings layout into fields of `BackupMainSettingMDMDActivity` and
 * sends clicks on six of them to `target.onMenuClick`. The constructor looks each view up by id in
 * `source`, and ButterKnife's `Utils` throws if a required view is missing or has the wrong type.
 * References to the clickable views are kept here so `unbind` can detach their listeners. `unbind`
 * nulls the activity's fields and clears those listeners; calling it a second time throws
 * `IllegalStateException`.
 */
package diary.journal.daily.mood.diarywithlock.backup;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public final class BackupMainSettingMDMDActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by `unbind`, so a null value also marks the bindings as already cleared.
     */
    private BackupMainSettingMDMDActivity target;

    /**
     * The clickable views are stored separately from the activity's fields because `unbind` nulls
     * those fields before it removes the listeners.
     */
    private View accountMoreView;

    private View backupDataMenuView;

    private View backupLoginMenuView;

    private View backupReminderMenuView;

    private View backupRestoreMenuView;

    private View logoutView;

    /**
     * The description strings name the field and the method, so a lookup or cast failure reports
     * which binding broke.
     */
    public BackupMainSettingMDMDActivity_ViewBinding(final BackupMainSettingMDMDActivity target, View source) {
        this.target = target;

        View view;
        // The view is looked up once and used both for the field assignment and for its click
        // listener.
        view = Utils.findRequiredView(source, R.id.ap, "field 'mAccountMore' and method 'onMenuClick'");
        target.mAccountMore = Utils.castView(view, R.id.ap, "field 'mAccountMore'", ImageView.class);
        accountMoreView = view;
        // ButterKnife's debouncing listener filters clicks that come in rapid succession before
        // `doClick` forwards the click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six click bindings call the same handler, so `onMenuClick` must tell rows
                // apart by the clicked view `v`.
                target.onMenuClick(v);
            }
        });
        // Views without a handler use `findRequiredViewAsType`, which looks up and casts in one
        // call.
        target.mBackupAuto = Utils.findRequiredViewAsType(source, R.id.a5z, "field 'mBackupAuto'", TextView.class);
        // The auto-backup row is bound only as a plain View with no listener, so its clicks do not
        // reach `onMenuClick` through this binding.
        target.mBackupAutoMenu = Utils.findRequiredView(source, R.id.a79, "field 'mBackupAutoMenu'");
        target.mBackupAutoSub = Utils.findRequiredViewAsType(source, R.id.a5y, "field 'mBackupAutoSub'", TextView.class);
        target.mBackupAutoSwitch = Utils.findRequiredViewAsType(source, R.id.dl, "field 'mBackupAutoSwitch'", Switch.class);
        target.mBackupData = Utils.findRequiredViewAsType(source, R.id.a60, "field 'mBackupData'", TextView.class);
        view = Utils.findRequiredView(source, R.id.a7_, "field 'mBackupDataMenu' and method 'onMenuClick'");
        target.mBackupDataMenu = view;
        backupDataMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMenuClick(v);
            }
        });
        target.mBackupDataSub = Utils.findRequiredViewAsType(source, R.id.a61, "field 'mBackupDataSub'", TextView.class);
        view = Utils.findRequiredView(source, R.id.a7a, "field 'mBackupLoginMenu' and method 'onMenuClick'");
        // The login row is cast to `AppCompatButton`, but `backupLoginMenuView` keeps the uncast
        // reference used for clearing its listener.
        target.mBackupLoginMenu = Utils.castView(view, R.id.a7a, "field 'mBackupLoginMenu'", AppCompatButton.class);
        backupLoginMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMenuClick(v);
            }
        });
        target.mBackupReminder = Utils.findRequiredViewAsType(source, R.id.a63, "field 'mBackupReminder'", TextView.class);
        view = Utils.findRequiredView(source, R.id.a7b, "field 'mBackupReminderMenu' and method 'onMenuClick'");
        target.mBackupReminderMenu = view;
        backupReminderMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMenuClick(v);
            }
        });
        target.tvBackupReminderSub = Utils.findRequiredViewAsType(source, R.id.a62, "field 'tvBackupReminderSub'", TextView.class);
        target.mBackupRestore = Utils.findRequiredViewAsType(source, R.id.a64, "field 'mBackupRestore'", TextView.class);
        target.mBackupRestoreSub = Utils.findRequiredViewAsType(source, R.id.restore_sub, "field 'mBackupRestoreSub'", TextView.class);
        target.tvMess = Utils.findRequiredViewAsType(source, R.id.tvMess, "field 'tvMess'", TextView.class);
        view = Utils.findRequiredView(source, R.id.a7c, "field 'mBackupRestoreMenu' and method 'onMenuClick'");
        target.mBackupRestoreMenu = view;
        backupRestoreMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMenuClick(v);
            }
        });
        target.mBackupTitle = Utils.findRequiredViewAsType(source, R.id.a65, "field 'mBackupTitle'", TextView.class);
        target.mBackupTitleSub = Utils.findRequiredViewAsType(source, R.id.a66, "field 'mBackupTitleSub'", TextView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.a5_, "field 'mToolbar'", Toolbar.class);
        target.imgCustom = Utils.findRequiredViewAsType(source, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
        target.imgGoogle = Utils.findRequiredViewAsType(source, R.id.rg, "field 'imgGoogle'", ImageView.class);
        target.mainView = Utils.findRequiredView(source, R.id.mainView, "field 'mainView'");
        // The logout view is bound as a plain View and, like the menu rows, forwards its clicks to
        // `onMenuClick`.
        view = Utils.findRequiredView(source, R.id.btnLogout, "field 'btnLogout' and method 'onMenuClick'");
        target.btnLogout = view;
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMenuClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field cleared first, so a repeated call hits the
        // null check and throws instead of nulling twice.
        BackupMainSettingMDMDActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these fields releases the activity's references to the layout's views.
        target.mAccountMore = null;
        target.mBackupAuto = null;
        target.mBackupAutoMenu = null;
        target.mBackupAutoSub = null;
        target.mBackupAutoSwitch = null;
        target.mBackupData = null;
        target.mBackupDataMenu = null;
        target.mBackupDataSub = null;
        target.mBackupLoginMenu = null;
        target.mBackupReminder = null;
        target.mBackupReminderMenu = null;
        target.tvBackupReminderSub = null;
        target.mBackupRestore = null;
        target.mBackupRestoreSub = null;
        target.tvMess = null;
        target.mBackupRestoreMenu = null;
        target.mBackupTitle = null;
        target.mBackupTitleSub = null;
        target.mToolbar = null;
        target.imgCustom = null;
        target.imgGoogle = null;
        target.mainView = null;
        target.btnLogout = null;

        // The stored view references are used here because the activity's own fields are already
        // null at this point.
        accountMoreView.setOnClickListener(null);
        accountMoreView = null;
        backupDataMenuView.setOnClickListener(null);
        backupDataMenuView = null;
        backupLoginMenuView.setOnClickListener(null);
        backupLoginMenuView = null;
        backupReminderMenuView.setOnClickListener(null);
        backupReminderMenuView = null;
        backupRestoreMenuView.setOnClickListener(null);
        backupRestoreMenuView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
    }
}
