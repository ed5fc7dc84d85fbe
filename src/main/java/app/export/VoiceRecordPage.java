/*
 * Drives an in-editor voice-recording panel around a MediaRecorder. Start, pause and resume each
 * do their recorder work on an io thread and apply the result on the main thread; busy drops
 * overlapping requests, and the host's loading view is shown meanwhile. onRecordClicked picks the
 * next step from state. While recording, a 60 ms TickTimer advances the elapsed time, the time
 * label and the wave view. Saving releases the recorder, reads the file's real duration and hands
 * a MediaInfo to the host, and discarding deletes the file; both return the controls to idle.
 */
package app.export;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.RecordGramMDView;

import editor.style.BaseActivity;

import java.io.File;

import app.util.DialogUtils;
import app.util.UiUtils;
import app.util.ViewUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VoiceRecordPage implements View.OnClickListener {
    public static final int NO_OP_CODE = 0;
    public Handler handler;
    public MediaRecorder.OnInfoListener infoListener;
    public MediaRecorder.OnErrorListener errorListener;
    public TickTimer ticker;
    public Runnable tickRunnable;
    /**
     * Advanced by 60 on each tick rather than measured, so it is an estimate until stopAndSave
     * replaces it with the file's duration.
     */
    public long elapsedMillis;
    // Last duration written to the time label, to refresh it once per second
    public long lastShownMillis;
    public RecordGramMDView waveView;
    public ImageView recordButton;
    public TextView timeText;
    public View cancelButton;
    public TextView cancelText;
    public View saveButton;
    public View toolbar;
    public View limitWarning;
    /**
     * Set once the 50-minute warning has been posted, so a recording posts it only once.
     */
    public boolean limitReached;
    // 0 idle, 3 recording, 4 paused, 5 stopped with a file waiting to be saved
    public int state;
    public BaseActivity host;
    public View container;
    public File outputDir;
    public File outputFile;
    public AlertDialog dialog;
    public MediaRecorder recorder;
    /**
     * True while the controls show recording or paused; it makes the cancel button ask before
     * closing.
     */
    boolean isRecording;
    /**
     * Set while an async start, pause or resume runs; every success and failure callback clears
     * it, and taps arriving meanwhile are dropped.
     */
    boolean busy;

    public VoiceRecordPage(BaseActivity host, View view) {
        handler = new Handler(Looper.getMainLooper());
        infoListener = new RecordInfoListener();
        errorListener = new RecordErrorListener();
        // The 60 ms interval must match the 60 that each tick adds to elapsedMillis.
        ticker = new TickTimer(60);
        tickRunnable = new TickRunnable();
        isRecording = false;
        busy = false;
        this.host = host;
        container = view;
        view.setVisibility(View.GONE);
        // A click listener that does nothing makes the panel consume taps, so they don't reach
        // views beneath it.
        container.setOnClickListener(new NoopClickListener(this));
        cancelButton = container.findViewById(R.id.yd);
        cancelText = container.findViewById(R.id.tvDiscard);
        saveButton = container.findViewById(R.id.yj);
        recordButton = container.findViewById(R.id.yf);
        timeText = container.findViewById(R.id.yl);
        waveView = container.findViewById(R.id.ye);
        toolbar = container.findViewById(R.id.yk);
        limitWarning = container.findViewById(R.id.yg);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    /**
     * A failed resume releases the recorder and deletes its file, leaving state 0.
     */
    private void onResumeFailed(Throwable th) throws Exception {
        busy = false;
        state = 0;
        releaseRecorder(true);
        Log.e("RecordMDPage", "Devon: resumeAsyncRecorder ", th);
        host.hideLoading();
    }

    @SuppressLint({"CheckResult"})
    private void resumeRecording() {
        if (!busy) {
            host.showLoading(null);
            busy = true;
            Observable.create(this::resumeRecorder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onResumeSucceeded, this::onResumeFailed);
        }
    }

    @SuppressLint({"CheckResult"})
    private void startRecording() {
        if (!busy) {
            host.showLoading(null);
            busy = true;
            // Same pattern for every transition: the recorder call runs on Schedulers.io(), and
            // the outcome is delivered on the main thread.
            Observable.create(this::startRecorder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onStartSucceeded, this::onStartFailed);
        }
    }

    /**
     * The ticker is stopped first so no stale ticks carry over; elapsed time restarts at 0 only
     * when a recorder was prepared and started.
     */
    private void startRecorder(ObservableEmitter<File> callback) throws Exception {
        outputFile = prepareRecorder();
        ticker.stop();
        if (!(outputFile == null || recorder == null)) {
            recorder.start();
            elapsedMillis = 0;
            ticker.start(new TickTimer.TickTask(tickRunnable));
        }
        if (!callback.isDisposed()) {
            callback.onNext(outputFile);
        }
    }

    private void onStartSucceeded(File file) throws Exception {
        // Only a prepared file moves the panel into recording.
        if (file != null) {
            state = 3;
            showRecordingUi();
        }
        busy = false;
        host.hideLoading();
    }

    private void onStartFailed(Throwable th) throws Exception {
        busy = false;
        state = 0;
        releaseRecorder(true);
        // Only a failed start shows a toast; a failed pause or resume only logs.
        ViewUtils.showToastSafe(host, R.string.nx);
        Log.e("RecordMDPage", "Devon: initAsyncRecord ", th);
        host.hideLoading();
    }

    /**
     * Pausing also stops the ticker, so elapsed time freezes; the emitted value is the current
     * time.
     */
    private void pauseRecorder(ObservableEmitter<Long> emitter) throws Exception {
        long now = System.currentTimeMillis();
        if (recorder != null) {
            recorder.pause();
            ticker.stop();
        }
        if (!emitter.isDisposed()) {
            emitter.onNext(now);
        }
    }

    /**
     * State 4 with the play icon makes the next record tap resume.
     */
    private void onPauseSucceeded(Long value) throws Exception {
        state = 4;
        showPlayIcon();
        busy = false;
        host.hideLoading();
    }

    private void onPauseFailed(Throwable th) throws Exception {
        busy = false;
        state = 0;
        releaseRecorder(true);
        Log.e("RecordMDPage", "Devon: pauseAsyncRecorder ", th);
        host.hideLoading();
    }

    private void resumeRecorder(ObservableEmitter<Long> emitter) throws Exception {
        long now = System.currentTimeMillis();
        if (recorder != null) {
            recorder.resume();
            // A fresh TickTask is scheduled while elapsedMillis keeps its value, so the count
            // continues from where the pause left it.
            ticker.start(new TickTimer.TickTask(tickRunnable));
        }
        if (!emitter.isDisposed()) {
            emitter.onNext(now);
        }
    }

    private void onResumeSucceeded(Long value) throws Exception {
        state = 3;
        showRecordingUi();
        busy = false;
        host.hideLoading();
    }

    /**
     * Called from the ticker thread with each scaled amplitude.
     */
    public final void updateAmplitude(double amplitude) {
        if (waveView != null) {
            waveView.addSampleAsync((float) amplitude);
        }
    }

    public final void updateTimeText(long durationMs) {
        // Rewrites the label only when the whole-second count changes: with 940 shown, 1000
        // updates it (0 vs 1 s), but 1060 then does not (1 vs 1).
        if (lastShownMillis / 1000 != durationMs / 1000) {
            lastShownMillis = durationMs;
            ViewUtils.setTextSafe(timeText, UiUtils.formatDuration(durationMs));
        }
    }

    /**
     * Acts only on a recording or paused session whose file exists: it releases the recorder but
     * keeps the file, then sets state 5 so the next record tap or host pause offers the save
     * dialog. The assignment must follow releaseRecorder, which resets state to 0.
     */
    public boolean finishPendingRecord() {
        if (state != 3 && state != 4) return false;
        if (outputFile == null || !outputFile.exists()) return false;
        releaseRecorder(false);
        state = 5;
        return true;
    }

    public final void stopAndSave() {
        // Releasing first finalizes the file before its length and duration are read.
        releaseRecorder(false);
        if (outputFile != null && outputFile.exists()) {
            // The file's own duration replaces the tick-based estimate.
            elapsedMillis = getDurationMillis(outputFile.getAbsolutePath());
            host.onMediaInfoSelected(
                    new MediaInfo(
                            Uri.fromFile(outputFile).toString(),
                            "audio/3gpp",
                            outputFile.length(),
                            elapsedMillis,
                            System.currentTimeMillis()
                    )
            );
        }
        hideRecordPanel();
        outputFile = null;
    }

    public final void showRecordingUi() {
        ViewUtils.setImageResSafe(recordButton, R.drawable.ic_button_pause_record);
        // 4 is View.INVISIBLE, so the toolbar keeps its space while hidden.
        ViewUtils.setVisibilitySafe(toolbar, 4);
        cancelText.setText(host.getResources().getText(R.string.ei));
        isRecording = true;
        ViewUtils.setVisibilitySafe(saveButton, View.VISIBLE);
        ViewUtils.setVisibilitySafe(timeText, View.VISIBLE);
    }

    public final void discardRecording() {
        // Releasing deletes the file and sets state 0 before the controls return to idle.
        releaseRecorder(true);
        showIdleUi();
        outputFile = null;
    }

    public void show(DiaryEntry entry, boolean immediate) {
        BaseActivity activity = host;
        if (activity != null) {
            activity.stopAudio();
            // A panel that is already visible is left alone, so repeated calls restart nothing.
            if (!ViewUtils.isViewVisible(container)) {
                if (container != null) {
                    // The screen stays on while the panel is open; hideRecordPanel turns this off.
                    container.setKeepScreenOn(true);
                }
                host.hideSoftInput(null);
                // Recordings go into the directory derived from the entry's book name and folder,
                // which is created if missing.
                outputDir = DiaryManager.videosDir(entry.getBookName(), entry.getFolder());

                try {
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }
                } catch (Exception ignore) {
                }

                ViewUtils.setVisibilitySafe(container, View.VISIBLE);
                cancelText.setText(host.getResources().getText(R.string.cancel));
                // Clears focus from the editor's last focused field; any failure finding it is
                // ignored.
                try {
                    ((EditorMDContainer) activity.findViewById(R.id.editorContainer)).getEditorLayer().getLastFocusEdit()
                            .clearFocus();
                } catch (Exception ignore) {
                }
                showIdleUi();
                // With immediate set, recording begins at once through the same path as a record
                // tap.
                if (immediate) {
                    startIfIdle();
                }

            }
        }
    }

    public void onHostPause() {
        // A finished but unsaved recording prompts for saving when the host pauses.
        if (ViewUtils.isViewVisible(container) && state == 5) {
            showSaveDialog();
        }

        if (host != null) {
            host.hideSoftInput(null);
        }

    }

    /** Back on screen: an idle record panel shows its idle state again. */
    public void refresh() {
        if (isPanelShown() && state == 0) {
            showIdleUi();
        }
    }

    public final void onStateReset() {
        showIdleUi();
    }

    @SuppressLint({"CheckResult"})
    public void pauseRecording() {
        if (!busy) {
            host.showLoading(null);
            busy = true;
            Observable.create(this::pauseRecorder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onPauseSucceeded, this::onPauseFailed);
        }
    }

    public final void showSaveDialog() {
        Activity activity = host;
        // Shown only for a live activity whose earlier dialog from this page isn't still showing,
        // so repeated triggers don't stack dialogs.
        if (activity != null && !activity.isFinishing() && !host.isDestroyed() && (dialog == null || !dialog.isShowing())) {
            dialog = DialogUtils.showTitleMessageDialog(host, R.string.save_record_mess, R.string.ia, R.string.iv, new SaveDialogListener());
        }
    }

    /**
     * Stops, resets and releases the recorder; if stop throws, reset and release are still tried.
     * It then stops the ticker, deletes the file when asked, sets state 0 and restores the idle
     * controls, so a caller that wants another state sets it afterwards.
     */
    public void releaseRecorder(boolean deleteFile) {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.reset();
                recorder.release();
            } catch (Exception e) {
                try {
                    recorder.reset();
                    recorder.release();
                } catch (Exception ignore) {}
            }

            recorder = null;
        }

        ticker.stop();
        if (deleteFile) {
            try {
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }
            } catch (Exception ignore) {
            }
        }

        state = 0;
        onStateReset();
    }

    @SuppressLint({"CheckResult"})
    public void onRecordClicked() {
        if (state == 0) {
            startRecording();
        } else if (state == 3) {
            // Pausing needs the API 24 MediaRecorder; older devices offer the save dialog instead.
            if (Build.VERSION.SDK_INT >= 24) {
                pauseRecording();
            } else {
                showSaveDialog();
            }
        } else if (state == 4) {
            // Below API 24 a tap in the paused state does nothing.
            if (Build.VERSION.SDK_INT >= 24) {
                resumeRecording();
            }
        } else if (state == 5) {
            showSaveDialog();
        }

    }

    public void startIfIdle() {
        // From idle this starts, from paused it resumes, and from state 5 it offers the save
        // dialog; a running recording is left alone.
        if (state != 3) {
            onRecordClicked();
        }
    }

    public final void showPlayIcon() {
        ViewUtils.setImageResSafe(recordButton, R.drawable.ic_button_play_record);
    }


    /**
     * Hides the panel, gives focus back to the editor's last focused field and sets state 0; it
     * does not touch the recorder or the file.
     */
    public final void hideRecordPanel() {
        ViewUtils.setVisibilitySafe(container, View.GONE);

        try {
            ((EditorMDContainer) host.findViewById(R.id.editorContainer)).getEditorLayer().getLastFocusEdit()
                    .requestFocus();
        } catch (Exception ignore) {
        }

        state = 0;
        if (container != null) {
            container.setKeepScreenOn(false);
        }

    }

    /**
     * Returns false only when the panel is hidden, leaving the close to the caller. An idle panel
     * closes, and a stopped recording gets the save dialog. Otherwise the recording is paused on
     * API 24+ and a discard prompt appears, where forceDiscard decides whether discarding also
     * closes the panel.
     */
    public boolean requestClose(boolean forceDiscard) {
        if (!ViewUtils.isViewVisible(container)) {
            return false;
        } else if (state == 0) {
            hideRecordPanel();
            return true;
        } else if (state == 5) {
            showSaveDialog();
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                pauseRecording();
            }

            DialogUtils.showTitleMessageDialog(host, R.string.nt, R.string.i3, R.string.ei, new DiscardDialogListener(forceDiscard));
            return true;
        }
    }

    public boolean isPanelShown() {
        return ViewUtils.isViewVisible(container);
    }

    public final long getDurationMillis(String path) {
        long durationMs = 0;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Parses the extracted metadata value as a long with a default of 0; any exception
            // also leaves 0, and the retriever is released in finally.
            retriever.setDataSource(path);
            String durationText = retriever.extractMetadata(9);
            durationMs = ViewUtils.parseLongOrDefault(durationText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }

        return durationMs;
    }

    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.yd) {
            // While recording or paused, cancel asks before discarding; otherwise it just closes
            // the panel.
            if (isRecording) {
                requestClose(true);
            } else {
                hideRecordPanel();
            }
        } else if (id == R.id.yf) {
            onRecordClicked();
        } else if (id == R.id.yj) {
            stopAndSave();
        }
    }

    public File prepareRecorder() {
        try {
            // An existing recorder is reused and reconfigured, and each prepare names a new file
            // after the current time.
            if (recorder == null) {
                recorder = new MediaRecorder();
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

            File output = new File(outputDir, "audio_" + System.currentTimeMillis());
            recorder.setOutputFile(output.getAbsolutePath());
            // 3,600,000 ms caps a recording at one hour; reaching the cap triggers
            // RecordInfoListener's auto-save.
            recorder.setMaxDuration(3600000);
            recorder.prepare();
            recorder.setOnInfoListener(infoListener);
            recorder.setOnErrorListener(errorListener);

            return output;

        } catch (Exception e) {
            // Any setup failure releases the recorder and returns null, which startRecorder treats
            // as not started.
            releaseRecorder(true);
            return null;

        }
    }

    public final void showIdleUi() {
        // Clearing the flag lets the next recording post its 50-minute warning again.
        limitReached = false;
        ViewUtils.setImageResSafe(recordButton, R.drawable.ic_button_record);
        ViewUtils.setVisibilitySafe(toolbar, View.VISIBLE);
        ViewUtils.setVisibilitySafe(limitWarning, 4);
        cancelText.setText(host.getResources().getText(R.string.cancel));
        isRecording = false;
        ViewUtils.setVisibilitySafe(saveButton, View.GONE);
        ViewUtils.setTextSafe(timeText, UiUtils.formatDuration(0));
        ViewUtils.setVisibilitySafe(timeText, View.GONE);
        if (waveView != null) {
            waveView.reset();
        }
    }

    public class ShowLimitWarning implements Runnable {
        public void run() {
            ViewUtils.setVisibilitySafe(limitWarning, View.VISIBLE);
        }
    }

    public class RecordInfoListener implements MediaRecorder.OnInfoListener {
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                // Saving is posted to the main-thread handler 200 ms later instead of running
                // inside the recorder callback.
                handler.postDelayed(new AutoStopTask(), 200);
            }

        }

        public class AutoStopTask implements Runnable {
            public void run() {
                stopAndSave();
            }
        }
    }

    public class RecordErrorListener implements MediaRecorder.OnErrorListener {
        public void onError(MediaRecorder mr, int what, int extra) {
            // Any recorder error discards the recording and its file.
            releaseRecorder(true);
        }
    }

    public class TickRunnable implements Runnable {
        public void run() {
            try {
                elapsedMillis += 60;
                updateTimeText(elapsedMillis);
                // Amplitude and the limit check need a live recorder in state 3.
                if (recorder != null && state == 3) {
                    // The maximum amplitude is divided by the constant before it reaches the wave
                    // view.
                    updateAmplitude(recorder.getMaxAmplitude() / 22760.0F);
                    // 3,000,000 ms is 50 minutes, ten minutes before the one-hour cap; the warning
                    // is posted to the main thread once.
                    if (elapsedMillis >= 3000000L && !limitReached && limitWarning.getVisibility() != View.VISIBLE) {
                        limitReached = true;
                        handler.post(new ShowLimitWarning());
                    }
                }
            } catch (Exception ignore) {}

        }
    }

    public class SaveDialogListener extends DialogUtils.DialogCallback {
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(host, dialog);
            // Button 0 saves the file; button 1 releases the recorder and deletes the file.
            if (which == 0) {
                stopAndSave();
            } else if (which == 1) {
                releaseRecorder(true);
            }
        }
    }

    public class DiscardDialogListener extends DialogUtils.DialogCallback {
        public final boolean closeAfter;

        public DiscardDialogListener(boolean closeAfter) {
            this.closeAfter = closeAfter;
        }

        public void onDialogButtonClick(AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(host, dialog);
            // Only button 0 acts: it discards the recording, then closes the panel when closeAfter
            // is set.
            if (which == 0) {
                discardRecording();
                if (closeAfter) {
                    hideRecordPanel();
                }
            }
        }
    }

    public class NoopClickListener implements View.OnClickListener {
        public NoopClickListener(VoiceRecordPage parent) {
        }

        public void onClick(View view) {
        }
    }


}
