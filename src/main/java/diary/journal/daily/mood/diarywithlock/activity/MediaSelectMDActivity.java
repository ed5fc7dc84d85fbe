/*
 * Lets the user pick images or videos from device albums, or capture a photo, and hands the choice
 * back to the caller through setResult. onCreate reads the shared FilterSettings singleton, wires
 * the views, builds two MediaSelectionFragment pages in a ViewPager2 and starts AlbumLoader. The
 * loaded album cursor feeds AlbumAdapter and the spinner, and CursorSwapTask, spinner picks and
 * page changes push the chosen album into the visible fragment through updateFragmentMedia. The
 * picks live in selectedCollection, whose count enables the done controls. Results leave through
 * onClick, onActivityResult and ResultApplyTask, and the launch extras select_for_template and
 * select_for_none decide which extras go back.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gyf.immersionbar.ImmersionBar;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.utils.AlbumsMDSpinner;
import diary.journal.daily.mood.diarywithlock.activity.utils.SelectedItemMDCollection;
import diary.journal.daily.mood.diarywithlock.activity.utils.MediaSelectionFragment;
import diary.journal.daily.mood.diarywithlock.activity.utils.MediaSelectionAdapter;

import app.export.FragmentListAdapter;
import app.export.MediaUriItem;
import app.util.AppPrefs;
import app.util.FilePathResolver;
import app.util.ThemeUtils;
import app.util.UiUtils;
import app.util.ViewUtils;
import editor.style.BaseActivity;
import entity.Album;
import entity.FilterSettings;
import entity.MediaItem;
import model.AlbumLoader;
import dialog.MessageDialog;
import media.MediaSizeUtils;
import camera.CaptureHelper;
import media.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class MediaSelectMDActivity extends BaseActivity implements
        AlbumLoader.LoaderCallbacks,
        AdapterView.OnItemSelectedListener,
        MediaSelectionFragment.SelectedItemProvider,
        View.OnClickListener, MediaSelectionAdapter.SelectionCallback,
        MediaSelectionAdapter.PreviewCallback, MediaSelectionAdapter.CameraCallback, AlbumsMDSpinner.PopupShowListener {

    /**
     * Set from the launch extra select_for_template; when true, the a0b and done clicks pass
     * template_entry along with the picked paths and uris.
     */
    public boolean selectForTemplate;
    /**
     * Set from the launch extra select_for_none; onResume also uses it to force selectionMode 5 on
     * the shared FilterSettings.
     */
    public boolean selectForNone;
    /**
     * Shared as the empty view of both fragments, assigned in init.
     */
    View footerView;

    /**
     * The fragment on the visible page, kept in step by PageChangeListener; album refreshes and
     * post-result calls go only to it.
     */
    public MediaSelectionFragment currentFragment;
    public List<MediaSelectionFragment> fragments = new ArrayList<>();

    /**
     * The process-wide FilterSettings instance, read before super.onCreate so every later step
     * sees the same settings object.
     */
    public FilterSettings selectionSpec;
    android.content.BroadcastReceiver finishReceiver;

    public AlbumsMDSpinner albumsSpinner;
    public AlbumAdapter albumAdapter;
    /**
     * Holds the current picks; its count enables the done controls, and it is saved and restored
     * with the instance state.
     */
    public SelectedItemMDCollection selectedCollection = new SelectedItemMDCollection(this);
    public View bottomDoneView;
    public View bottomPreviewView;
    public ViewPager2 viewPager;
    public ImageView doneImage;
    public TabLayout tabLayout;
    public ProgressBar progressBar;

    public CaptureHelper mediaStoreCompat;
    /**
     * Loads the album list and remembers which album index is current; attached, restored and
     * loaded in onCreate, released in onDestroy.
     */
    public final AlbumLoader mediaSelectionHolder = new AlbumLoader();
    public ImageView customImage;
    public FragmentListAdapter<MediaSelectionFragment> pagerAdapter;
    /**
     * Capture target returned by takePhoto; used when mediaStoreCompat has no capture Uri, and
     * kept across recreation as the capture_uri string.
     */
    Uri captureUri;
    /**
     * Bound to the main looper so CursorSwapTask runs on the UI thread after the current callback
     * returns.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        selectionSpec = FilterSettings.getInstance();
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, ThemeUtils.resolveResourceId(getTheme(), R.attr.fw));
        // When the shared settings forbid selection, the caller gets RESULT_CANCELED and no layout
        // or loader is set up.
        if (!selectionSpec.canSelect) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.media_select_activity);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2f);
        immersionBar.init();

        registerFinishReceiver();
        selectForTemplate = getIntent().getBooleanExtra("select_for_template", false);
        selectForNone = getIntent().getBooleanExtra("select_for_none", false);
        if (selectionSpec.isOrientationFixed()) {
            setRequestedOrientation(selectionSpec.requestedOrientation);
        }

        if (selectionSpec.captureEnabled) {
            mediaStoreCompat = new CaptureHelper(this);
            // Capture is only possible with a strategy set, so enabling capture without one stops
            // creation with a RuntimeException.
            if (selectionSpec.captureStrategy == null)
                throw new RuntimeException("Don't forget to set CaptureStrategy.");
            mediaStoreCompat.setCaptureStrategy(selectionSpec.captureStrategy);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.a09);
        setSupportActionBar(toolbar);
        findViewById(R.id.a05);
        customImage = (ImageView) findViewById(R.id.imgCustom);
        footerView = findViewById(R.id.a07);
        bottomPreviewView = findViewById(R.id.a0b);
        bottomDoneView = findViewById(R.id.a0a);
        doneImage = (ImageView) findViewById(R.id.imgSave);
        doneImage.setImageTintList(ColorStateList.valueOf(UiUtils.getColorAttr(this, R.attr.circle_add)));
        doneImage.setOnClickListener(this);

        findViewById(R.id.a0_).setOnClickListener(this);
        bottomPreviewView.setOnClickListener(this);
        bottomDoneView.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.xm);
        // Selection is restored before init builds the fragments, which read it through
        // getSelectedItems.
        selectedCollection.restoreState(savedInstanceState);
        // Runs before init because init reads accentColor for the tab indicator; with false, the
        // theme-recreate branch is skipped.
        onLockStateChanged(false);
        init();

        albumAdapter = new AlbumAdapter(this, null, false);
        albumsSpinner = new AlbumsMDSpinner(this);
        albumsSpinner.setPopupShowListener(this);
        albumsSpinner.setOnItemSelectedListener(this);
        TextView albumSpinner = (TextView) findViewById(R.id.tv_folder);
        albumsSpinner.bindTextView(albumSpinner);
        albumsSpinner.setAnchorView(findViewById(R.id.llbottom));
        albumsSpinner.setAdapter(albumAdapter);
        // Order matters: attach registers this activity for the cursor callbacks, restore brings
        // back the saved album index, and load starts the query that ends in onAlbumCursorLoaded
        // or resetAlbumCursor.
        mediaSelectionHolder.attach(this, this);
        mediaSelectionHolder.restore(savedInstanceState);
        mediaSelectionHolder.load();
    }

    @Override
    public void onLockStateChanged(boolean hasLock) {
        // On a lock change with a new app theme the activity is recreated and the rest is skipped,
        // since the new instance resolves colors again.
        if (hasLock) {
            if (themeMode != MvpMDApp.themeResId) {
                themeMode = MvpMDApp.themeResId;
                recreate();
                return;
            }
        }
        pendingUrl = AppPrefs.getCustomBgAdd();
        resolveAccentColor();
        // A resolved accent tints the done view; otherwise accentColor falls back to the gn theme
        // attribute and the done view keeps its own background.
        if (accentColor != 0) {
            UiUtils.tintBackground(this.bottomDoneView, accentColor);
        } else {
            accentColor = UiUtils.getColorAttr(this, R.attr.gn);
        }
        // Right-to-left layouts turn the back control by 180 degrees so it points the other way.
        if (isRtl(getResources())) {
            findViewById(R.id.a0_).setRotation(180);
        }
    }

    public final void init() {
        viewPager = findViewById(R.id.a7z);
        tabLayout = findViewById(R.id.a34);
        int i = this.accentColor;
        if (i != 0) {
            tabLayout.setSelectedTabIndicatorColor(i);
        }
        // A limit of 3 keeps both pages alive, so switching tabs does not rebuild a fragment.
        viewPager.setOffscreenPageLimit(3);
        // Cleared first so a repeated init does not pile up fragments.
        fragments.clear();
        // With a single media type there is one useful page, so the tabs are hidden and swiping is
        // off.
        if (FilterSettings.getInstance().isSingleMediaType()) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setUserInputEnabled(false);
        }
        boolean showCheckNumber = getIntent().getBooleanExtra("SHOW_CHECK_NUM", true);
        MediaSelectionFragment imageFragment = MediaSelectionFragment.newInstance(10001, null, showCheckNumber);
        MediaSelectionFragment videoFragment = MediaSelectionFragment.newInstance(10002, null, showCheckNumber);
        videoFragment.emptyView = imageFragment.emptyView = footerView;
        // Page order is fixed: the fragment created with 10002 is page 0 and the one created with
        // 10001 is page 1, which matches setCurrentItem(0) and currentFragment below.
        fragments.add(videoFragment);
        fragments.add(imageFragment);
        currentFragment = videoFragment;
        ArrayList<Integer> mFragmentTitles = new ArrayList<>();
        mFragmentTitles.add(R.string.rc);
        mFragmentTitles.add(R.string.rf);
        pagerAdapter = new FragmentListAdapter<>(this);
        pagerAdapter.setItems(fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.registerOnPageChangeCallback(new PageChangeListener(imageFragment));
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        // The mediator titles each tab by position from mFragmentTitles, so rc labels page 0 and
        // rf labels page 1.
        new TabLayoutMediator(tabLayout, viewPager, new TabTitleStrategy(this, mFragmentTitles)).attach();
        int colorAttrOr = ThemeUtils.resolveColor(this, R.attr.a2j, -16777216);
        // Unselected tabs use circle_add and the selected tab uses a2j; each lookup falls back to
        // the given default color when the attribute is missing.
        tabLayout.setTabTextColors(ThemeUtils.resolveColor(this, R.attr.circle_add, -16777216), colorAttrOr);
    }

    protected void registerFinishReceiver() {
        // Dropping an earlier receiver keeps a second call from leaving two registered.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_WIDGET_CREATE");
        // Any ACTION_WIDGET_CREATE broadcast closes the picker without setting a result.
        finishReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MediaSelectMDActivity.this.finish();
            }
        };
        // From API 34, receivers registered at runtime must state whether they are exported;
        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 34) {
            registerReceiver(finishReceiver, filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }

    }

    @Override
    public SelectedItemMDCollection getSelectedItems() {
        return selectedCollection;
    }

    @Override
    public void onAlbumCursorLoaded(Cursor cursor) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The adapter gets the cursor at once, but picking the saved album is posted so it runs
        // after this callback returns.
        this.albumAdapter.swapCursor(cursor);
        mainHandler.post(new CursorSwapTask(cursor));
    }

    @Override
    public void resetAlbumCursor() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // A reset detaches the old cursor so the adapter stops reading it.
        albumAdapter.swapCursor(null);
    }

    @Override
    public void onPreviewClick(Album album, MediaItem item, int position) {
        // Only the size check runs here, so an oversized video produces the toast.
        isItemSizeValid(item);
    }

    @Override
    public void openCamera() {
        // Request code 24 is matched in onActivityResult, and ResultApplyTask carries the same
        // handling for the BaseActivity result path.
        captureUri = takePhoto(mediaStoreCompat, 24, new ResultApplyTask(this));
    }

    public boolean isItemSizeValid(MediaItem paramItem) {
        // Only videos are limited: 500 * 1024 * 1024 = 524,288,000 bytes, so a 600 MB video gets
        // the toast and false, while images and null items give true.
        if (paramItem != null && paramItem.isVideo() && paramItem.sizeBytes > 500L * 1024 * 1024) {
            ViewUtils.showToastSafe(this, R.string.ru);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 23 is the preview screen started from the er click; its bundle carries the possibly
        // edited selection.
        if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                Bundle resultBundle = data.getBundleExtra("extra_result_bundle");
                if (resultBundle != null) {
                    ArrayList<MediaItem> selected =
                            resultBundle.getParcelableArrayList("state_selection");
                    int collectionType = resultBundle.getInt("state_collection_type",
                            0);

                    boolean doneClicked = data.getBooleanExtra("extra_result_apply",
                            false);
                    // When the preview screen was closed with apply, the selection is returned at
                    // once as uris plus file paths; a null list gives two empty lists.
                    if (doneClicked) {
                        Intent intent = new Intent();
                        ArrayList<Uri> uris = new ArrayList<>();
                        ArrayList<String> paths = new ArrayList<>();
                        if (selected != null) {
                            for (MediaItem item : selected) {
                                uris.add(item.getUri());
                                paths.add(FilePathResolver.getFilePath(this, item.getUri()));
                            }
                        }
                        intent.putParcelableArrayListExtra("extra_result_selection", uris);
                        intent.putStringArrayListExtra("extra_result_selection_path", paths);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // Otherwise the preview edits are copied back into selectedCollection, and
                        // the fragment found by its class-name tag redraws its checks.
                        selectedCollection.setSelection(selected, collectionType);
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MediaSelectionFragment.class.getSimpleName());
                        if (fragment instanceof MediaSelectionFragment) {
                            ((MediaSelectionFragment) fragment).refreshAdapter();
                        }
                    }
                }
            }
        } else if (requestCode == 24) {
            // Code 24 is the camera; the need-lock flag is cleared whatever the result code.
            MvpMDApp.getInstance().setNeedLock(false);
            if (resultCode == RESULT_OK) {
                // The helper's capture Uri is preferred, and the saved captureUri covers the case
                // where it returned null.
                Uri uri = mediaStoreCompat.getCaptureUri();
                if (uri == null) {
                    uri = captureUri;
                }
                if (uri != null) {
                    Intent result = new Intent();
                    ArrayList<MediaUriItem> items = new ArrayList<>();
                    // A capture always goes back as one item with MIME type image/jpeg.
                    items.add(new MediaUriItem(uri, "image/jpeg"));
                    result.putParcelableArrayListExtra("extra_result_selection_item", items);
                    setResult(RESULT_OK, result);
                    finish();
                }
                if (currentFragment != null)
                    currentFragment.isVideoLoadType();
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // With zero picks the done view is disabled at half opacity and the done icon is tinted
        // circle_add; with one or more both are enabled, fully opaque and tinted g3.
        boolean hasSelection = selectedCollection.count() > 0;
        int disabledColor = UiUtils.getColorAttr(this, R.attr.circle_add);
        int enabledColor = UiUtils.getColorAttr(this, R.attr.g3);
        selectionSpec.getClass();
        this.bottomDoneView.setAlpha(hasSelection ? 1.0f : 0.5f);
        bottomDoneView.setEnabled(hasSelection);
        doneImage.setImageTintList(ColorStateList.valueOf(hasSelection ? enabledColor : disabledColor));
        doneImage.setEnabled(hasSelection);
    }

    @Override
    public void onBackPressed() {
        // Leaving by back always reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a0_) {
            onBackPressed();
        } else if (v.getId() == R.id.a0b) {
            // The a0b view returns paths and uris only in template or none mode; in any other mode
            // the click does nothing.
            if (selectForTemplate) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("image_paths", new ArrayList(selectedCollection.getPaths()));
                intent.putParcelableArrayListExtra("image_uris", new ArrayList(selectedCollection.getUris()));
                intent.putExtra("template_entry", (Parcelable) getIntent().getParcelableExtra("template_entry"));
                setResult(RESULT_OK, intent);
                finish();
            } else if (selectForNone) {
                Intent intent = new Intent();
                intent.putExtra("tab", getIntent().getStringExtra("tab"));
                intent.putStringArrayListExtra("image_paths", new ArrayList(selectedCollection.getPaths()));
                intent.putParcelableArrayListExtra("image_uris", new ArrayList(selectedCollection.getUris()));
                setResult(RESULT_OK, intent);
                finish();
            }

        } else if (v.getId() == R.id.a0a || v.getId() == R.id.imgSave) {
            // In template mode the done click opens EditorMDActivity with the picks and
            // template_entry instead of returning a result.
            if (selectForTemplate) {
                Intent intent = new Intent(MediaSelectMDActivity.this, EditorMDActivity.class);
                intent.putStringArrayListExtra("image_paths", new ArrayList(selectedCollection.getPaths()));
                intent.putParcelableArrayListExtra("image_uris", new ArrayList(selectedCollection.getUris()));
                intent.putExtra("template_entry", (Parcelable) getIntent().getParcelableExtra("template_entry"));
                startActivity(intent);
                finish();
            } else {
                boolean hasSelection = selectedCollection.count() > 0;

                // Otherwise a result is sent only when something is picked; with none picked the
                // activity stays open.
                if (hasSelection) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("extra_result_selection_item", (ArrayList) selectedCollection.getSelectedItems());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                if (currentFragment != null)
                    currentFragment.isVideoLoadType();
            }
        } else if (v.getId() == R.id.er) {
            // The preview screen gets the collection bundle, and its answer returns as request
            // code 23.
            Intent intent = new Intent(this, SelectedPreviewActivity.class);
            intent.putExtra("extra_default_bundle", selectedCollection.getBundle());
            startActivityForResult(intent, 23);

        } else if (v.getId() == R.id.ep) {
            Intent intent = new Intent();
            // The ep click returns both the uris and the resolved file paths of the current picks.
            intent.putParcelableArrayListExtra("extra_result_selection", new ArrayList(selectedCollection.getUris()));
            intent.putStringArrayListExtra("extra_result_selection_path", new ArrayList(selectedCollection.getPaths()));
            setResult(RESULT_OK, intent);
            finish();
        }
        // The oversize warning follows both the w6 click and the apply click
        if (v.getId() == R.id.w6 || v.getId() == R.id.ep) {
            // For example, with maxSizeMb 10 and two picked images above 10 MB, the message reads
            // "2 <wnum_ft> 10 MB. <wnum_des_ft>".
            int violations = countOversizedSelected();
            if (violations > 0) {
                MessageDialog.newInstance("", violations + " " +
                                getString(R.string.wnum_ft) + " " + selectionSpec.maxSizeMb + " MB. " +
                                getString(R.string.wnum_des_ft))
                        .show(getSupportFragmentManager(), MessageDialog.class.getName());
            }
        }
    }

    /**
     * Counts picked images whose size, converted by MediaSizeUtils.toMegabytes, is above
     * maxSizeMb; videos are not counted here because their limit is checked in isItemSizeValid.
     */
    public final int countOversizedSelected() {
        int count = 0;
        int size = selectedCollection.count();
        for (int i = 0; i < size; i++) {
            MediaItem item = (MediaItem) selectedCollection.getSelectedItems().get(i);
            if (item.isImage() && MediaSizeUtils.toMegabytes(item.sizeBytes) > selectionSpec.maxSizeMb) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The capture Uri is stored as a string so a recreated activity can still use it as the
        // fallback in onActivityResult.
        if (captureUri != null) {
            outState.putString("capture_uri", captureUri.toString());
        }
        super.onSaveInstanceState(outState);
        selectedCollection.saveState(outState);
        mediaSelectionHolder.save(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing or empty string leaves captureUri as it is.
        String uri = savedInstanceState.getString("capture_uri");
        if (uri != null && !uri.isEmpty()) {
            captureUri = Uri.parse(uri);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onPopupShow(ListPopupWindow pop) {
        // The eye-protection overlay follows the current preference each time the album popup
        // opens.
        BaseActivity.setListPopupOverlay(pop, AppPrefs.isProtectEyesEnabled());
        if (pop != null) {
            ViewUtils.setVisibilitySafe(pop.getListView(), View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The loader keeps the chosen index so it is saved with the state, and the adapter moves
        // its cursor there before the fragment reads it.
        mediaSelectionHolder.setCurrentIndex(position);
        albumAdapter.moveToSelected(position);
        // Refresh media for the currently visible fragment
        updateFragmentMedia(currentFragment);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item is handled here, and it acts like back.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2011 leads straight to openCamera.
        if (requestCode == 2011) {
            openCamera();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy; the loader is released after it.
        if (finishReceiver != null)
            unregisterReceiver(finishReceiver);
        super.onDestroy();
        mediaSelectionHolder.release();
        selectionSpec.getClass();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so selectionMode 5 is back on the shared settings even if another
        // screen changed it.
        if (selectForNone) {
            FilterSettings.getInstance().selectionMode = 5;
        }
    }

    /**
     * Used -> ALBUM ADAPTER
     */
    private class AlbumAdapter extends CursorAdapter {
        /**
         * Position of the album picked in the spinner; getCurrentCursor reads the cursor at this
         * position.
         */
        int selectedIndex = 0;
        private final Drawable placeholderDrawable;
        BaseActivity context;

        public AlbumAdapter(BaseActivity context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);
            Context cx = context;
            // The placeholder comes from the theme once per adapter, and the TypedArray is
            // recycled right after.
            TypedArray arr = cx.getTheme().obtainStyledAttributes(new int[]{R.attr.album_thumbnail_placeholder});
            placeholderDrawable = arr.getDrawable(0);
            arr.recycle();
            this.context = context;
        }

        public Cursor getCurrentCursor() {
            // CursorAdapter.getItem moves the cursor to selectedIndex and returns that cursor, so
            // callers read the chosen album's row.
            return (Cursor) super.getItem(selectedIndex);
        }

        public void moveToSelected(int index) {
            selectedIndex = index;
            // Moves the shared cursor as well, so code that reads the cursor directly sees the
            // chosen album.
            getCursor().moveToPosition(index);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup container) {
            return LayoutInflater.from(context).inflate(R.layout.album_list_item, container, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Each row gets a new h1 drawable tinted with g2, so rows follow the current theme
            // colors.
            Drawable background = this.context.getDrawable(R.drawable.h1);
            DrawableCompat.setTint(background, UiUtils.getColorAttr(this.context, R.attr.g2));
            view.setBackground(background);
            View filter = view.findViewById(R.id.xt);
            if (filter != null) {
                BaseActivity.setFilterOverlay(filter, AppPrefs.isProtectEyesEnabled());
            }
            Album album = Album.fromCursor(cursor);
            TextView albumNameView = (TextView) view.findViewById(R.id.album_name);
            albumNameView.setTextColor(UiUtils.getColorAttr(this.context, R.attr.a2j));
            albumNameView.setText(album.getDisplayName(context));
            TextView countView = (TextView) view.findViewById(R.id.album_media_count);
            countView.setTextColor(UiUtils.getColorAttr(this.context, R.attr.circle_add));
            countView.setText(String.valueOf(album.count()));
            // Loads the cover thumbnail at the media_grid_size dimension, showing the placeholder
            // until it is ready.
            FilterSettings.getInstance().imageLoader.
                    loadThumbnail(context, context.getResources().getDimensionPixelSize(R.dimen.media_grid_size), placeholderDrawable, (ImageView) view.findViewById(R.id.album_cover), album.getCoverUri()
                    );
        }
    }

    /**
     * Used -> CURSOR POSITION SWAP
     */
    public class CursorSwapTask implements Runnable {
        public final Cursor cursor;

        public CursorSwapTask(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public void run() {
            // Restores the album index kept by the loader, which after recreation is the one
            // restored in onCreate.
            cursor.moveToPosition(mediaSelectionHolder.getCurrentIndex());
            albumsSpinner.selectItem(MediaSelectMDActivity.this, mediaSelectionHolder.getCurrentIndex());
            albumAdapter.moveToSelected(mediaSelectionHolder.getCurrentIndex());
            Album album = Album.fromCursor(cursor);
            // The album counts as selected when it is the all-media album or its cover can be
            // read, and capture is enabled.
            if ((album.isAll() || MediaLoader.canReadAlbum(MediaSelectMDActivity.this, album.getCoverUri()))
                    && MatisseActivity.isCaptureEnabled(MediaSelectMDActivity.this)) {
                album.select();
            }
            // Refresh media for the correct fragment
            updateFragmentMedia(currentFragment);
        }
    }

    /**
     * Used -> PAGE CHANGE CALLBACK
     */
    public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        public final MediaSelectionFragment fragment;

        public PageChangeListener(MediaSelectionFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // The page index is the position in fragments, so page 0 is the first fragment added
            // in init.
            currentFragment = fragments.get(pos);
            updateFragmentMedia(currentFragment);
        }
    }

    /**
     * Used -> FRAGMENT TITLES ADAPTER
     */
    public class TabTitleStrategy implements TabLayoutMediator.TabConfigurationStrategy {
        public final ArrayList titles;

        public TabTitleStrategy(MediaSelectMDActivity activity, ArrayList titles) {
            this.titles = titles;
        }

        @Override
        public void onConfigureTab(TabLayout.Tab tab, int position) {
            // Each title is a string resource id, looked up by tab position.
            tab.setText((Integer) titles.get(position));
        }
    }

    // Update media obj for the given fragment based on selected album
    public final void updateFragmentMedia(MediaSelectionFragment fragment) {
        // A null fragment, a missing adapter or a null cursor leaves the fragment's album
        // unchanged.
        if (fragment == null) return;
        Cursor cursor = albumAdapter != null ? albumAdapter.getCurrentCursor() : null;
        if (cursor != null) {
            try {
                Album album = Album.fromCursor(cursor);
                boolean permitted = album.isAll() || MediaLoader.canReadAlbum(this, album.getCoverUri());
                if (permitted && MatisseActivity.isCaptureEnabled(this)) {
                    album.select();
                }
                fragment.setAlbum(album);
            } catch (Exception ignored) {
            }
        }
    }
}
