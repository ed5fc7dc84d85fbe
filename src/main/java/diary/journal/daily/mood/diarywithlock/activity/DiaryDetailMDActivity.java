package diary.journal.daily.mood.diarywithlock.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.gyf.immersionbar.ImmersionBar;

import ads.AdUtils;
import widget.AudioWidget;
import app.export.DiaryEditorFragment;
import app.export.DiaryExporter;
import app.export.DiaryRenderUtils;
import app.export.EntryPagerAdapter;
import app.export.SafePopupWindow;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.ThemeUtils;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.editor.print.PrinterMD;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.manager.ThemeWidgetUpdater;
import diary.journal.daily.mood.diarywithlock.view.BgScreenViewMDEditor;
import editor.style.BaseActivity;
import app.event.EventMessage;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import resources.DrawableLoader;

/**
 * Activity to view a diary entry, with support for editing, sharing, deleting, etc.
 */
public class DiaryDetailMDActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar2;
    private ImageView eyeIcon;
    private DiaryEntry currentEntry;
    private DiaryEntry lastEntry;
    private AlertDialog deleteDialog;
    private AlertDialog savingDialog;
    /**
     * currentIndex, currentFragment and currentEntry move together: onPageSelected and the delete
     * path update all three.
     */
    private int currentIndex;
    private DiaryEditorFragment currentFragment;
    private ViewPager2 viewPager;
    public ImageView customImage;
    private EntryPagerAdapter pagerAdapter;
    private boolean pendingBack;
    public RelativeLayout adContainer;

    private View bottomBar;
    private ViewGroup navContainer;
    private TextView prevLabel;
    private TextView nextLabel;
    private ImageView prevIcon;
    private ImageView nextIcon;

    private String currentTag;
    private PopupWindow popupMenu;
    private View anchorView;

    private BgScreenViewMDEditor backgroundEditor1;
    private BgScreenViewMDEditor backgroundEditor2;
    private int adBackgroundColor = Color.WHITE;

    private SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    public View mainView;

    private List<TypefaceMDEntry> tagList = new ArrayList<>();

    boolean destroyed = false;
    private AdView adView1;

    private void loadAd(String str, final Context context) {
        // Check if ads should be shown
        if (!AdUtils.adsEnabled && AdUtils.testMode) {
            if (!AdUtils.testMode || !AdUtils.canShowAds(context)) {
                if (adContainer != null) {
                    adContainer.removeAllViews();
                    return;
                }
                return;
            }

            // Determine text color based on theme
            String colorHex = isNightMode() ? "#FFFFFF" : "#69758C";
            // Captured as final so the ad listener can use it.
            final int textColor = Color.parseColor(colorHex);

            // Remove existing ad view if any
            if (adView1 != null && adView1.getParent() != null) {
                ((ViewGroup) adView1.getParent()).removeView(adView1);
            }

            showNativeAd();

            // Create a banner ad and listen for the result
            adView1 = AdUtils.createBannerAd(this, str, new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    try {
                        super.onAdFailedToLoad(adError);
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }
                        if (adView1 != null)
                            adView1.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A failed load sets the view to GONE, so a successful load makes it visible
                    // again.
                    if (adView1 != null) {
                        adView1.setVisibility(View.VISIBLE);
                    }
                    AdUtils.showNativeBanner(context, adContainer, adView1, textColor);
                }
            });
        }
    }

    /**
     * Captures a screenshot of the given view and returns it as a Bitmap.
     *
     * @param view The view to capture.
     * @return A Bitmap containing the screenshot.
     */
    public static Bitmap captureView(View view) {
        // An unmeasured view has zero size, and createBitmap throws for zero width or height.
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 view needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888); // Create bitmap with view's dimensions
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out at the origin so its content draws from the top-left of the canvas.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas); // Draw view to canvas
        return bitmap;
    }

    /**
     * Shares a bitmap to other apps via an Intent.
     *
     * @param context The context to start the share Intent.
     * @param bitmap  The bitmap to share.
     */
    public static void shareBitmap(Context context, Bitmap bitmap) {
        // Any exception from writing the file or starting the chooser is swallowed, and nothing is
        // shared. A null context also ends up here.
        try {
            File outputDir = context.getFilesDir(); // Internal storage directory
            // A fixed name means each share replaces the previous screenshot file.
            File imageFile = new File(outputDir, "screenshot.jpg");
            if (imageFile.exists()) {
                imageFile.delete(); // Delete existing file if present
            }
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); // Save as JPEG
            outputStream.flush();
            outputStream.close();
            imageFile.setReadable(true, false);

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // The authority must match the FileProvider declared for the app. getUriForFile
                // throws for files outside its configured paths, which sends control to the
                // fallback below.
                Uri contentUri = FileProvider.getUriForFile(context, "diary.journal.daily.mood.diarywithlock.provider", imageFile);
                // The read grant lets the receiving app open the content URI without holding
                // storage permission itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Grant read permission
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                context.startActivity(
                        Intent.createChooser(shareIntent, context.getString(R.string.ix))); // Start share Intent
            } catch (Exception ignored) {
                // Reached only if building or starting the content-URI share throws.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageFile.getPath()));
                shareIntent.setType("image/jpeg");
                context.startActivity(
                        Intent.createChooser(shareIntent, context.getString(R.string.ix))); // Fallback share Intent
            }
        } catch (Exception ignore) {
        }
    }

    private void showNativeAd() {
        AdUtils.showBannerPlaceholder(this, adContainer, null, adBackgroundColor);
    }

    /**
     * Reapplies the theme; recreates the activity if the app theme changed.
     */
    @Override
    public void onLockStateChanged(boolean b) {
        // When the app theme differs, the activity is recreated and the rest is skipped. The new
        // onCreate calls onLockStateChanged(false), which reloads the custom background and
        // accent.
        if (b) {
            int i = themeMode;
            int n = MvpMDApp.themeResId;
            if (i != n) {
                themeMode = n;
                recreate(); // Recreate activity to apply theme change
                return;
            }
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
    }

    @Override
    public void onAudioStart(AudioWidget audioItem) {
        super.onAudioStart(audioItem);
        // DeleteDialogListener compares lastEntry with currentEntry to decide whether to stop
        // audio.
        lastEntry = this.currentEntry; // Remember the entry the audio belongs to
    }

    /**
     * Reloads the current entry.
     *
     * @param b If true, finish the activity.
     */
    @Override
    public void onNightModeChanged(boolean b) {
        if (b) {
            finish();
            return;
        }
        // currentFragment must be set. The entry is reloaded by folder, and a folder that no
        // longer resolves closes the screen.
        DiaryEntry newEntry = DiaryManager.getInstance().findByFolder(currentFragment.getDiaryEntry().getFolder()); // Fetch updated DiaryEntry
        if (newEntry != null) {
            currentFragment.showEntry(newEntry); // Display updated entry in fragment
            List<DiaryEntry> entries = pagerAdapter.getEntries();
            // indexOf uses equals, so the reloaded object replaces a list item only when
            // DiaryEntry equality matches it. When nothing matches, the adapter list stays
            // unchanged and only currentEntry moves to the new object.
            int index = entries.indexOf(newEntry);
            if (index >= 0) {
                pagerAdapter.getEntries().remove(index); // Replace entry in adapter
                // After the removal, index equal to size means the old entry was last. For
                // example, in a list of 3 with index 2, the size drops to 2 and the new entry is
                // appended.
                if (index < entries.size()) {
                    pagerAdapter.getEntries().add(index, newEntry);
                } else {
                    pagerAdapter.getEntries().add(newEntry);
                }
            }
            currentEntry = newEntry; // Update currentEntry
        } else {
            finish(); // Finish if entry not found
        }
    }

    /**
     * Called when the activity page resumes.
     */
    @Override
    public void onPageResumed() {
        onNightModeChanged(false); // Reload the current entry
    }

    /**
     * Dismisses the popup menu if it's showing.
     *
     * @return True if the popup was dismissed, false otherwise.
     */
    public boolean dismissPopup() {
        // Returns true even if dismiss threw.
        if (popupMenu == null || !popupMenu.isShowing()) {
            return false;
        }
        try {
            popupMenu.dismiss();
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Captures the current view as a bitmap.
     *
     * @param view The view to capture (not used; uses mainView instead).
     * @return The captured bitmap.
     */
    public Bitmap captureCurrentView(View view) {
        // The parameter is ignored, so mainView must already be set; onCreate assigns it.
        View mainView = this.mainView;
        try {
            mainView.setDrawingCacheEnabled(true);
            mainView.layout(0, 0, mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
            mainView.buildDrawingCache(true);
            // getDrawingCache can return null, for example when the view is too large for the
            // cache. createBitmap then throws, and the catch falls back to captureView.
            Bitmap bitmap = Bitmap.createBitmap(mainView.getDrawingCache());
            mainView.setDrawingCacheEnabled(false);
            return bitmap;
        } catch (Exception e) {
            if (mainView.isDrawingCacheEnabled()) {
                mainView.setDrawingCacheEnabled(false);
            }
            return captureView(mainView); // Fallback to captureView
        }
    }

    /**
     * Returns the list of typefaces.
     */
    public List<TypefaceMDEntry> getTagList() {
        return tagList;
    }

    /**
     * A placeholder for intercepting the back press event.
     */
    public final boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Handles the back press event.
     */
    public final void handleBack() {
        // shouldInterceptBack always returns false here, so pendingBack is always cleared and the
        // system back action always runs.
        boolean intercept = shouldInterceptBack();
        pendingBack = intercept;
        if (!intercept) {
            super.onBackPressed(); // Call super if not intercepted
        }
    }

    /**
     * Moves the ViewPager index by a delta.
     *
     * @param delta The number of pages to move (-1 or +1).
     */
    public final void moveBy(int delta) {
        // The adapter is assumed to hold at least one item. For example, with 3 items at index 2,
        // +1 gives 3, which is clamped back to 2, and nothing changes.
        int targetIndex = currentIndex + delta;
        int safeIndex = targetIndex;

        if (targetIndex < 0) {
            safeIndex = 0;
        }
        if (safeIndex >= pagerAdapter.getItemCount()) {
            safeIndex = pagerAdapter.getItemCount() - 1;
        }

        if (currentIndex != safeIndex) {
            currentIndex = safeIndex;
            viewPager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Updates the eye icon for protection mode.
     *
     * @param isProtected If true, set the protected icon; else, set the normal icon.
     */
    public final void updateEyeIcon(boolean isProtected) {
        // Callers include delayed and posted runnables, so this can run after onDestroy; the
        // destroyed flag stops work on a torn-down screen.
        if (eyeIcon == null || destroyed) {
            return;
        }
        if (isProtected) {
            ImageViewCompat.setImageTintList(eyeIcon, null);
        }
        eyeIcon.setImageDrawable(isProtected
                ? DrawableLoader.getDrawable(this, R.drawable.ic_protect_eye_slected, null)
                : DrawableLoader.getDrawable(this, R.drawable.ic_protect_eye, "g3"));
    }

    /**
     * Shares text to other apps via an Intent.
     *
     * @param diaryText The text to share (watermark added if not removed).
     * @param images    The list of image URIs (not used).
     */
    public void shareDiary(String diaryText, ArrayList<Uri> images) {
        String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String watermark;
        if (AppPrefs.isWatermarkRemoved()) {
            watermark = "";
        } else {
            watermark = new StringBuilder(getString(R.string.wnum_qj))
                    .append(" ")
                    .append(appLink)
                    .toString();
        }

        // Null or blank text is replaced by the watermark alone. When the watermark is also
        // removed, an empty string is shared.
        if (!UiUtils.isNullOrBlank(diaryText)) {
            // The watermark is appended with no separator.
            diaryText = diaryText + watermark;
        } else {
            diaryText = watermark;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, diaryText);
        if (images != null && !images.isEmpty()) {
            // The images are attached as streams with a read grant for the receiver.
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    /**
     * Handles EventBus events.
     */
    @Override
    public void handleEvent(EventMessage eventMessage) {
        super.handleEvent(eventMessage);
        // 1001 is the same type this screen posts when the eye toggle changes; the two codes must
        // stay equal.
        if (eventMessage.getCode() == 1001) {
            updateEyeIcon(eventMessage.getFlag()); // Update eye icon
        }
    }

    /**
     * Saves and shares the current entry as an image.
     */
    public void saveAndShare() {
        if (currentEntry == null) {
            return;
        }
        // Guard against redundant saving
        if (savingDialog != null && savingDialog.isShowing()) return;

        savingDialog = DialogUtils.showProgressDialogIfActive(this, getString(R.string.str_saving_diary));

        // If no dialog could be created, no task starts and nothing is saved.
        if (savingDialog != null) {
            savingDialog.setCanceledOnTouchOutside(false);
            // The theme color is resolved on the UI thread before the work is handed to the
            // background task.
            int themeColor = ContextCompat.getColor(this, ThemeUtils.resolveResourceId(getTheme(), R.attr.fw));
            ThreadPools.cachedExecutor.execute(new ShareImageTask(themeColor, this));
        }
    }

    /**
     * Opens the entries with the given tag, or closes this screen if it was opened for that tag.
     */
    public void openTag(DiaryTagInfo tag) {
        if (tag == null || pagerAdapter == null) {
            return;
        }
        // Tapping the tag this screen was opened for closes it instead of stacking another tag
        // screen.
        if (currentTag != null && currentTag.equals(tag.getTag())) {
            finish();
        } else {
            List<DiaryEntry> tagList = DiaryManager.getInstance().queryByTagList(tag.getTag());
            openTagDetail(this, tagList, tag.getTag());
        }
    }

    /**
     * Shows a dialog for saving or sharing a screenshot.
     *
     * @param mainEditorContainer The view to capture as screenshot.
     */
    void showScreenshotDialog(View mainEditorContainer) {
        Bitmap bitmap = captureCurrentView(mainEditorContainer);
        if (bitmap == null) {
            return;
        }
        AlertDialog dialog = DialogUtils.showCustomLayoutDialog(
                this,
                R.layout.share_screenshot_dialog, // layout
                0,
                R.id.i_,
                new SaveScreenshotListener(this, bitmap) // listener action
        );
        if (dialog == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(true);
        AppCompatImageView imgScreenShot = dialog.findViewById(R.id.imgScreenShot);
        ViewGroup.LayoutParams layoutParams = imgScreenShot.getLayoutParams();
        // The bitmap is captured before the dialog opens, so the dialog is not in the shot. A 2000
        // px screen gives a 1300 px image area.
        layoutParams.height = (int) (ViewUtils.getAppScreenHeight() * 0.65); // 65% of screen height
        imgScreenShot.setImageBitmap(bitmap);
        TextView buttonView = dialog.findViewById(R.id.i_);
        if (accentColor != 0 && buttonView != null) {
            buttonView.setTextColor(accentColor); // Apply accent color to button
        }
    }

    /**
     * Updates the navigation buttons (prev/next) based on current index.
     */
    public void updateNavButtons() {
        if (navContainer == null || pagerAdapter == null) {
            return;
        }
        // Unavailable directions are only dimmed to alpha 0.5; the edge checks in onClick still
        // handle the taps. With 3 entries at index 0, prev is dimmed and next stays fully visible.
        int prev = currentIndex - 1;
        boolean hasPrev = prev >= 0;
        int next = currentIndex + 1;
        boolean hasNext = next < pagerAdapter.getItemCount();

        prevLabel.setAlpha(hasPrev ? 1f : 0.5f);
        prevIcon.setAlpha(hasPrev ? 1f : 0.5f);
        nextLabel.setAlpha(hasNext ? 1f : 0.5f);
        nextIcon.setAlpha(hasNext ? 1f : 0.5f);
    }

    /**
     * Applies background to toolbar and editor views.
     */
    public void applyBackground(BackgroundEntryNew backgroundEntry) {
        applyBackground(backgroundEntry, toolbar2); // Apply to toolbar2

        if (backgroundEditor1 != null) {
            backgroundEditor1.setBackgroundEntry(backgroundEntry); // Set entry for editor1
        }
        if (backgroundEditor2 != null) {
            backgroundEditor2.setBackgroundEntry(backgroundEntry); // Set entry for editor2
        }
    }

    /**
     * Applies background if it's from the current fragment.
     */
    public void applyBackgroundIfCurrent(DiaryEditorFragment fragment, BackgroundEntryNew backgroundEntry) {
        // Calls from fragments other than the visible one are ignored, so the toolbar and editors
        // always match the page on screen.
        if (currentFragment == fragment) {
            applyBackground(backgroundEntry); // Apply only if fragment is current
        }
    }

    /**
     * onActivityResult handler for editor activity result.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // 1002 is the request code used by both edit entry points; −1 is RESULT_OK.
        if (1002 == i && i2 == -1) {
            setResult(-1); // Propagate result if edit was successful
        }
    }

    /**
     * onBackPressed handler.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * onClick handler for buttons in the UI.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i0) {
            handleBack();
        } else if (v.getId() == R.id.ht) {
            // At either end a toast is shown instead of moving. moveBy would clamp anyway.
            if (currentIndex == 0) {
                ViewUtils.showToastSafe(this, R.string.ef);
                return;
            }
            moveBy(-1);
            updateNavButtons();
        } else if (v.getId() == R.id.hw) {
            if (currentIndex == pagerAdapter.getItemCount() - 1) {
                ViewUtils.showToastSafe(this, R.string.ef);
                return;
            }
            moveBy(1);
            updateNavButtons();
        } else if (v.getId() == R.id.i2) { // eyeIcon ID
            // The preference is written before the event is posted, so receivers reading AppPrefs
            // see the new value.
            boolean nextState = !AppPrefs.isProtectEyesEnabled();
            AppPrefs.setProtectEyesEnabled(nextState);
            EventBus.getDefault().post(new EventMessage(1001, nextState));
            updateEyeIcon(nextState); // Local update
            if (eyeIcon != null) {
                ViewUtils.showToastSafe(this, nextState ? R.string.hn : R.string.hm);
            }
        } else if (v.getId() == R.id.i3) {
            // Guard against calls when showing the placeholder fragment
            if (currentFragment != null && !currentFragment.isPlaceholderShown()) {
                showPopup();
            }
        } else if (v.getId() == R.id.i1) {
            // Guard against calls when showing placeholder OR when currentEntry is null
            if (currentFragment != null && !currentFragment.isPlaceholderShown() && currentEntry != null) {
                Intent intent = new Intent(this, EditorMDActivity.class);
                intent.putExtra("diary_entry_folder", currentEntry.getFolder());
                intent.putExtra("fromPage", "detail");
                startActivityForResult(intent, 1002);
                stopAudio();
            }
        } else if (v.getId() == R.id.takeScreenShot) {
            if (currentFragment != null) {
                showScreenshotDialog(currentFragment.getEditorContainer());
            }
        }
    }

    /**
     * onCreate for the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_detail_activity); // Set layout
        toolbar2 = findViewById(R.id.i4); // Get toolbar2 ID
        adContainer = (RelativeLayout) findViewById(R.id.mp_rl_banner_adaptive);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f); // Status bar font
        immersionBar.titleBar(toolbar2); // Set toolbar
        immersionBar.init(); // Apply immersion bar

        if (BaseActivity.isRtl(getResources())) {
            findViewById(R.id.i0).setRotation(180.0f); // Flip nav button for RTL
        }
        // Fixed portrait is requested on every level except Android 8.0 and 8.1 (API 26 and 27),
        // where requesting a fixed orientation from a translucent activity can throw; on those two
        // levels the orientation set in the manifest applies.
        int i = Build.VERSION.SDK_INT;
        if (i != 26 && i != 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Lock orientation
        }

        anchorView = findViewById(R.id.a5f); // Anchor for popup
        backgroundEditor1 = findViewById(R.id.hq); // Background editor 1
        backgroundEditor2 = findViewById(R.id.hg); // Background editor 2

        setupToolbar(toolbar2); // Setup toolbar

        findViewById(R.id.i0).setOnClickListener(this);
        findViewById(R.id.ht).setOnClickListener(this);
        findViewById(R.id.hw).setOnClickListener(this);
        findViewById(R.id.i3).setOnClickListener(this);
        findViewById(R.id.i1).setOnClickListener(this);
        findViewById(R.id.takeScreenShot).setOnClickListener(this);
        eyeIcon = findViewById(R.id.i2);
        eyeIcon.setOnClickListener(this);

        bottomBar = findViewById(R.id.sg); // Bottom bar
        navContainer = findViewById(R.id.ht); // Navigation container
        prevLabel = findViewById(R.id.hv); // Prev label
        prevIcon = findViewById(R.id.hu); // Prev icon
        ViewGroup nextContainer = findViewById(R.id.hw); // Next container
        nextLabel = findViewById(R.id.hy); // Next label
        nextIcon = findViewById(R.id.hx);
        // Next icon

        currentTag = getIntent().getStringExtra("diary_tag"); // Get tag from intent
        tagList.clear();

        tagList.addAll(FontManager.getInstance().getFonts()); // Load typefaces
        final ArrayList tagEntries = new ArrayList();

        String diaryFolder = getIntent().getStringExtra("diary_folder");
        if (diaryFolder != null) {
            currentEntry = DiaryManager.getInstance().findByFolder(diaryFolder); // Load entry from intent (FOLDER)
        }

        final ArrayList<DiaryEntry> entries = new ArrayList<>();
        final ArrayList<DiaryEditorFragment> fragments = new ArrayList<>();
        // With no folder extra, or a folder that no longer resolves, the screen closes at once.
        // Returning leaves viewPager, pagerAdapter and the ad unset; onDestroy null-checks every
        // field it touches.
        if (currentEntry == null) {
            finish();
            return;
        }
        // The pager holds exactly this one entry, so currentIndex stays 0.
        entries.add(currentEntry); // Add current entry to adapter data
        fragments.add(DiaryEditorFragment.newInstance(this, currentEntry)); // Create fragment for entry

        tagEntries.clear();

        // 8 is View.GONE; this applies to both views.
        findViewById(R.id.ht).setVisibility(8);
        findViewById(R.id.hw).setVisibility(8);

        // Fragment restore keys are "DiaryEntryFragment_" plus the page index and must match the
        // keys written in onSaveInstanceState. If a lookup throws IllegalStateException, the fresh
        // fragment created above is kept.
        if (savedInstanceState != null) {
            for (int i2 = 0; i2 < entries.size(); i2++) {
                try {
                    DiaryEditorFragment diaryEntryFragment = (DiaryEditorFragment) getSupportFragmentManager()
                            .getFragment(savedInstanceState, "DiaryEntryFragment_" + i2);
                    if (diaryEntryFragment != null) {
                        // A restored fragment still points at the activity instance that existed
                        // before recreation, so the reference is moved to this one.
                        diaryEntryFragment.diaryActivity = this; // Set fragment's activity reference
                        if (diaryEntryFragment.diaryEntry == null && currentEntry != null) {
                            diaryEntryFragment.setDiaryEntry(currentEntry); // Set entry if missing
                        }
                        fragments.set(i2, diaryEntryFragment); // Set fragment
                    }
                } catch (IllegalStateException unused) {
                }
            }
        }
        viewPager = (ViewPager2) findViewById(R.id.hp); // ViewPager setup
        pagerAdapter = new EntryPagerAdapter(this, viewPager);
        pagerAdapter.updateData(fragments, entries); // Update adapter with fragments and entries
        viewPager.setAdapter(pagerAdapter);
        // currentIndex still has its default of 0 here; false means no smooth-scroll animation.
        viewPager.setCurrentItem(currentIndex, false); // Set initial page

        currentFragment = pagerAdapter.getFragment(currentIndex); // Get current fragment
        viewPager.registerOnPageChangeCallback(new PageChangeListener(this)); // Register page change listener

        updateNavButtons();

        customImage = findViewById(R.id.imgCustom);
        mainView = findViewById(R.id.mainView);
        // Passing false skips the theme check and only reloads the custom background and accent
        // color.
        onLockStateChanged(false);

        // This must run before loadAd, because the ad placeholder shown there takes
        // adBackgroundColor. Otherwise the placeholder would get the Color.WHITE default.
        adBackgroundColor = ContextCompat.getColor(this, ThemeUtils.resolveResourceId(getTheme(), R.attr.bg_native_ads_style));

        // Try to load the real ad.
        String rootAdUnit = "ca-app-pub-0000000000000000/0000000000";
        if (AdUtils.canShowAds(this)) {
            loadAd(rootAdUnit, this);
        } else if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    /**
     * onDestroy handler.
     */
    @Override
    public void onDestroy() {
        // Set first so the eye-icon runnables posted from onResume and onPageSelected return early
        // if they run during or after teardown.
        destroyed = true; // Mark as destroyed

        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        if (savingDialog != null && savingDialog.isShowing()) {
            savingDialog.dismiss();
        }

        // Nulling the banner makes the onPause and onResume checks skip it after destroy.
        if (adView1 != null) {
            adView1.destroy();
            adView1 = null;
        }
        super.onDestroy();
    }

    /**
     * onPause for lifecycle.
     */
    @Override
    protected void onPause() {
        if (adView1 != null) adView1.pause();
        super.onPause();
    }

    /**
     * onResume for lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adView1 != null) adView1.resume();
        // The preference is read when the runnable runs, so a change made on another screen shows
        // on return.
        eyeIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateEyeIcon(AppPrefs.isProtectEyesEnabled());
            }
        }, 50);
        if (pendingBack) {
            pendingBack = false;
            handleBack(); // Re-handle pending back press
        }

        // Hide the bottom bar
        ViewUtils.setVisibilitySafe(bottomBar, View.GONE);
    }

    /**
     * onSaveInstanceState handler.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Each fragment is written under the same key pattern that onCreate reads back.
        for (int i = 0; i < pagerAdapter.fragments.size(); i++) {
            try {
                getSupportFragmentManager().putFragment(bundle, "DiaryEntryFragment_" + i,
                        pagerAdapter.fragments.get(i));
            } catch (IllegalStateException unused) {
            }
        }
    }

    /**
     * onWindowFocusChanged handler.
     */
    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
    }

    /**
     * Shows the dialog for deleting the current entry.
     */
    public final void showDeleteDialog() {
        // Only one delete dialog is shown at a time.
        if (currentEntry != null) {
            Dialog dialog = deleteDialog;
            if (dialog == null || !dialog.isShowing()) {
                int i = R.string.eh;
                deleteDialog = DialogUtils.showDefaultDialog(this, i, new DeleteDialogListener(this));
            }
        }
    }

    /**
     * Shows the popup menu.
     */
    public void showPopup() {
        if (isFinishing() || isDestroyed()) return; // Safety check

        // The popup is built once and reused for the life of the activity. onDestroy dismisses it.
        if (popupMenu == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.diary_detail_activity_popup, null, false);
            popupMenu = new SafePopupWindow(view); // Create popup
            popupMenu.setContentView(view);
            // −2 is ViewGroup.LayoutParams.WRAP_CONTENT.
            popupMenu.setWidth(-2); // Wrap content
            popupMenu.setHeight(-2);
            popupMenu.setOutsideTouchable(true);
            view.findViewById(R.id.ur).setOnClickListener(new EditClickListener(this)); // Edit button
            view.findViewById(R.id.uq).setOnClickListener(new MoreMenuClickListener(this)); // Delete button
            // 0 is View.VISIBLE.
            view.findViewById(R.id.us).setVisibility(0); // Print visible
            view.findViewById(R.id.us).setOnClickListener(new PrintClickListener(this)); // Print button
            view.findViewById(R.id.ut).setOnClickListener(new DeleteClickListener(this)); // Share button
        }

        // show the popup.
        anchorView.post(new ShowPopupTask(this));
    }

    /**
     * Listener for shot screen dialog
     */
    private static class SaveScreenshotListener extends DialogUtils.DialogCallback {
        private final WeakReference<DiaryDetailMDActivity> activityRef;
        Bitmap bitmap;

        public SaveScreenshotListener(DiaryDetailMDActivity activity, Bitmap bitmap) {
            this.activityRef = new WeakReference<>(activity);
            this.bitmap = bitmap;
        }

        @Override
        public void onDialogButtonClick(AlertDialog alertDialog, int whichButton) {
            // Only button 0 shares; other buttons just dismiss. If the activity is gone,
            // shareBitmap catches the resulting exception.
            DialogUtils.dismissSafely(activityRef.get(), alertDialog);
            if (whichButton == 0) {
                shareBitmap(activityRef.get(), bitmap);
            }
        }
    }

    /**
     * Callback of the delete confirmation dialog.
     */
    private static class DeleteDialogListener extends DialogUtils.DialogCallback {
        private final WeakReference<DiaryDetailMDActivity> activityRef;

        public DeleteDialogListener(DiaryDetailMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onButtonPressed(int i) {
            DiaryDetailMDActivity activity = activityRef.get();
            if (activity == null) return; // Guard against dead activity

            if (i == 0) { // Confirmed
                // Audio is stopped only when it was started while this same entry object was
                // current. lastEntry is recorded in onAudioStart.
                if (activity.lastEntry == activity.currentEntry) {
                    activity.stopAudio(); // Stop audio if current entry is being deleted
                }

                // The deletion is recorded before event 1003 is posted, so receivers that query
                // the manager see it.
                DiaryManager.getInstance().markDeleted(activity.currentEntry); // Mark deleted
                EventBus.getDefault().post(new EventMessage(1003)); // Post event
                activity.setResult(-1); // Result to parent activity

                // With more than one page, the entry is removed and the returned index becomes
                // current. Index, fragment and entry are updated together.
                if (activity.pagerAdapter.getItemCount() != 1) {
                    activity.currentIndex = activity.pagerAdapter.removeFragmentAt(activity.currentIndex);
                    activity.pagerAdapter.notifyDataSetChanged();
                    activity.viewPager.setCurrentItem(activity.currentIndex, false);
                    activity.currentFragment = activity.pagerAdapter.getFragment(activity.currentIndex);
                    activity.currentEntry = activity.currentFragment != null ? activity.currentFragment.getDiaryEntry() : null;
                } else {
                    // When the last page is deleted, the widget is refreshed and the screen
                    // closes.
                    ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance()); // Refresh widget
                    activity.finish(); // Finish activity if last entry deleted
                }
            }

            // This runs for every button, including cancel, and also after finish has been
            // requested.
            activity.updateNavButtons();

            try {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // Dismiss for delete dialog
                if (activity.deleteDialog != null && activity.deleteDialog.isShowing()) {
                    activity.deleteDialog.dismiss();
                }
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Runnable for sharing an image.
     */
    private static class ShareImageTask implements Runnable {
        /**
         * Runs on ThreadPools.cachedExecutor, so rendering and writing the PNG happen off the UI
         * thread. Only the share step is posted back with runOnUiThread.
         */
        public final int themeColor;
        private final WeakReference<DiaryDetailMDActivity> activityRef;

        public ShareImageTask(int i, DiaryDetailMDActivity diaryDetailActivity) {
            this.themeColor = i;
            this.activityRef = new WeakReference<>(diaryDetailActivity);
        }

        @Override
        public void run() {
            DiaryDetailMDActivity activity = activityRef.get();
            Bitmap drawDiaryToBitmap = DiaryRenderUtils.drawDiaryToBitmap(activity, activity.currentEntry,
                    AppPrefs.isDiaryDateFormatOne(), false, themeColor); // Draw entry to bitmap
            activity.runOnUiThread(new ShareImageReadyTask(
                    DiaryExporter.saveBitmapAsPng(
                            activity,
                            drawDiaryToBitmap,
                            activity.currentEntry.getFolder() + "_" + activity.fileDateFormat.format(Long.valueOf(activity.currentEntry.getDiaryTime())) + ".png")));
        }

        /**
         * Runnable for UI updates after share image is ready.
         */
        public class ShareImageReadyTask implements Runnable {
            public final Uri uri;

            public ShareImageReadyTask(Uri uri) {
                this.uri = uri;
            }

            @Override
            public void run() {
                DiaryDetailMDActivity activity = activityRef.get();
                if (activity == null) return;

                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // savingDialog is non-null here because saveAndShare starts this task only after
                // the dialog was created.
                if (activity.savingDialog.isShowing()) {
                    activity.savingDialog.dismiss();
                }

                ArrayList<Uri> arrayList = new ArrayList<>();
                arrayList.add(uri);
                // Null text means the shared text is just the watermark, or empty once it has been
                // removed; the saved image goes with it.
                activity.shareDiary(null, arrayList); // Share no text, with image URI
            }
        }
    }

    /**
     * Click listener for edit menu.
     */
    private static class EditClickListener implements View.OnClickListener {
        private final WeakReference<DiaryDetailMDActivity> activityRef;

        public EditClickListener(DiaryDetailMDActivity diaryDetailActivity) {
            this.activityRef = new WeakReference<>(diaryDetailActivity);
        }

        @Override
        public void onClick(View view) {
            DiaryDetailMDActivity activity = activityRef.get();
            if (activity.currentEntry != null) {
                Intent intent = new Intent(activity, EditorMDActivity.class);
                intent.putExtra("diary_entry_folder", activity.currentEntry.getFolder()); // Pass FOLDER
                intent.putExtra("fromPage", "detail");
                activity.startActivityForResult(intent, 1002); // Start editor for editing
            }
            activity.dismissPopup(); // Dismiss popup

        }
    }

    /**
     * Click listener for more menu (shows delete dialog).
     */
    private static class MoreMenuClickListener implements View.OnClickListener {
        private final WeakReference<DiaryDetailMDActivity> activityRef;

        public MoreMenuClickListener(DiaryDetailMDActivity diaryDetailActivity) {
            this.activityRef = new WeakReference<>(diaryDetailActivity);
        }

        @Override
        public void onClick(View view) {
            activityRef.get().showDeleteDialog(); // Show delete dialog
            activityRef.get().dismissPopup(); // Dismiss popup
        }
    }

    /**
     * Click listener for print option.
     */
    private static class PrintClickListener implements View.OnClickListener {
        private final WeakReference<DiaryDetailMDActivity> activityRef;

        public PrintClickListener(DiaryDetailMDActivity diaryDetailActivity) {
            this.activityRef = new WeakReference<>(diaryDetailActivity);
        }

        @Override
        public void onClick(View view) {
            DiaryDetailMDActivity activity = activityRef.get();
            if (activity == null) return;

            // baseContext must be non-null for printing; the popup is dismissed and audio stopped
            // in either case.
            if (activity.currentEntry != null && activity.baseContext != null) {
                PrinterMD.printEntries(
                        activity.baseContext,
                        "MyDiary_" + activity.fileDateFormat.format(Long.valueOf(activity.currentEntry.getDiaryTime())) + "_" + System.currentTimeMillis() + ".pdf",
                        Collections.singletonList(activity.currentEntry));
            }

            activity.dismissPopup(); // Dismiss popup
            activity.stopAudio(); // Stop audio
        }
    }

    /**
     * Click listener for the share option in the popup.
     */
    private static class DeleteClickListener implements View.OnClickListener {
        private final WeakReference<DiaryDetailMDActivity> activityRef;

        public DeleteClickListener(DiaryDetailMDActivity diaryDetailActivity) {
            this.activityRef = new WeakReference<>(diaryDetailActivity);
        }

        @Override
        public void onClick(View view) {
            DiaryDetailMDActivity activity = activityRef.get();
            if (activity.currentEntry != null) {
                AlertDialog dialog = DialogUtils.createDialogFromLayout(activity,
                        R.layout.diary_detail_activity_dialog,
                        R.id.a0h,
                        R.id.a0i,
                        new DeleteConfirmListener()); // Share options dialog
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(true);
                    View firstButton = dialog.findViewById(R.id.qs);
                    if (firstButton != null) {
                        firstButton.setVisibility(0); // Show first button
                    }
                    View secondButton = dialog.findViewById(R.id.a0i);
                    if (secondButton != null) {
                        // 8 is View.GONE.
                        secondButton.setVisibility(8); // Hide second button
                    }
                    ((TextView) dialog.findViewById(R.id.u0))
                            .setText(activity.getResources().getString(R.string.gu)); // Set title
                    ((TextView) dialog.findViewById(R.id.text_mess)).setText(activity.getResources()
                            .getString(R.string.ai)); // Set message
                }
            }
            activity.dismissPopup(); // Dismiss popup
        }

        /**
         * Saves the entry as an image and shares it.
         */
        public class DeleteRunnable implements Runnable {
            @Override
            public void run() {
                DiaryDetailMDActivity activity = activityRef.get();
                activity.saveAndShare(); // Save and share
            }
        }

        /**
         * Listener for the share options dialog.
         */
        public class DeleteConfirmListener extends DialogUtils.DialogCallback {
            @Override
            public void onDialogButtonClick(AlertDialog alertDialog, int i) {
                DiaryDetailMDActivity activity = activityRef.get();
                if (!activity.isFinishing() && !activity.isDestroyed() && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                // Button 1 shares the entry as text. Button 0 saves it as an image once storage
                // permission is available.
                if (i == 1) { // OK (share)
                    ArrayList<Uri> imageUris = activity.currentEntry.getAllImageUri(); // Get image URIs
                    SimpleDateFormat format = AppPrefs.isDiaryDateFormatOne() ? activity.dateTimeFormat
                            : activity.dateFormat; // Format based on pref
                    activity.shareDiary(activity.currentEntry.getShareText(format), imageUris); // Share with text
                } else if (i == 0) { // Save
                    BaseActivity.withStoragePermission(activity, new DeleteRunnable()); // Action with permission
                }

            }
        }
    }

    private static class ShowPopupTask implements Runnable {
        private final WeakReference<DiaryDetailMDActivity> activityRef;

        public ShowPopupTask(DiaryDetailMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // The state is checked again because the activity can finish, or the anchor can
            // detach, between post and run. Showing a popup on a detached anchor can fail.
            DiaryDetailMDActivity activity = activityRef.get();
            // Double-check inside the runnable
            if (!activity.isFinishing() && !activity.isDestroyed()
                    && activity.anchorView.isAttachedToWindow()) {
                if (activity.popupMenu != null && !activity.popupMenu.isShowing()) {
                    // The −1 dp vertical offset overlaps the anchor slightly; at density 3 this is
                    // −3 px.
                    activity.popupMenu.showAsDropDown(activity.anchorView, 0, ViewUtils.dpToPxInt(-1));
                }
                // The overlay is reapplied even when the popup is already showing.
                BaseActivity.setPopupOverlay(activity.popupMenu, AppPrefs.isProtectEyesEnabled());
            }
        }
    }

    /**
     * Internal class to handle page changes in the ViewPager.
     */
    private static class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        private final WeakReference<DiaryDetailMDActivity> activityRef;

        public PageChangeListener(DiaryDetailMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            DiaryDetailMDActivity activity = activityRef.get();
            // Out-of-range positions leave index, fragment and entry unchanged. The background
            // below is then taken from the previous fragment.
            if (activity.pagerAdapter != null && position >= 0 && position < activity.pagerAdapter.getItemCount()) {
                activity.currentIndex = position;
                activity.currentFragment = activity.pagerAdapter.getFragment(position);
                activity.currentEntry = activity.currentFragment.getDiaryEntry(); // DiaryEntry
            }

            // Apply background selected page
            activity.applyBackground(activity.currentFragment.getBackgroundEntry());

            activity.updateNavButtons(); // After UI updated
            // Posted so the preference is read after the page change has finished.
            activity.eyeIcon.post(new Runnable() {
                @Override
                public void run() {
                    // Get pref and update safely
                    boolean isProtected = AppPrefs.isProtectEyesEnabled();
                    activity.updateEyeIcon(isProtected);
                }
            });
        }

    }
}
