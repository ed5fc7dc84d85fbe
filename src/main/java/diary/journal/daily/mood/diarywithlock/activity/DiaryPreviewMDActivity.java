/*
 * Shows the current diary entry from DiaryManager in read-only form. onCreate picks a theme mode
 * from the entry's background before super.onCreate, binds the views, and then posts a
 * LayoutRunnable so that populateEditor fills the editor layer after layout. populateEditor
 * applies the background, then adds the text, image and audio bodies in list order, then tags,
 * font and stickers. The image callbacks open the gallery over a URI list that joins all image
 * widgets, or open the video player, and stop audio after launching either one. A banner ad is
 * requested only when AdUtils allows it, and the last one created is destroyed in onDestroy.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.entry.BackgroundEntryNew;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBody;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyAudio;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyImage;
import diary.journal.daily.mood.diarywithlock.entry.DiaryBodyText;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryStickerInfo;
import diary.journal.daily.mood.diarywithlock.entry.MediaInfo;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.view.BgScreenMDView;
import diary.journal.daily.mood.diarywithlock.view.BgScreenViewMDEditor;
import diary.journal.daily.mood.diarywithlock.view.EditorMDContainer;
import diary.journal.daily.mood.diarywithlock.view.EditorMDLayer;
import diary.journal.daily.mood.diarywithlock.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.editor.BaseListItem;
import app.editor.ImageWidget;
import app.editor.MediaItem;
import app.util.AppPrefs;
import app.util.ThemeUtils;
import app.util.ViewUtils;
import ads.AdUtils;
import editor.style.BaseActivity;

/**
 * Preview screen for the current diary entry. It is read-only: image taps open the gallery or
 * video player, and the only click it handles is R.id.xd.
 */
public class DiaryPreviewMDActivity extends BaseActivity implements View.OnClickListener, EditorMDLayer.ImageClickListener {
    /**
     * Holds the activity weakly so a queued post does not keep a closed activity alive; run skips
     * populating when the activity was collected, is finishing or is destroyed.
     */
    private static class LayoutRunnable implements Runnable {
        private final WeakReference<DiaryPreviewMDActivity> activityRef;

