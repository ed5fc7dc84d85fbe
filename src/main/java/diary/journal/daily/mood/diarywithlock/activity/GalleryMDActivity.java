/*
 * Shows a list of image URIs from the launching intent in a swipeable card pager, opening at a
 * requested index. The toolbar lets the user save the current image, share it or go back. Saving
 * loads the bitmap and writes a PNG on a background executor, then posts the result back to the UI
 * thread. There, it shows a toast, hides the loading view and clears isSaving. That flag blocks a
 * second save and the back action while a save is running. A receiver for "ACTION_WIDGET_CREATE"
 * finishes the activity; it is registered in onCreate and unregistered in onDestroy.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager2.widget.ViewPager2;

import com.gyf.immersionbar.ImmersionBar;

import app.ui.adapter.GalleryAdapter;
import editor.style.BaseActivity;
import diary.journal.daily.mood.diarywithlock.R;
import app.export.CardPageTransformer;
import app.export.DiaryExporter;
import app.util.BitmapManager;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryMDActivity extends BaseActivity implements View.OnClickListener {
    public GalleryAdapter adapter;
    /**
     * Start page from the intent, clamped into range in onCreate; goToNextPage pages forward from
     * this value.
     */
    public int currentIndex;
    BroadcastReceiver finishReceiver;
    public View loadingView;
    public ViewPager2 viewPager;
    public Handler handler2 = new Handler();
    public ArrayList<Uri> imageUris = new ArrayList<>();
    public Runnable autoAdvanceRunnable = new NextPageRunnable();
    /**
     * Set in saveImage and cleared in PostSaveRunnable, both on the UI thread, so reads from
     * onBackPressed and saveImage see a consistent value.
     */
    public boolean isSaving = false;

    public class BackClickListener implements View.OnClickListener {
        public BackClickListener() {
        }

        @Override
        public void onClick(View view) {
            GalleryMDActivity.this.onBackPressed();
        }
    }

    public class NextPageRunnable implements Runnable {
        public NextPageRunnable() {
        }

        @Override
        public void run() {
            GalleryMDActivity.this.goToNextPage();
        }
    }

    /**
     * A tap while a save is running is ignored. Otherwise the loading view is shown (0 is VISIBLE)
     * before the work is handed to the save executor.
     */
    public final void saveImage(Uri uri) {
        if (this.isSaving) {
            return;
        }
        this.isSaving = true;
        ViewUtils.setVisibilitySafe(this.loadingView, 0);
        ThreadPools.getSaveExecutor().execute(new SaveImageRunnable(this, uri));
    }

    public void goToNextPage() {
        ViewPager2 viewPager2 = this.viewPager;
        // Paging is skipped until onCreate has created the pager and adapter.
        if (viewPager2 == null || this.adapter == null) {
            return;
        }
        int index = this.currentIndex;
        // Stops at the last page. With 5 items, index 3 scrolls smoothly to 4, while index 4 does
        // nothing.
        if (index < this.adapter.getItemCount() - 1) {
            this.viewPager.setCurrentItem(index + 1, true);
        }
    }

    protected void registerFinishReceiver() {
        // Any earlier receiver is unregistered first, so calling this again replaces the
        // registration instead of adding a second one.
        BroadcastReceiver broadcastReceiver = this.finishReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_WIDGET_CREATE");
        this.finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GalleryMDActivity.this.finish();
            }
        };
        // Android 14 requires context-registered receivers to declare whether they are exported;
        // older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 34) {
            // 4 = Context.RECEIVER_NOT_EXPORTED
            registerReceiver(this.finishReceiver, intentFilter, 4);
        } else {
            registerReceiver(this.finishReceiver, intentFilter);
        }
    }

    // Back is ignored while an image is being saved.
    @Override
    public void onBackPressed() {
        if (this.isSaving) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The page index comes from the pager, not currentIndex, and is bounds-checked against the
        // adapter's list before it is used.
        List<Uri> items = this.adapter.getItems();
        int currentItem = this.viewPager.getCurrentItem();
        int id = view.getId();
        // Download saves and the o0 id shares, both only for an in-range page. The ny id goes
        // back, and any other id does nothing.
        if (id == R.id.btn_download) {
            if (currentItem < 0 || currentItem >= items.size()) {
                return;
            }
            saveImage(items.get(currentItem));
        } else if (id != R.id.ny) {
            if (id != R.id.o0 || currentItem < 0 || currentItem >= items.size()) {
                return;
            }
            shareImageUri(items.get(currentItem));
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gallery_activity);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        // Icon darkness follows isNightMode, and fullScreen lets content draw under the system
        // bars.
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        immersionBar.fullScreen(true);
        immersionBar.init();
        // The portrait lock (1 is SCREEN_ORIENTATION_PORTRAIT) is skipped on API 26 and 27, which
        // keep their default orientation.
        if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
            setRequestedOrientation(1);
        }
        // Because the layout draws under the status bar, these two views are pushed down by its
        // height.
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);
        findViewById(R.id.o1).setPadding(0, statusBarHeight, 0, 0);
        findViewById(R.id.o2).setPadding(0, statusBarHeight, 0, 0);
        getIntent().getStringExtra("fromPage");
        this.currentIndex = getIntent().getIntExtra("diary_image_index", 0);
        ArrayList<Uri> parcelableArrayListExtra = getIntent().getParcelableArrayListExtra("uri_list");
        this.imageUris = parcelableArrayListExtra;
        int index = this.currentIndex;
        // An out-of-range index falls back to the first image; for example, index 7 with 3 URIs
        // becomes 0.
        if (index < 0 || index >= parcelableArrayListExtra.size()) {
            this.currentIndex = 0;
        }
        this.viewPager = (ViewPager2) findViewById(R.id.nw);
        // Three pages kept alive on each side give the card transformer neighbouring pages to lay
        // out during swipes.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setPageTransformer(new CardPageTransformer(this.viewPager));
        GalleryAdapter galleryAdapter = new GalleryAdapter();
        this.adapter = galleryAdapter;
        galleryAdapter.setItems(this.imageUris);
        this.viewPager.setAdapter(this.adapter);
        ViewUtils.disableChildAnimations(this.viewPager);
        // false jumps to the start page without a scroll animation.
        this.viewPager.setCurrentItem(this.currentIndex, false);
        findViewById(R.id.ny).setOnClickListener(this);
        findViewById(R.id.nz).setOnClickListener(this);
        findViewById(R.id.o0).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        // 0 is VISIBLE and 8 is GONE, so the nz button is hidden and its click does nothing.
        findViewById(R.id.ny).setVisibility(0);
        findViewById(R.id.o0).setVisibility(0);
        findViewById(R.id.nz).setVisibility(8);
        // Tapping an image itself acts like back.
        this.adapter.setItemClickListener(new BackClickListener());
        this.loadingView = findViewById(R.id.pn);
        resolveAccentColor();
        // Progress bar tinting only happens when resolveAccentColor leaves a non-zero accentColor.
        if (accentColor != 0) {
            UiUtils.tintProgressBar((ProgressBar) findViewById(R.id.progressBar), accentColor);
        }
        registerFinishReceiver();
    }

    @Override
    public void onDestroy() {
        BroadcastReceiver broadcastReceiver = this.finishReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // Removes any pending auto-advance callback so it cannot fire after the activity is
        // destroyed.
        this.handler2.removeCallbacks(this.autoAdvanceRunnable);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class SaveImageRunnable implements Runnable {
        public final Context context;
        public final Uri uri;

        public SaveImageRunnable(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public void run() {
            // Stays null when loading or saving throws, which PostSaveRunnable reports as a
            // failure.
            Uri uri = null;
            try {
                Bitmap loadFromUri = BitmapManager.getInstance().loadUriBitmap(this.context, this.uri, false);
                // The file name gets the current time in milliseconds, so each save gets a
                // distinct name.
                uri = DiaryExporter.saveBitmapAsPng(this.context, loadFromUri, "picture_" + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted whether or not the save succeeded, so the loading view is always hidden and
            // isSaving is always cleared.
            GalleryMDActivity.this.runOnUiThread(new PostSaveRunnable(uri));
        }

        public class PostSaveRunnable implements Runnable {
            public final Uri uri;

            public PostSaveRunnable(Uri uri) {
                this.uri = uri;
            }

            @Override
            public void run() {
                int messageRes;
                if (this.uri != null) {
                    // Below API 29 the saved file is announced to the media scanner both by
                    // broadcast and by scanFile on the URI path; from 29 on this step is skipped.
                    if (Build.VERSION.SDK_INT < 29) {
                        GalleryMDActivity.this.baseContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", this.uri));
                        MediaScannerConnection.scanFile(GalleryMDActivity.this.baseContext, new String[]{this.uri.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String str, Uri uri) {
                            }
                        });
                    }
                    // A success or failure message is chosen depending on whether a URI came back.
                    messageRes = R.string.lu_;
                } else {
                    messageRes = R.string.lt_;
                }
                ViewUtils.showToastSafe(SaveImageRunnable.this.context, messageRes);
                ViewUtils.setVisibilitySafe(GalleryMDActivity.this.loadingView, 8);
                // Cleared last, after the UI is reset, which re-enables saving and the back
                // action.
                GalleryMDActivity.this.isSaving = false;
            }
        }
    }
}
