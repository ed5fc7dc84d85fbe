/*
 * Shows the saved reminder alarms in a list fed by the repository's LiveData, and lets the user
 * add, edit, toggle and delete them. The add button, or a tap on a row, opens a time picker.
 * Picking a time opens a weekday dialog, and Done there saves, schedules the alarm and then checks
 * the notification and exact-alarm permissions. Row toggles and deletes come back through the
 * OnAlarmItemListener methods that this activity implements. One dayChoices array and the
 * inherited accentColor are shared by every dialog and list row. onCreate must bind the views and
 * set the repository before the lock-state and list setup run.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.CompoundButtonCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gyf.immersionbar.ImmersionBar;

import alarms.AlarmTimeFormatter;
import alarms.OnAlarmItemListener;
import alarms.TimePickerUtils;
import editor.style.BaseActivity;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.data.AlarmRepository;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.model.Alarm;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import permission.PermissionCallback;
import permission.PermissionHelper;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.UiUtils;
import app.util.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReminderMDActivity extends BaseActivity implements OnAlarmItemListener {

    /**
     * Only this runtime permission is checked. hasNotificationPermission treats it as granted
     * below API 33.
     */
    public final static String[] NOTIFICATION_PERMISSIONS = {Manifest.permission.POST_NOTIFICATIONS};
    /**
     * dayIndex is fixed by setupAlarmList, with Monday as 0 up to Sunday as 6, whatever order the
     * rows are shown in. selected is reset each time the day dialog opens.
     */
    public class DayChoice {
        public String label;
        public int dayIndex;
        public boolean selected;

        public DayChoice(String label, int dayIndex) {
            this.label = label;
            this.dayIndex = dayIndex;
        }
    }
    @BindView(R.id.z8)
    public RecyclerView mRVReminder;

    @BindView(R.id.btnAddAlarm)
    public FloatingActionButton btnAddAlarm;

    @BindView(R.id.imgCustom)
    public ImageView imgCustom;

    @BindView(R.id.mainView)
    View mainView;
    @BindView(R.id.a5_)
    public Toolbar mToolbar;
    private AlarmRepository alarmRepository;
    private AlarmRecyclerViewAdapter alarmAdapter;
    /**
     * Built once in setupAlarmList and mutated in place by each day dialog. The same array is then
     * passed to saveAlarm.
     */
    DayChoice[] dayChoices;
    private ActivityResultLauncher<String> exactAlarmLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    // When the runtime grant succeeds but exact alarms are still not allowed, this
                    // opens the system screen for the exact-alarm setting.
                    if (isGranted) {
                        if (!canScheduleExactAlarms2(ReminderMDActivity.this)) {
                            startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                        }
                    }
                }
            }
    );

    /**
     * There are four outcomes. If notifications are allowed and exact alarms can be scheduled,
     * nothing is shown. If notifications are allowed but exact alarms are not, a dialog points to
     * the exact-alarm setting. If notifications are permanently denied, a dialog points to app
     * settings. Otherwise the runtime request is made, and its follow-up opens the exact-alarm
     * setting if that is still off. Every path returns true.
     */
    private boolean requestAlarmPermissions() {
        DialogUtils.DialogCallback callback = null;
        int msgId = -1;

        if (hasNotificationPermission(this)) {
            if (!canScheduleExactAlarms2(this)) {
                callback = new ExactAlarmDialogListener();
                msgId = R.string.ask_exact_alarm_permission;
            } else {
                return true;
            }
        } else if (isPermissionPermanentlyDenied(this, NOTIFICATION_PERMISSIONS)){
            callback = new NotificationDialogListener();
            msgId = R.string.ask_notifi_permission;
        } else {
            // In this branch no dialog is needed, so the method returns before the shared dialog
            // call below.
            requestNotificationPermission(this,
                    new FallbackRunnableCallback(new Runnable() {
                        @Override
                        public void run() {
                            if (!canScheduleExactAlarms2(ReminderMDActivity.this)) {
                                startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                            }
                        }
                    })
            );
            return true;
        }

        // This line is reached only from the two dialog branches, so msgId and callback are always
        // set here.
        DialogUtils.showTitleMessageDialog(this, msgId, R.string.i3, R.string.if_, callback);
        return true;
    }

    /**
     * A null alarm means a new reminder, and the picker starts at the current hour and minute.
     * Otherwise it starts at the alarm's stored time.
     */
    private void showTimePicker(final Alarm alarm) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        final int hour = alarm != null ? alarm.getHour() : cal.get(Calendar.HOUR_OF_DAY);
        final int mins = alarm != null ? alarm.getMinute() : cal.get(Calendar.MINUTE);

        try {
            final TimePickerDialog tpd;
                tpd = new TimePickerDialog(this, UiUtils.getTimePickerTheme(getResources(),accentColor), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The picker view is passed on instead of hour and minute, because
                        // saveAlarm reads the chosen time back from it through TimePickerUtils.
                        showDayChoiceDialog(alarm, view);
                    }
                }, hour, mins, AppPrefs.is24HourFormat());
            // The dialog is shown before its views and buttons are looked up, because an
            // AlertDialog builds its content on show and getButton returns null before that.
            tpd.show();

            int headerColor = UiUtils.getPrimaryColorOrDefault(getResources(),accentColor);
            Resources systemRes = Resources.getSystem();
            // These are framework-internal view ids looked up by name. getIdentifier gives 0 when
            // the name is absent, and findViewById then returns null, so each view is
            // null-checked.
            int headerId = systemRes.getIdentifier("time_header", "id", "android");
            View header = tpd.findViewById(headerId);
            if (header != null) {
                // A headerColor of 0 means no primary color was resolved, so the header falls back
                // to a theme attribute color.
                if(headerColor != 0){
                    header.setBackgroundColor(headerColor);
                }else {
                    header.setBackgroundColor(UiUtils.getColorAttr(this, R.attr.gn));
                }
            }
            int inputHeaderId = systemRes.getIdentifier("input_header", "id", "android");
            View inputHeader = tpd.findViewById(inputHeaderId);
            if (inputHeader != null) {
                if (headerColor != 0) {
                    inputHeader.setBackgroundColor(headerColor);
                } else {
                    inputHeader.setBackgroundColor(UiUtils.getColorAttr(this, R.attr.gn));
                }
            }

            int labelErrorId = systemRes.getIdentifier("label_error", "id", "android");
            View labelError = tpd.findViewById(labelErrorId);
            if (labelError != null) {
                // The error label is recolored only when a primary color exists. There is no theme
                // fallback here.
                if (headerColor != 0) {
                    ((TextView) labelError).setTextColor(headerColor);
                }
            }

            // Both buttons get the same color: black on the light theme (computeNightMode() is
            // true for it), white on the dark.
            boolean isUseDarkMode = computeNightMode();
            Button btnPositive = tpd.getButton(TimePickerDialog.BUTTON_POSITIVE); // OK
            btnPositive.setTextColor(getResources().getColor(isUseDarkMode ? R.color.black : R.color.white));

            Button btnNegative = tpd.getButton(TimePickerDialog.BUTTON_NEGATIVE); // Cancel
            btnNegative.setTextColor(getResources().getColor(!isUseDarkMode ? R.color.white : R.color.black));
        } catch (Exception e) {
        }
    }

    /**
     * Below API 33, posting notifications needs no runtime grant, so the check short-circuits to
     * true.
     */
    public static boolean hasNotificationPermission(Activity act) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PermissionHelper.getInstance().hasPermissions(act, NOTIFICATION_PERMISSIONS) : true;
    }

    public static void requestNotificationPermission(Activity act, PermissionCallback callback) {
        PermissionHelper.getInstance().requestPermissions(act, NOTIFICATION_PERMISSIONS, callback);
    }

    /**
     * The rebuilt alarm keeps the old id (null for a new one), title, recurring and vibrate flags,
     * with true as the default for both flags. It takes the picked time and the selected days, and
     * is always marked started.
     */
    private void saveAlarm(final Alarm alarm, final TimePicker tp, final DayChoice[] selectedDays) {
        String title = alarm != null ? alarm.getTitle() : getString(R.string.alarm_title);
        Long alarmId = alarm != null ? alarm.getId() : null;
        Alarm newAlarm = new Alarm(alarmId, TimePickerUtils.getHour(tp),
                TimePickerUtils.getMinute(tp),
                title,
                true,
                alarm != null ? alarm.isRecurring() : true,
                selectedDays,
                title,
                alarm != null ? alarm.isVibrate() : true);
        // For an edit, the stored row is updated, any running schedule of the old alarm object is
        // cancelled, and the new object is scheduled.
        if (alarm != null) {
            alarmRepository.updateAlarmAsync(newAlarm);
            if (alarm.isStarted()) {
                alarm.cancelAlarm(this, false);
            }
            newAlarm.schedule(this, true);
        } else {
            // A new alarm has no id until the insert finishes, so scheduling is left to
            // SaveAlarmCallback.
            alarmRepository.insertAlarmAsync(newAlarm, new SaveAlarmCallback(this, newAlarm));
        }

        // The permission check runs after every save, whether the alarm is new or edited.
        requestAlarmPermissions();
    }

    private void showDayChoiceDialog(final Alarm alarm, final TimePicker tp) {
        // The shared flags are reset from the edited alarm, or all cleared for a new one, so
        // choices from an earlier dialog do not carry over.
        for (int i = 0; i < dayChoices.length; i++) {
            dayChoices[i].selected = alarm != null ? alarm.isDaySelected(dayChoices[i].dayIndex) : false;
        }
        View root = LayoutInflater.from(this).inflate(R.layout.days_choices, null);
        View viewFilterEffect = root.findViewById(R.id.xt);
        if (viewFilterEffect != null) {
            setFilterOverlay(viewFilterEffect, AppPrefs.isProtectEyesEnabled());
        }
        TextView txtDone = root.findViewById(R.id.done);
        txtDone.setTextColor(accentColor);
        RecyclerView rv = root.findViewById(R.id.rv_days_choice);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(root);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new DayChoiceAdapter(dayChoices));
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int spacing = 10;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            }
        });
        // builder.show() returns the created dialog, so the Done listener is attached afterwards
        // and can dismiss it. Only Done saves.
        final AlertDialog alertDialog = builder.show();
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlarm(alarm, tp, dayChoices);
                alertDialog.dismiss();
            }
        });
        Window window = alertDialog.getWindow();
        if (window != null) {
            // The window background is replaced and the width widened to the app screen width. A
            // failure while resizing is ignored and the default width stays.
            window.setBackgroundDrawableResource(R.color.transfer);
            try {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = ViewUtils.getAppScreenWidth();
                window.setAttributes(layoutParams);
            } catch (Exception e) {
            }
        }

        // Touches outside the dialog no longer dismiss it, so an accidental tap does not drop the
        // picked time.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onAlarmClick(Alarm alarm, View v) {
        showTimePicker(alarm);
    }

    @Override
    public void onDeleteAlarm(Alarm alarm) {
        DialogUtils.showDefaultDialog(this, R.string.ed, new DeleteAlarmDialogListener(alarm));
    }

    @Override
    public void onToggleAlarm(Alarm alarm) {
        // The action follows the alarm's current started state. The same object is then written
        // back after the schedule or cancel call.
        if (alarm.isStarted()) {
            alarm.cancelAlarm(this, true);
        } else {
            alarm.schedule(this, true);
        }
        alarmRepository.updateAlarmAsync(alarm);
    }

    protected void setupAlarmList() {
        alarmAdapter = new AlarmRecyclerViewAdapter(this);
        mRVReminder.setLayoutManager(new LinearLayoutManager(this));
        mRVReminder.setAdapter(alarmAdapter);
        // The observer is tied to the activity lifecycle. Null lists are ignored, so the adapter
        // keeps its last list.
        alarmRepository.getAlarmsLiveData().observe(this, new Observer<List<Alarm>>() {
            @Override
            public void onChanged(List<Alarm> alarmList) {
                if (alarmList != null) {
                    alarmAdapter.setAlarms(alarmList);
                }
            }
        });
        // This triggers a load that reaches the adapter through the observer above.
        alarmRepository.refreshAlarmsAsync();
        dayChoices = new DayChoice[7];
        // "EEEE" gives the full weekday name in the default locale. Setting DAY_OF_WEEK moves the
        // calendar to that weekday of the current week, so each format call yields one name.
        DateFormat df = new SimpleDateFormat("EEEE", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String mon = df.format(new Date(cal.getTimeInMillis()));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        String tues = df.format(new Date(cal.getTimeInMillis()));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        String wed = df.format(new Date(cal.getTimeInMillis()));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        String thurs = df.format(new Date(cal.getTimeInMillis()));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        String fri = df.format(new Date(cal.getTimeInMillis()));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        String sat = df.format(new Date(cal.getTimeInMillis()));
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String sun = df.format(new Date(cal.getTimeInMillis()));
        int weekStart = AppPrefs.getWeekStartOrDefault();
        // Only the display order changes with the week start. With weekStart SATURDAY the rows
        // read Sat, Sun, Mon…Fri, but Saturday still carries index 5. Any value other than MONDAY
        // or SATURDAY gives Sunday first.
        if (Calendar.MONDAY == weekStart) {
            dayChoices[0] = new DayChoice(mon, 0);
            dayChoices[1] = new DayChoice(tues, 1);
            dayChoices[2] = new DayChoice(wed, 2);
            dayChoices[3] = new DayChoice(thurs, 3);
            dayChoices[4] = new DayChoice(fri, 4);
            dayChoices[5] = new DayChoice(sat, 5);
            dayChoices[6] = new DayChoice(sun, 6);
        } else if (Calendar.SATURDAY == weekStart) {
            dayChoices[0] = new DayChoice(sat, 5);
            dayChoices[1] = new DayChoice(sun, 6);
            dayChoices[2] = new DayChoice(mon, 0);
            dayChoices[3] = new DayChoice(tues, 1);
            dayChoices[4] = new DayChoice(wed, 2);
            dayChoices[5] = new DayChoice(thurs, 3);
            dayChoices[6] = new DayChoice(fri, 4);
        } else {
            dayChoices[0] = new DayChoice(sun, 6);
            dayChoices[1] = new DayChoice(mon, 0);
            dayChoices[2] = new DayChoice(tues, 1);
            dayChoices[3] = new DayChoice(wed, 2);
            dayChoices[4] = new DayChoice(thurs, 3);
            dayChoices[5] = new DayChoice(fri, 4);
            dayChoices[6] = new DayChoice(sat, 5);
        }
    }

    /**
     * Both views open the picker with no alarm, so they always create a new reminder.
     */
    @OnClick({R.id.btnAddAlarm, R.id.imgCustom})
    public void onAddClick(View view) {
        showTimePicker(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_detail_activity);
        // Views are bound first because onLockStateChanged below uses btnAddAlarm and mainView.
        setUnbinder(ButterKnife.bind(this));

        setSupportActionBar(mToolbar);
        ImmersionBar.with(this).statusBarDarkFont(isNightMode()).navigationBarDarkIcon(isNightMode(), 0.2f).titleBar(mToolbar).init();
        onLockStateChanged(false);

        getSupportActionBar().setTitle(R.string.reminder);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The repository must be set before setupAlarmList, which observes and refreshes it.
        alarmRepository = AlarmRepository.getInstance();
        setupAlarmList();
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // When locked and the stored theme differs from the app theme, the activity recreates
        // itself and skips the styling below. That styling runs again in the new instance.
        if(isLocked && themeMode != MvpMDApp.themeResId){
            themeMode = MvpMDApp.themeResId;
            recreate();
            return;
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        // An accent color of 0 falls back to a theme attribute color. The dialogs and rows read
        // this value later.
        if (accentColor == 0){
            accentColor = UiUtils.getColorAttr(this, R.attr.gn);
        }
        btnAddAlarm.setBackgroundTintList(ColorStateList.valueOf(accentColor));

        pickColorIndex();
        // colorIndex is applied as a background color, and only when it is nonzero.
        if (colorIndex != 0) {
            mainView.setBackgroundColor(colorIndex);
        }
    }

    /**
     * Confirms a delete. When the dialog's button index is 0, a started alarm is cancelled first
     * and then its row is removed by id. Any other button only dismisses.
     */
    public class DeleteAlarmDialogListener extends DialogUtils.DialogCallback {
        Alarm alarm;

        public DeleteAlarmDialogListener(Alarm alarm) {
            this.alarm = alarm;
        }

        @Override
        public void onDialogButtonClick(androidx.appcompat.app.AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(ReminderMDActivity.this,dialog);
            if (which == 0) {
                if (alarm.isStarted()) {
                    alarm.cancelAlarm(ReminderMDActivity.this, true);
                }
                alarmRepository.deleteAlarm(alarm.getId());
            }
        }

    }

    public class ExactAlarmDialogListener extends DialogUtils.DialogCallback {

        @Override
        public void onDialogButtonClick(androidx.appcompat.app.AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(ReminderMDActivity.this,dialog);
            // Button index 0 opens the exact-alarm settings screen. Other buttons only close the
            // dialog.
            if (which == 0) {
                startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
            }
        }

    }

    public class NotificationDialogListener extends DialogUtils.DialogCallback {

        @Override
        public void onDialogButtonClick(androidx.appcompat.app.AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(ReminderMDActivity.this,dialog);
            // Button index 0 opens the app's settings, passing the same message resource. Other
            // buttons only close the dialog.
            if (which == 0) {
                openAppSettings(ReminderMDActivity.this, R.string.ask_notifi_permission);
            }
        }
    }

    /**
     * Edits the DayChoice array it is given in place, and that same array is what saveAlarm
     * receives on Done.
     */
    private class DayChoiceAdapter extends RecyclerView.Adapter<DayChoiceAdapter.DayViewHolder> implements View.OnClickListener {
        DayChoice[] choices;

        private DayChoiceAdapter(DayChoice[] choices) {
            this.choices = choices;
        }

        @Override
        public int getItemCount() {
            return choices.length;
        }

        public void onBindViewHolder(DayChoiceAdapter.DayViewHolder holder, int position) {
            String day = this.choices[position].label;
            holder.checkBox.setText(day);
            holder.checkBox.setChecked(this.choices[position].selected);
            // The position is stored as a tag on both the checkbox and the row, so onClick can
            // find the entry whichever one was tapped.
            holder.checkBox.setTag(position);
            holder.checkBox.setOnClickListener(this);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public DayChoiceAdapter.DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DayChoiceAdapter.DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day_choice, parent, false));
        }

        /**
         * A click on either the row or its checkbox flips the model entry at the tagged position and
         * redraws its row.
         */
        public void onClick(View v) {
            if (v.getTag() instanceof Integer) {
                int choiceIndex = ((Integer) v.getTag()).intValue();
                choices[choiceIndex].selected = !choices[choiceIndex].selected;
                notifyItemChanged(choiceIndex);
            }
        }

        private class DayViewHolder extends RecyclerView.ViewHolder {
            public final AppCompatCheckBox checkBox;
            private DayViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.cbDay);
                // Unchecked boxes use a theme attribute color and checked boxes use accentColor.
                // The accent is read when the holder is created.
                CompoundButtonCompat.setButtonTintList(checkBox,
                        new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                UiUtils.getColorAttr(itemView.getContext(), R.attr.g1),
                                accentColor
                        }
                ));
                int primaryTextColor = UiUtils.getColorAttr(
                        itemView.getContext(),
                        R.attr.a2j
                );
                // Unchecked rows get a text color derived from the primary text color by
                // UiUtils.withAlpha. Checked rows keep the primary text color.
                int disabledTextColor = UiUtils.withAlpha(primaryTextColor, 100, 0.5f);
                checkBox.setTextColor(new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                disabledTextColor,
                                primaryTextColor
                        }
                ));
            }
        }
    }

    public class AlarmRecyclerViewAdapter extends RecyclerView.Adapter<AlarmRecyclerViewAdapter.AlarmViewHolder> {

        private OnAlarmItemListener listener;

        /**
         * This list is replaced wholesale by setAlarms.
         */
        private List<Alarm> alarms = new ArrayList();

        SimpleDateFormat timeFormat;

        public AlarmRecyclerViewAdapter(OnAlarmItemListener listener) {
            this.listener = listener;
            // The pattern is fixed when the adapter is built, so a later 24-hour setting change
            // shows only after setupAlarmList runs again. In an English locale, "hh:mm a" renders
            // 19:05 as 07:05 PM.
            timeFormat = new SimpleDateFormat(AppPrefs.is24HourFormat() ? "HH:mm" : "hh:mm a", Locale.getDefault());
        }

        @Override
        public int getItemCount() {
            return alarms.size();
        }

        @Override
        public void onBindViewHolder(AlarmViewHolder holder, int position) {

            Alarm alarm = this.alarms.get(position);
            holder.bind(alarm, this.listener);
        }

        @Override
        public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlarmViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false));
        }

        public void setAlarms(List<Alarm> alarms) {
            // The caller's list is kept by reference, and every row is rebound.
            this.alarms = alarms;
            notifyDataSetChanged();
        }

        public class AlarmViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.item_alarm_time)
            TextView alarmTime;

            @BindView(R.id.item_alarm_recurring)
            ImageView alarmRecurring;

            @BindView(R.id.item_alarm_recurringDays)
            TextView alarmRecurringDays;

            @BindView(R.id.item_alarm_title)
            TextView alarmTitle;

            @BindView(R.id.item_alarm_started)
            Switch alarmStarted;

            @BindView(R.id.item_alarm_recurring_delete)
            ImageButton deleteAlarm;

            @BindView(R.id.item_alarm_day)
            TextView alarmDay;

            @BindView(R.id.itemView)
            View itemView;

            /**
             * ButterKnife.bind fills the annotated fields. The itemView field hides
             * ViewHolder.itemView, so this.itemView below is the view bound by id.
             */
            public AlarmViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                if (accentColor != 0) {
                    UiUtils.tintSwitchWithAlpha(alarmStarted, accentColor, 1f);
                } else {
                    int themeAccent = UiUtils.getColorAttr(this.itemView.getContext(), R.attr.gn);
                    UiUtils.tintSwitchWithAlpha(alarmStarted, themeAccent, 1f);
                    // The fallback accent is written back to the activity, so later holders and
                    // dialogs use it too.
                    accentColor = themeAccent;
                }

                boolean isDarkMode = computeNightMode();
                // The row background depends on where accentColor sits in the primary color list.
                // indexOf gives -1 when it is not in that list.
                this.itemView.setBackgroundColor(ColorPickerMDView.getItemBgColor(
                        this.itemView.getContext(),
                        true,
                        isDarkMode,
                        accentColor != 0
                                ? ColorPickerMDView.getPrimaryColors(this.itemView.getContext(), isDarkMode).indexOf(accentColor)
                                : 0
                ));
            }

            public void bind(Alarm alarm, OnAlarmItemListener listener) {
                this.alarmTime.setText(AlarmTimeFormatter.formatTime(AlarmRecyclerViewAdapter.this.timeFormat, alarm.getHour(), alarm.getMinute()));
                // Detach the previously bound item's listener so restoring the state does not toggle that item
                this.alarmStarted.setOnCheckedChangeListener(null);
                this.alarmStarted.setChecked(alarm.isStarted());
                if (alarm.isRecurring()) {
                    this.alarmRecurringDays.setText(R.string.repeat);
                } else {
                    this.alarmRecurringDays.setText(R.string.once_off);
                }
                // An empty title falls back to the literal "My alarm".
                this.alarmTitle.setText(alarm.getTitle().length() != 0 ? alarm.getTitle() : "My alarm");
                if (alarm.isRecurring()) {
                    // Recurring alarms show their days text. One-off alarms show a day text
                    // computed from their hour and minute.
                    this.alarmDay.setText(alarm.getRecurringDaysText());
                } else {
                    this.alarmDay.setText(AlarmTimeFormatter.getAlarmDayText(this.alarmDay.getContext(), alarm.getHour(), alarm.getMinute()));
                }
                this.alarmStarted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only a visible or pressed switch forwards the change. The setChecked
                        // call above already runs with no listener attached.
                        if (buttonView.isShown() || buttonView.isPressed()) {
                            listener.onToggleAlarm(alarm);
                        }
                    }
                });

                this.deleteAlarm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onDeleteAlarm(alarm);
                    }
                });

                // The click is set on the bound itemView field, which may be a child view rather
                // than the whole row.
                this.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onAlarmClick(alarm, v);
                    }
                });
            }
        }
    }
}
