/*
 * Runs the splash screen: it fades in the app icon, shows load progress and then opens
 * MainMDActivity. onCreate first turns a share intent into a "noti_url" extra. Any intent carrying
 * that extra goes to handleNotificationUrlChecked and the screen closes at once. Otherwise views
 * are bound and setupViews runs. updateProgress funnels progress through one reused
 * ProgressUpdater on the main-thread handler4. Navigation starts either when the icon fade ends
 * (navigateTask) or when onPageResumed finds DiaryManager no longer loading. navigateToMain checks
 * the finishing and destroyed state first.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;

import app.util.BitmapManager;
import app.util.UiUtils;

import editor.style.BaseActivity;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SplashMDActivity extends BaseActivity {
    boolean started = false;
    @BindView(R.id.mainSplash)
    View mainSplash;
    @BindView(R.id.a18)
    ImageView ivApp;
    @BindView(R.id.pb_loading)
    ProgressBar pb_loading;
    @BindView(R.id.loading_text)
    TextView loading_text;
    /**
     * Holds the URIs from the latest share intent that passed the permission check;
     * handleShareIntent clears it on each call.
     */
    public ArrayList<Uri> pendingUris = new ArrayList<>();

    /**
     * A single instance, so the removeCallbacks in updateProgress and onDestroy can find and drop
     * a queued run; it holds the activity only weakly.
     */
    ProgressUpdater progressUpdater = new ProgressUpdater(this);
    public Handler handler4 = new Handler(Looper.getMainLooper());

    ObjectAnimator fadeAnimator;

    private static class ProgressUpdater implements Runnable {
        /**
         * count is the number of update calls; it feeds the percentage when the raw value is
         * negative.
         */
        int count = 0, total = 0, rawProgress, progress = 0;
        final WeakReference<SplashMDActivity> activityRef;

        private ProgressUpdater(SplashMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void update(int rawProgress, int total) {
            this.rawProgress = rawProgress;
            this.total = total;
            this.count++;
            // Counted case: with total 10, the third call with rawProgress -1 gives 3/10*100 = 30.
            // A total of 0 makes the float quotient infinite, which casts to Integer.MAX_VALUE, so
            // run never shows it.
            this.progress = rawProgress < 0 ? (int)((float)count / total * 100) : rawProgress;
        }
        @Override
        public void run() {
            // The activity may already be collected, and loading_text is null once bindings are
            // cleared.
            SplashMDActivity activity = activityRef.get();
            // counted progress (negative raw value) is only shown up to 98%
            if(activity != null && activity.loading_text != null && (this.rawProgress >= 0 || this.progress <= 98)) {
                activity.setLoadingProgress(progress);
            }
        }
    }

    private void setLoadingProgress(int progress) {
        pb_loading.setProgress(progress);
        String percentageStr = NumberFormat.getNumberInstance(Locale.getDefault()).format(progress);
        // In right-to-left layouts the sign goes first, e.g. "%45" instead of "45%".
        if (isRtl(getResources())) {
            percentageStr = "%" + progress;
        } else {
            percentageStr = progress + "%";
        }
        loading_text.setText(new StringBuilder(getString(R.string.loading)).append(" ").append(percentageStr).toString());
    }

    public void updateProgress(int rawProgress, int total) {
        // Ignored while views are unbound, i.e. before binding or after unbind.
        if(loading_text == null) return;

        progressUpdater.update(rawProgress, total);
        // Dropping the queued run before posting keeps at most one pending, so a burst of updates
        // shows only the latest value.
        handler4.removeCallbacks(progressUpdater);
        handler4.post(progressUpdater);
    }

    public void navigateToMain() {
        // Stops a second start of the main screen, or a start after teardown; the forwarded
        // "noti_url" may be null.
        if (!isFinishing() && !destroyed) {
            Intent intent = new Intent(this, MainMDActivity.class);
            intent.putExtra("noti_url", getIntent().getStringExtra("noti_url"));
            startActivitySafely(this, intent);
            finish();
            // Called after finish so no transition animation plays.
            overridePendingTransition(0,0);
        }
    }

    public void completeLoading() {
        setLoadingProgress(100);

        navigateToMain();
    }

    /**
     * Event 1003 also ends a diary load that was already running when this screen opened (a
     * widget refresh); the splash then moves on as it would after its own load.
     */
    @Override
    public void onPageResumed() {
        // pb_loading is null when onCreate returned early or views are unbound.
        if (pb_loading != null && !DiaryManager.getInstance().loading) {
            completeLoading();
        }
    }

    public class SplashAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Removing first keeps repeated end callbacks from queuing navigation twice; the delay
            // is 100 ms unless fadeAnimator is set.
            handler4.removeCallbacks(navigateTask);
            handler4.postDelayed(navigateTask, fadeAnimator == null ? 100 : 0);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    public class NavigateToMainTask implements Runnable {

        @Override
        public void run() {
            navigateToMain();
        }
    }

    public Runnable navigateTask = new NavigateToMainTask();

    /**
     * Single sends use the HTML text when the plain text is blank; each stream URI is kept only if
     * grantUriPermission2 succeeds, and a cached copy is requested. A non-null buildSendUri result
     * becomes "noti_url", which sends onCreate down the notification path. Other actions only
     * clear pendingUris.
     */
    public final void handleShareIntent(Intent intent) {
        if(intent == null) return;
        String intentAction = intent.getAction();
        pendingUris.clear();
        Uri uri;
        if (Intent.ACTION_SEND.equals(intentAction)) {
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            String html = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
            if(UiUtils.isBlank(text)) text = html;

            Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (fileUri != null) {
                if(BitmapManager.grantUriPermission2(getPackageName(), fileUri)) {
                    pendingUris.add(fileUri);
                    BitmapManager.getInstance().getCachedUri(fileUri);
                }
            }

            uri = buildSendUri(title, text, pendingUris);
            if(uri == null) {
                return;
            }

            intent.putExtra("noti_url",  uri.toString());

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intentAction)) {
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            intent.getStringExtra(Intent.EXTRA_SUBJECT);

            // this can be multiple URIS like images etc...
            ArrayList<Uri> fileUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (fileUris != null && fileUris.size() > 0) {
                for(Uri fileUri : fileUris) {
                    if(BitmapManager.grantUriPermission2(getPackageName(), fileUri)) {
                        BitmapManager.getInstance().getCachedUri(fileUri);
                        pendingUris.add(fileUri);
                    }
                }
            }

            uri = buildSendUri(title, text, pendingUris);

            if(uri == null) {
                return;
            }

            intent.putExtra("noti_url",  uri.toString());
        }
    }

    protected void setupViews() {
        pb_loading.setProgress(0);
        pb_loading.setMax(100);

        try {
            mainSplash.setBackgroundResource(R.drawable.bg_splash);
        }
        catch (Exception ignored) { }

        try {
            ivApp.setImageResource(R.drawable.ic_app_splash);
        }
        catch (Exception ignored) { }

        try {
            // The fade, and so its navigation at the end, runs only when no diary load is in
            // progress; otherwise the screen waits for completeLoading.
            if (!(DiaryManager.getInstance().loading)) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(ivApp, "alpha", 0.0f, 1.0f);
                animator.setDuration(1200);
                animator.addListener(new SplashAnimatorListener());
                animator.start();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        resolveAccentColor();
        // Tints only when resolveAccentColor leaves a non-zero accentColor.
        if(accentColor != 0) {
            UiUtils.tintProgressBar(pb_loading, accentColor);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Runs before the extra check so a converted share also takes the notification branch.
        handleShareIntent(intent);
        if (intent.hasExtra("noti_url")) {
            handleNotificationUrlChecked(intent);
            finish();
            return;
        }
        // A splash that is not the task root would sit over an existing task, so it closes.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        try {
            // Must come before setContentView so the layout is inflated with this theme.
            setTheme(R.style.splash_activity);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_splash);

        // Only valid after setContentView, since the views are looked up in the inflated layout.
        setUnbinder(ButterKnife.bind(this));

        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        immersionBar.init();

        // Portrait is locked on every SDK level except Android 8.0 and 8.1 (O and O_MR1).
        if (!(Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setupViews();
    }

    boolean destroyed;
    @Override
    protected void onDestroy() {
        // Read by navigateToMain; the queued progress run is removed so it does not touch views
        // after teardown.
        destroyed = true;
        handler4.removeCallbacks(progressUpdater);
        super.onDestroy();
    }
}
