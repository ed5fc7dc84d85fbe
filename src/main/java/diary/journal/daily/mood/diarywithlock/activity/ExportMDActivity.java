/*
 * Lets the user export diary entries from a chosen period as a text file or a PDF, and set a
 * watermark preference. Radio buttons set exportPeriod and the shared startDate and endDate,
 * either from a day count or from two date pickers. isInRange uses those values to filter
 * DiaryManager's recent entries. The text export builds a file name and shows a progress dialog,
 * writes the file on ThreadPools.cachedExecutor, and returns to the UI thread for progress updates
 * and a result dialog that can open the file. The PDF export passes the filtered entries to
 * PrinterMD, and both exports run only through BaseActivity.withStoragePermission.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import editor.style.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.editor.print.PrinterMD;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import app.export.DiaryExporter;
import app.export.SaveResponse;

import app.util.AppPrefs;
import app.util.DateUtils;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ExportMDActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the success dialog so ViewFileDialogCallback can dismiss it before opening the file.
     */
    public AlertDialog resultDialog;
    /**
     * Non-null and showing while a text export runs, which makes onExportTextClick ignore repeat
     * taps.
     */
    public AlertDialog progressDialog;
    /**
     * Kept so a second tap on a date label does not stack another picker while one is showing.
     */
    public DatePickerDialog datePickerDialog;
    // 0 = all entries, 1 = last 7 days, 2 = last 30 days, 3 = custom range
    public int exportPeriod = 1;
    /**
     * Mutated in place by setTime in setRangeLastDays and StartDateListener, while endDate is
     * sometimes replaced with a new object.
     */
    public Date startDate = new Date();
    public Date endDate = new Date();
    /**
     * Shows full dates in the start and end labels, while fileDateFormat gives only month and day
     * for file names.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public SimpleDateFormat fileDateFormat = new SimpleDateFormat("MMdd", Locale.getDefault());
    /**
     * Set while the text export's progress dialog exists and nulled when the result arrives, so
     * late progress posts do nothing.
     */
    public ProgressBar progressBar;

    @BindView(R.id.mainView)
    View mainView;
    @BindView(R.id.ml)
    public Toolbar mExportToolbar;
    @BindView(R.id.mo)
    public SwitchCompat mWatermarkSwitch;
    @BindView(R.id.a32)
    public View mWatermarkSwitchIntercept;
    @BindView(R.id.m3)
    public View mExportText;
    @BindView(R.id.m2)
    public View mExportPDF;
    @BindView(R.id.m8)
    public RadioButton mExportPeriodCustomize;
    @BindView(R.id.mh)
    public TextView mExportStartTime;
    @BindView(R.id.mj)
    public TextView mExportTimeSplit;
    @BindView(R.id.m4)
    public TextView mExportEndTime;
    @BindView(R.id.m6)
    public RadioButton mExportPeriodAll;
    @BindView(R.id.mc)
    public RadioButton mExportPeriodWeek;
    @BindView(R.id.md)
    public TextView mExportPeriodWeekDesc;
    @BindView(R.id.m_)
    public RadioButton mExportPeriodMonth;
    @BindView(R.id.ma)
    public TextView mExportPeriodMonthDesc;
    @BindView(R.id.imgCustom)
    public ImageView imgCustom;

    @Override
    public void onLockStateChanged(final boolean isLocked) {
        // When locked with a stale theme the activity is recreated instead of re-tinted; otherwise
        // colors are applied to the current views.
        if (isLocked && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            this.recreate();
        } else {
            pendingUrl = AppPrefs.getCustomBgAdd();
            this.resolveAccentColor();
            if (accentColor != 0) {
                UiUtils.tintBackground(mExportText, accentColor);
                UiUtils.tintBackground(mExportPDF, accentColor);
                UiUtils.tintSwitchCompat(mWatermarkSwitch, accentColor);
                // The negated state_checked entry matches unchecked buttons, which get the themed
                // attribute color, and checked buttons get the accent color.
                ColorStateList radioButtonColorStateList = new ColorStateList(
                        new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                        new int[]{UiUtils.getColorAttr(this, R.attr.g1), accentColor}
                );
                mExportPeriodAll.setButtonTintList(radioButtonColorStateList);
                mExportPeriodCustomize.setButtonTintList(radioButtonColorStateList);
                mExportPeriodMonth.setButtonTintList(radioButtonColorStateList);
                mExportPeriodWeek.setButtonTintList(radioButtonColorStateList);
            }
            // pickColorIndex runs on every unlocked pass, so a nonzero colorIndex replaces the
            // main background even when no accent color is set.
            this.pickColorIndex();
            if (colorIndex != 0) {
                mainView.setBackgroundColor(colorIndex);
            }
        }
    }

    @Override
    public void onCreate(final Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.export_activity);
        setUnbinder(
            ButterKnife.bind(this)
        );
        this.setSupportActionBar(mExportToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.save_as_file);
        final ImmersionBar with = ImmersionBar.with(this);
        with.statusBarDarkFont(this.isNightMode());
        with.navigationBarDarkIcon(this.isNightMode(), 0.2f);
        with.titleBar(mExportToolbar);
        with.init();
        // Locks the screen to portrait (orientation 1) on every API level except 26 and 27, where
        // the request is skipped.
        if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
            this.setRequestedOrientation(1);
        }
        final String string = this.getResources().getString(R.string.wnum_k6);
        // The week and month labels share one resource suffix and hard-code 7 and 30, which match
        // the day counts onClickView passes to setRangeLastDays.
        mExportPeriodWeekDesc.setText(7 + " " + string);
        mExportPeriodMonthDesc.setText(30 + " " + string);
        // Gives dates that match the default exportPeriod of 1 (last 7 days) before the labels and
        // radio buttons are first drawn.
        this.setLastWeekRange();
        this.updateDateLabels();
        this.updatePeriodViews();
        // The listener is attached after setChecked, so loading the stored value does not write it
        // straight back through onCheckedChanged.
        mWatermarkSwitch.setChecked(AppPrefs.isWatermarkRemoved());
        mWatermarkSwitch.setOnCheckedChangeListener(this);
        // All touches on the overlay view go to WatermarkTouchListener, which decides whether the
        // switch may toggle.
        mWatermarkSwitchIntercept.setOnTouchListener(new WatermarkTouchListener());
        // Passing false takes the re-tint branch, so the first tinting happens here without a
        // recreate.
        this.onLockStateChanged(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // 16908332 is android.R.id.home, the toolbar's up arrow; any other item is consumed with
        // no action.
        if (menuItem.getItemId() != 16908332) {
            return true;
        }
        this.onBackPressed();
        return true;
    }

    @OnClick({R.id.mh, R.id.m4})
    public void onCustomTimeClick(final View v) {
        // Ignores the tap while a picker is still showing, so only one dialog exists at a time.
        if (this.datePickerDialog != null && this.datePickerDialog.isShowing()) {
            return;
        }
        if (v.getId() == R.id.mh) {
            Object baseContext = this;
            // On devices matched by isSamsungLegacyDevice the picker gets a ContextThemeWrapper
            // around R.style.AppTheme in place of the activity itself.
            if (DeviceUtils.isSamsungLegacyDevice()) {
                baseContext = new ContextThemeWrapper(this, R.style.AppTheme);
            }
            this.datePickerDialog = new DatePickerDialog((Context)baseContext, UiUtils.getTimePickerTheme(this.getResources(), this.accentColor), (DatePickerDialog.OnDateSetListener)new StartDateListener(), DateUtils.getYear(this.startDate), DateUtils.getMonth(this.startDate), DateUtils.getDayOfMonth(this.startDate));
            // Capping the start picker at endDate, and the end picker's minimum at startDate
            // below, keeps the chosen start from passing the end.
            this.datePickerDialog.getDatePicker().setMaxDate(this.endDate.getTime());
            this.datePickerDialog.show();
            // Called after show(), so the picker's views exist before the week start and overlay
            // are set.
            datePickerDialog.getDatePicker().setFirstDayOfWeek(AppPrefs.getWeekStartOrDefault());
            BaseActivity.setDialogOverlay(this.datePickerDialog, AppPrefs.isProtectEyesEnabled());
        }
        else if (v.getId() == R.id.m4) {
            Object baseContext2 = this;
            if (DeviceUtils.isSamsungLegacyDevice()) {
                baseContext2 = new ContextThemeWrapper(this, R.style.AppTheme);
            }
            this.datePickerDialog = new DatePickerDialog((Context)baseContext2, UiUtils.getTimePickerTheme(this.getResources(), this.accentColor), (DatePickerDialog.OnDateSetListener)new EndDateListener(), DateUtils.getYear(this.endDate), DateUtils.getMonth(this.endDate), DateUtils.getDayOfMonth(this.endDate));
            this.datePickerDialog.getDatePicker().setMinDate(this.startDate.getTime());
            this.datePickerDialog.show();
            datePickerDialog.getDatePicker().setFirstDayOfWeek(AppPrefs.getWeekStartOrDefault());
            BaseActivity.setDialogOverlay(this.datePickerDialog, AppPrefs.isProtectEyesEnabled());
        }
        // Looks up the framework's header view by resource name; it may be absent in some picker
        // modes, hence the null check before coloring.
        final int identifier = Resources.getSystem().getIdentifier("date_picker_header", "id", "android");
        final View viewById = this.datePickerDialog.getDatePicker().findViewById(identifier);
        final int primaryColorOrDefault = UiUtils.getPrimaryColorOrDefault(this.getResources(), accentColor);
        if (viewById != null) {
            int backgroundColor;
            if ((backgroundColor = primaryColorOrDefault) == 0) {
                backgroundColor = UiUtils.getColorAttr(this, R.attr.gn);
            }
            viewById.setBackgroundColor(backgroundColor);
        }
        final boolean nightMode = this.computeNightMode();
        // Button -1 is the positive and -2 the negative dialog button; both get black text in
        // night mode and white text otherwise.
        this.datePickerDialog.getButton(-1).setTextColor(this.getResources().getColor(nightMode ? R.color.black : R.color.white));
        this.datePickerDialog.getButton(-2).setTextColor(this.getResources().getColor(!nightMode ? R.color.white : R.color.black));
    }

    @OnClick({R.id.m7, R.id.me, R.id.mb, R.id.m9})
    public void onClickView(final View view) {
        // This local holds a day count, not a period code; it stays -1 for All and Custom, so
        // setRangeLastDays returns early and the dates are left as they were.
        int exportPeriod = -1;
        switch (view.getId()) {
            default: {
                exportPeriod = -1;
                break;
            }
            case R.id.m9: {
                this.exportPeriod = 3;
                break;
            }
            case R.id.mb: {
                this.exportPeriod = 2;
                exportPeriod = 30;
                break;
            }
            case R.id.me: {
                this.exportPeriod = 1;
                exportPeriod = 7;
                break;
            }
            case R.id.m7: {
                this.exportPeriod = 0;
                break;
            }
        }
        // Example: tapping the 30-day option sets exportPeriod to 2 and passes 30, which moves
        // startDate back thirty days from the end of today.
        this.setRangeLastDays(exportPeriod);
        this.updatePeriodViews();
    }

    @OnClick({R.id.m2})
    public void onExportPdfClick(final View view) {
        // When isAlwaysEnabled is false, the tap opens the premium screen with the "exportpdf" key
        // and no export runs.
        if (!AppPrefs.isAlwaysEnabled()) {
            BaseActivity.openPremiumScreen(this, "exportpdf", -1);
            return;
        }
        BaseActivity.withStoragePermission(this, new PdfExportTask());
    }

    @OnClick({R.id.m3})
    public void onExportTextClick(final View view) {
        // Blocks a second text export while the progress dialog from the first is still showing.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            return;
        }
        BaseActivity.withStoragePermission(this, new TextExportTask());
    }

    public boolean isInRange(final DiaryEntry diaryEntry) {
        // Period 0 ignores the dates entirely; any other period needs a strictly later time than
        // startDate and a strictly earlier time than endDate, so an entry stamped exactly on a
        // bound is left out.
        return this.exportPeriod == 0 || (diaryEntry.getDiaryTime() > this.startDate.getTime() && diaryEntry.getDiaryTime() < this.endDate.getTime());
    }

    public SaveResponse buildExport(final List<DiaryEntry> list, final String s) {
        // An empty list gives null, which showExportResult turns into the failure toast.
        if (list.size() <= 0) {
            return null;
        }
        final SaveResponse exportEntriesToTxt = DiaryExporter.exportEntriesToTxt(list, s, new ExportProgressListener());
        // Stores the bare file name, which showExportResult appends after the exporter's relative
        // folder in the success message.
        exportEntriesToTxt.setAbsPath(s);
        return exportEntriesToTxt;
    }

    public final void showExportResult(final SaveResponse exportResult) {
        // A result counts as failed when it is null or carries neither a file nor a content URI.
        if (exportResult == null || (exportResult.getFile() == null && exportResult.getUri() == null)) {
            ViewUtils.showToastSafe(this, R.string.export_fail);
            return;
        }
        final CharSequence string = getString(R.string.wnum_hc);
        final StringBuilder sb = new StringBuilder();
        sb.append(string);
        sb.append(DiaryExporter.getExportRelativePath());
        sb.append("/");
        sb.append(exportResult.getAbsPath());
        this.resultDialog = DialogUtils.showTwoLineDialog(this, this.getString(R.string.save_success), sb.toString(), this.getString(R.string.h3), this.getString(R.string.ig), 1.0f, 1.0f, new ViewFileDialogCallback(exportResult));
    }

    public final void openExportedFile(final SaveResponse saveResponse) {
        Intent data = null;
        // A content URI from the exporter is used first; a plain File is turned into a URI through
        // FileProvider under this app's authority string.
        if (saveResponse.getUri() != null) {
            data = new Intent("android.intent.action.VIEW");
            data.setDataAndType(saveResponse.getUri(), "text/*");
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving viewer read the
            // URI.
            data.addFlags(1);
        }
        else if (saveResponse.getFile() != null) {
            final Uri uriForFile = FileProvider.getUriForFile(this, "diary.journal.daily.mood.diarywithlock.provider", saveResponse.getFile());
            data = new Intent("android.intent.action.VIEW");
            data.setDataAndType(uriForFile, "text/*");
            data.addFlags(1);
        }
        if (data != null) {
            try {
                this.startActivity(data);
            }
            catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean watermarkRemoved) {
        // Called both for direct toggles and for the performClick issued by
        // WatermarkTouchListener, persisting the new switch state each time.
        AppPrefs.setWatermarkRemoved(watermarkRemoved);
    }

    public final void setRangeLastDays(final int n) {
        if (n < 0) {
            return;
        }
        // Truncating to whole seconds zeroes the milliseconds, which Calendar.set below leaves
        // untouched, so endDate lands exactly on hh:mm:59.000.
        final Date endDate = new Date(System.currentTimeMillis() / 1000L * 1000L);
        final Calendar instance = Calendar.getInstance();
        instance.setTime(endDate);
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; this resets the time to local
        // midnight of today.
        instance.set(instance.get(1), instance.get(2), instance.get(5), 0, 0, 0);
        // Midnight plus one day minus one second gives 23:59:59 today; then field 6 (DAY_OF_YEAR)
        // minus n makes, for n = 7, a startDate of 23:59:59 seven days earlier, so the strict
        // range in isInRange covers the seven calendar days ending today.
        this.endDate = new Date(instance.getTimeInMillis() + 86400000L - 1000L);
        final Calendar instance2 = Calendar.getInstance();
        instance2.setTime(this.endDate);
        instance2.add(6, -n);
        instance2.getTime();
        this.startDate.setTime(instance2.getTime().getTime());
    }

    public final void setLastWeekRange() {
        this.setRangeLastDays(7);
    }

    public final void updateDateLabels() {
        if (mExportStartTime != null) {
            mExportStartTime.setText((CharSequence)this.dateFormat.format(this.startDate));
        }
        if (mExportEndTime != null) {
            mExportEndTime.setText((CharSequence)this.dateFormat.format(this.endDate));
        }
    }

    public final void updatePeriodViews() {
        // Only mExportPeriodAll is null-checked, and the other bound views are assumed present
        // whenever it is.
        if (mExportPeriodAll != null) {
            mExportPeriodAll.setChecked(this.exportPeriod == 0);
            mExportPeriodWeek.setChecked(this.exportPeriod == 1);
            mExportPeriodMonth.setChecked(this.exportPeriod == 2);
            final boolean checked = this.exportPeriod == 3;
            mExportPeriodCustomize.setChecked(checked);
            // The date labels and the separator between them are enabled only for the custom
            // period, which is also the only period whose dates the user picks.
            mExportStartTime.setEnabled(checked);
            mExportEndTime.setEnabled(checked);
            mExportTimeSplit.setEnabled(checked);
            mExportStartTime.setText((CharSequence)this.dateFormat.format(this.startDate));
            mExportEndTime.setText((CharSequence)this.dateFormat.format(this.endDate));
        }
    }

    public class ViewFileDialogCallback extends DialogUtils.DialogCallback {
        public final SaveResponse exportResult;

        public ViewFileDialogCallback(final SaveResponse exportResult) {
            this.exportResult = exportResult;
        }

        @Override
        public void onButtonPressed(final int n) {
            ExportMDActivity.this.dismissDialogSafely(ExportMDActivity.this.resultDialog);
            // The dialog is dismissed for any button; only button 1 goes on to open the exported
            // file.
            if (1 != n) {
                return;
            }
            ExportMDActivity.this.openExportedFile(this.exportResult);
        }
    }

    public class PdfExportTask implements Runnable {
        @Override
        public void run() {
            final ArrayList list = new ArrayList();
            final Iterator<DiaryEntry> iterator = DiaryManager.getInstance().getRecentEntries().iterator();
            while (iterator.hasNext()) {
                final DiaryEntry diaryEntry = iterator.next();
                if (ExportMDActivity.this.isInRange(diaryEntry)) {
                    list.add(diaryEntry);
                }
            }
            // With no matching entries only a toast is shown, and the PDF printer is never called.
            if (list.size() <= 0) {
                ViewUtils.showToastSafe(ExportMDActivity.this, R.string.no_diary_export);
                return;
            }
            final Context baseContext = ExportMDActivity.this.baseContext;
            final StringBuilder sb = new StringBuilder();
            sb.append("MyDiary_");
            // Unlike the text export, the PDF name always uses the start and end dates, even when
            // exportPeriod is 0 and the dates play no part in the filter.
            sb.append(ExportMDActivity.this.fileDateFormat.format(ExportMDActivity.this.startDate));
            sb.append("_");
            sb.append(ExportMDActivity.this.fileDateFormat.format(ExportMDActivity.this.endDate));
            sb.append("_");
            sb.append(System.currentTimeMillis());
            sb.append(".pdf");
            PrinterMD.printEntries(baseContext, sb.toString(), list);
        }
    }

    public class TextExportTask implements Runnable {
        public class TextExportWorker implements Runnable {
            public class ResultUiTask implements Runnable {
                public final SaveResponse exportResult;

                public ResultUiTask(final SaveResponse exportResult) {
                    this.exportResult = exportResult;
                }

                @Override
                public void run() {
                    // Runs on the UI thread after the file is written: closes the progress dialog,
                    // drops progressBar so stale progress posts are ignored, then shows success or
                    // failure.
                    ExportMDActivity.this.dismissDialogSafely(ExportMDActivity.this.progressDialog);
                    ExportMDActivity.this.progressBar = null;
                    ExportMDActivity.this.showExportResult(this.exportResult);
                }
            }

            public final List entries;
            public final String fileName;

            public TextExportWorker(final List entries, final String fileName) {
                this.entries = entries;
                this.fileName = fileName;
            }

            @Override
            public void run() {
                // buildExport runs on the executor thread, and only its result is handed back
                // through runOnUiThread.
                ExportMDActivity.this.runOnUiThread(new ResultUiTask(ExportMDActivity.this.buildExport(this.entries, this.fileName)));
            }
        }

        @Override
        public void run() {
            final ArrayList list = new ArrayList();
            for (final DiaryEntry diaryEntry : DiaryManager.getInstance().getRecentEntries()) {
                if (ExportMDActivity.this.isInRange(diaryEntry)) {
                    list.add(diaryEntry);
                }
            }
            if (list.size() <= 0) {
                ViewUtils.showToastSafe(ExportMDActivity.this, R.string.no_diary_export);
                return;
            }
            String string;
            // File names look like MyDiary_all_<millis>.txt for all entries, otherwise
            // MyDiary_<start MMdd>_<end MMdd>_<millis>.txt; the millisecond stamp keeps repeated
            // exports from sharing a name.
            if (ExportMDActivity.this.exportPeriod == 0) {
                string = "all";
            }
            else {
                final StringBuilder sb = new StringBuilder();
                sb.append(ExportMDActivity.this.fileDateFormat.format(ExportMDActivity.this.startDate));
                sb.append("_");
                sb.append(ExportMDActivity.this.fileDateFormat.format(ExportMDActivity.this.endDate));
                string = sb.toString();
            }
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("MyDiary_");
            sb2.append(string);
            sb2.append("_");
            sb2.append(System.currentTimeMillis());
            sb2.append(".txt");
            final String string2 = sb2.toString();
            // The dialog is built before the worker starts, so onExportTextClick's guard is active
            // for the whole write.
            ExportMDActivity.this.progressDialog = DialogUtils.createDialogFromLayout(ExportMDActivity.this, R.layout.export_activity_dialog, 0, 0, null);
            if (ExportMDActivity.this.progressDialog != null) {
                // A non-cancelable dialog keeps the user on this screen until ResultUiTask
                // dismisses it.
                ExportMDActivity.this.progressDialog.setCancelable(false);
                ExportMDActivity.this.progressBar = (ProgressBar) ExportMDActivity.this.progressDialog.findViewById(R.id.mg);
                if (ExportMDActivity.this.accentColor != 0) {
                    UiUtils.tintProgressBar(ExportMDActivity.this.progressBar, ExportMDActivity.this.accentColor);
                }
            }
            // The list and file name are fixed here, so period changes made during the write do
            // not affect this export.
            ThreadPools.cachedExecutor.execute(new TextExportWorker(list, string2));
        }
    }

    public class ExportProgressListener implements DiaryExporter.ProgressListener {

        public class ProgressUpdateTask implements Runnable {
            public final int progress;

            public ProgressUpdateTask(final int progress) {
                this.progress = progress;
            }

            @Override
            public void run() {
                // progressBar can be null when the dialog failed to build or the export already
                // finished; both cases skip the update.
                if (ExportMDActivity.this.progressBar != null) {
                    ExportMDActivity.this.progressBar.setProgress(this.progress);
                }
            }
        }

        @Override
        public void onProgress(final int n) {
            // The exporter reports progress from the worker thread, so each value is posted to the
            // UI thread before it touches the view.
            ExportMDActivity.this.runOnUiThread(new ProgressUpdateTask(n));
        }
    }

    public class EndDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(final DatePicker datePicker, final int n, final int n2, final int n3) {
            final Calendar instance = Calendar.getInstance();
            instance.set(n, n2, n3, 0, 0, 0);
            // The picked day's midnight plus one day minus one second makes the end bound
            // inclusive of that whole day, to 23:59:59.
            ExportMDActivity.this.endDate.setTime(instance.getTimeInMillis() + 86400000L - 1000L);
            ExportMDActivity.this.updateDateLabels();
        }
    }

    public class StartDateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(final DatePicker datePicker, final int n, final int n2, final int n3) {
            final Calendar instance = Calendar.getInstance();
            instance.set(n, n2, n3, 0, 0, 0);
            // The start bound is midnight of the picked day; isInRange needs entries strictly
            // later than it.
            ExportMDActivity.this.startDate.setTime(instance.getTimeInMillis());
            ExportMDActivity.this.updateDateLabels();
        }
    }

    // Intercepts touches on the watermark switch so only entitled users can toggle it
    public class WatermarkTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            // Action 1 is ACTION_UP, so one full tap triggers at most one toggle or one premium
            // prompt.
            if (motionEvent.getAction() == 1) {
                if (AppPrefs.isAlwaysEnabled()) {
                    ExportMDActivity.this.mWatermarkSwitch.performClick();
                }
                else {
                    BaseActivity.openPremiumScreen(ExportMDActivity.this, "watermark", -1);
                }
            }
            // Returning true consumes every event, so the switch under the overlay never changes
            // from a touch of its own.
            return true;
        }
    }
}