        public LayoutRunnable(DiaryPreviewMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            DiaryPreviewMDActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.populateEditor(activity.editorContainer.getEditorLayer());
            }
        }
    }

    public BgScreenMDView bgScreen;
    public EditorMDContainer editorContainer;
    public ImageView customImage;
    /**
     * bgEditorPrimary and bgEditorSecondary both receive the same background entry in
     * applyBackground; each is null-checked there.
     */
    public BgScreenViewMDEditor bgEditorPrimary;
    public BgScreenViewMDEditor bgEditorSecondary;

    private RelativeLayout bannerLayer;
    private AdView adView;
    /**
     * Replaced in onCreate by the color resolved from the theme's bg_native_ads_style attribute,
     * before loadAd hands it to the placeholder.
     */
    private int adBackgroundColor = Color.WHITE;

    /**
     * Returns early according to the AdUtils flags, and clears bannerLayer when ads cannot be
     * shown. Otherwise it detaches any earlier banner, shows a placeholder, and creates a new
     * banner. The banner's listener empties and hides it when loading fails, and passes it to
     * showNativeBanner when it loads.
     */
    private void loadAd(String adId, Context mContext) {
        if (AdUtils.adsEnabled || !AdUtils.testMode) return;
        if (!AdUtils.testMode || !AdUtils.canShowAds(mContext)) {
            if (bannerLayer != null) bannerLayer.removeAllViews();
            return;
        }

        // One of two fixed colors, chosen by night mode; onAdLoaded captures it and passes it to
        // showNativeBanner.
        int mColor = Color.parseColor(computeNightMode() ? "#FFFFFF" : "#69758C");

        // An earlier banner is removed from its parent before the adView field is replaced, so the
        // old view is not left in the layout.
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }

        setupAdBanner();

        adView = AdUtils.createBannerAd(this, adId, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Exceptions are swallowed, so a failed load only empties the banner layer and
                // hides the view.
                try {
                    super.onAdFailedToLoad(loadAdError);
                    if (bannerLayer != null) bannerLayer.removeAllViews();
                    if (adView != null) adView.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adView != null) adView.setVisibility(View.VISIBLE);
                AdUtils.showNativeBanner(mContext, bannerLayer, adView, mColor);
            }
        });
    }

    private void setupAdBanner() {
        AdUtils.showBannerPlaceholder(this, bannerLayer, null, adBackgroundColor);
    }


    /**
     * When a lock is selected and themeMode differs from MvpMDApp.themeResId, the activity adopts
     * that theme and recreates itself. Otherwise it only refreshes pendingUrl from the stored
     * custom background. onCreate calls this with false, so at startup it only reads pendingUrl.
     */
    @Override
    public void onLockStateChanged(boolean isLockSelected) {

        if (isLockSelected && themeMode != MvpMDApp.themeResId) {
            themeMode = MvpMDApp.themeResId;
            recreate();
        } else {
            pendingUrl = AppPrefs.getCustomBgAdd();
        }
    }

    /**
     * Must run after the editor layer is laid out; onCreate posts it through LayoutRunnable. The
     * first text body goes through addFirstTextBody and later ones through addTextBody. For
     * example, bodies [image, text, text] give an image widget, then the first text, then a second
     * text. With no entry or no text body, a null first text body is still added, so the editor
     * always has one.
     */
    public final void populateEditor(EditorMDLayer editorLayer) {
        DiaryEntry diaryEntry = DiaryManager.getInstance().getCurrentEntry();
        boolean hasTextBody = false;
        if (diaryEntry != null) {
            applyBackground(diaryEntry.findBackgroundEntry());

            editorLayer.loadEntry(diaryEntry);

            for (DiaryBody body : diaryEntry.getDiaryBodyList()) {
                if (body instanceof DiaryBodyText) {
                    DiaryBodyText bodyText = (DiaryBodyText) body;

                    if (!hasTextBody) {
                        hasTextBody = true;
                        editorLayer.addFirstTextBody(bodyText);
                    } else {
                        editorLayer.addTextBody(bodyText);
                    }
                } else if (body instanceof DiaryBodyImage) {

                    DiaryBodyImage bodyImage = (DiaryBodyImage) body;
                    // Images take their alignment from the title text's gravity, so the entry must
                    // carry a title with title text.
                    editorLayer.addImageWidget(bodyImage, diaryEntry, diaryEntry.getDiaryTitle().getTitleText().getGravity());

                } else if (body instanceof DiaryBodyAudio) {
                    DiaryBodyAudio bodyAudio = (DiaryBodyAudio) body;

                    editorLayer.addAudioWidget(bodyAudio, diaryEntry);
                }
            }

            editorLayer.loadTags(diaryEntry);
            editorLayer.setFontHEntry(DiaryManager.fontOf(diaryEntry));
        }

        // Empty first text body when the entry has no text
        if (!hasTextBody) {
            editorLayer.addFirstTextBody(null);
        }
        // Stickers are added after bodies, tags and font; a null list or a null sticker is
        // skipped.
        if (diaryEntry != null) {
            List<DiaryStickerInfo> stickerList = diaryEntry.getStickerList();
            if (stickerList != null) {
                for (DiaryStickerInfo sticker : stickerList) {
                    if (sticker != null) {
                        editorLayer.addStickerWidget(sticker, diaryEntry);
                    }
                }
            }
        }
    }


    /**
     * The same entry, which may be null when the diary entry has none, is passed unchanged to each
     * editor view that exists.
     */
    public final void applyBackground(BackgroundEntryNew bg) {
        if (this.bgEditorPrimary != null) {
            this.bgEditorPrimary.setBackgroundEntry(bg);
        }
        if (this.bgEditorSecondary != null) {
            this.bgEditorSecondary.setBackgroundEntry(bg);
        }
    }

    /**
     * Builds one URI list from every image widget in layout order and opens the gallery at the
     * tapped image. Once the tapped widget is reached, selectedThis stays true, and the search
     * runs over that widget's mediaList (skipping videos) until a match is found. Example: widget
     * A has 2 images and the tapped widget B has 3. If the second image of B matches, uriList
     * holds 5 URIs and itemIdx becomes 3.
     */
    @Override
    public void onImageChanged(ImageWidget imageWidget, MediaItem mediaItem, int index) {
        boolean selectedThis = false;

        List<BaseListItem> widgetList = editorContainer.getEditorLayer().getInputWidgets();
        ArrayList<Uri> uriList = new ArrayList<>();
        Uri selectedImg = null;

        for (BaseListItem widget : widgetList) {
            if (widget instanceof ImageWidget) {

                ImageWidget thisWidget = (ImageWidget) widget;
                if (imageWidget == thisWidget) {
                    selectedThis = true;
                }

                ArrayList<Uri> contentUris = thisWidget.getContentUris();

                if (selectedThis) {
                    for (MediaInfo media : thisWidget.mediaList) {
                        if (media.isVideo()) continue;

                        // Three match rules are tried: content to content, content to the item's
                        // local URI, and local to local. Each result comes from parseContentUri,
                        // so it can be compared with the getContentUris entries below.
                        if (media.contentUri != null && media.contentUri.equals(mediaItem.getMedia().contentUri)) {
                            selectedImg = media.parseContentUri();
                        } else if (media.contentUri != null && media.contentUri.equals(mediaItem.getMedia().localUri)) {
                            selectedImg = media.parseContentUri();
                        } else if (media.localUri != null && media.localUri.equals(mediaItem.getMedia().localUri)) {
                            selectedImg = media.parseContentUri();
                        }

                        if (selectedImg != null) break;
                    }
                }

                uriList.addAll(contentUris);

                if (!selectedThis) {
                    index += contentUris.size();
                }
            }
        }
        int itemIdx = -1;
        for (int i = 0; i < uriList.size(); i++) {
            // Compares by string form, and the first equal entry wins. If nothing matched, itemIdx
            // stays -1 and is passed to openGallery as is.
            if (selectedImg != null && uriList.get(i).toString().equals(selectedImg.toString())) {
                itemIdx = i;
                break;
            }
        }
        BaseActivity.openGallery(this, uriList, itemIdx, "edit");

        stopAudio();
    }

    @Override
    public void onImageRemoved(ImageWidget imageWidget, MediaItem mediaItem) {
        // no-ops
    }

    @Override
    public void onImageTapped(ImageWidget imageWidget) {
        // no-ops
    }

    /**
     * Video taps open the player for this media item; audio is stopped after the launch call.
     */
    @Override
    public void onImageSelected(ImageWidget imageWidget, MediaItem mediaItem) {
        BaseActivity.openVideoPlayer(this, mediaItem.getMedia(), "edit");
        stopAudio();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xd) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView; with no entry or no background,
        // applyThemeMode is not called.
        DiaryEntry diaryEntry = DiaryManager.getInstance().getCurrentEntry();
        if (diaryEntry != null) {
            BackgroundEntryNew bgEntry = diaryEntry.findBackgroundEntry();
            if (bgEntry != null) {
                applyThemeMode(true, bgEntry.isLight(), false);
            }
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.diary_preview_activity);

        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Dark status bar text and navigation icons follow isDarkTheme when the theme was changed,
        // and isNightMode otherwise.
        immersionBar.statusBarDarkFont(isThemeChanged() ? isDarkTheme() : isNightMode());
        immersionBar.navigationBarDarkIcon(isThemeChanged() ? isDarkTheme() : isNightMode(), 0.2f);
        immersionBar.init();

        // API levels 26 and 27 are skipped, so no orientation is requested on them.
        if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
            //noinspection SourceLockedOrientationActivity
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        int statusBar = ViewUtils.getStatusBarHeight(this);
        // Top padding equal to the status bar height keeps this view's content below the status
        // bar.
        findViewById(R.id.xi).setPadding(0, statusBar, 0, 0);

        bgScreen = findViewById(R.id.xe);

        bgEditorPrimary = findViewById(R.id.kf);
        bgEditorSecondary = findViewById(R.id.li);
        editorContainer = findViewById(R.id.xf);

        findViewById(R.id.xd).setOnClickListener(this);

        EditorMDLayer editorLayer = editorContainer.getEditorLayer();

        // Posted so populateEditor runs after the layer is attached and laid out; LayoutRunnable
        // guards against the activity ending in between.
        editorLayer.post(new LayoutRunnable(this));

        editorLayer.setImageClickListener(this);
        editorLayer.setAudioListener(this);

        customImage = findViewById(R.id.imgCustom);

        // At startup this only loads pendingUrl, because no lock is selected.
        onLockStateChanged(false);
        this.bannerLayer = findViewById(R.id.mp_rl_banner_adaptive);

        // Banner background color from the theme
        adBackgroundColor = ContextCompat.getColor(this,
            ThemeUtils.resolveResourceId(getTheme(), R.attr.bg_native_ads_style));
        // loadAd checks AdUtils.canShowAds again, so both paths may clear the banner layer.
        if (AdUtils.canShowAds(this)) {
            loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);
        } else {
            if (bannerLayer != null) bannerLayer.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the banner held in adView is destroyed; earlier ones were already replaced in
        // loadAd.
        if (adView != null) adView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides any soft keyboard each time the preview comes back to the foreground.
        hideSoftInput(null);
    }
}
