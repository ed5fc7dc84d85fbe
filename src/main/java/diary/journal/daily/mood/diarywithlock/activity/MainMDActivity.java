/*
 * Runs the home screen of a diary app. It shows entries as a list or a grid under section headers,
 * with a horizontal tag filter, a search panel, multi-select deletion, avatar and cover cropping,
 * a sort and layout popup, and banner, native and interstitial ads. List data moves through
 * AsyncLoader subclasses: each queries DiaryManager on an IO thread, builds section headers while
 * locked on the adapter, and submits the result to the adapter on the main thread. The field
 * actionMode is shared by many methods and decides which toolbar items and panels show: 0 is
 * normal, 1 is selection and 2 is search. Avatar and cover results all arrive through one
 * launcher, and pendingRequest decides which step of that chain a result belongs to.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import diary.notelist.BaseRecyclerAdapter;
import diary.notelist.NoteListAdapter;
import diary.notelist.TagItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.achievement.AchievementManager;
import app.export.MediaUriItem;
import app.export.PinReminderNotifier;
import app.export.PopupHelper;
import app.export.TagAdapter;
import app.ui.adapter.HomeNoteAdapter;
import app.util.BackgroundTask;
import app.util.AppPrefs;
import app.util.BezierInterpolator;
import app.util.BitmapManager;
import app.util.DialogUtils;
import app.util.LaunchHelper;
import app.util.LocaleUtils;
import app.util.ThemeUtils;
import app.util.UiUtils;
import app.util.ViewUtils;
import ads.AdUtils;
import ads.ConsentHelper;
import config.AppConfig;
import editor.style.BaseActivity;
import cylelix.EmojiManager;
import entity.MediaItem;
import state.SelectionState;
import state.StartupTasks;
import theme.ThemeManager;
import tracking.HomeTracker;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.backup.BackupMainSettingMDMDActivity;
import diary.journal.daily.mood.diarywithlock.calendar.SimpleCalendarMDMDActivity;
import diary.journal.daily.mood.diarywithlock.entry.DiaryEntry;
import diary.journal.daily.mood.diarywithlock.entry.DiaryTagInfo;
import diary.journal.daily.mood.diarywithlock.entry.ThemeMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.TypefaceMDEntry;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.DiaryManager;
import diary.journal.daily.mood.diarywithlock.manager.ThemeWidgetUpdater;
import diary.journal.daily.mood.diarywithlock.module.note.NavigationDrawerFragment;
import diary.journal.daily.mood.diarywithlock.module.setting.notice.SettingPinReminderMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagDetailMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivity;
import diary.journal.daily.mood.diarywithlock.recyclerview_fastscroll.views.FastScrollRecyclerView;
import diary.journal.daily.mood.diarywithlock.theme.CropThemeMDActivity;
import diary.journal.daily.mood.diarywithlock.view.SearchMDPanel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MainMDActivity extends BaseActivity implements NavigationDrawerFragment.Callbacks, View.OnClickListener {
    /**
     * Static, so it is shared by every instance. computeLayoutSizes sets it to false when the
     * display is at most 330dp wide or at most 460dp tall.
     */
    public static boolean isLargeScreen = true;
    /**
     * Set by computeLayoutSizes to the smaller of the screen width minus margin_total and the
     * screen height minus height_used_playing_portrait, in pixels.
     */
    public static int playingSizePortrait;
    public static int playingSizeLandscape;
    NavigationDrawerFragment drawerFragment;
    /**
     * Holds the value of the stored launch flag as read in onCreate. onCreate clears the stored
     * flag at the same time, so this is true only for the first onCreate after the flag was set.
     */
    boolean launchFlag;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.mp_ll_banner_native)
    public RelativeLayout bannerNative;
    @BindView(R.id.rlChangeCover)
    View changeCover;
    @BindView(R.id.frAdd)
    public View frAdd;
    @BindView(R.id.frameAds)
    FrameLayout frameAds;
    @BindView(R.id.headLayout)
    public View headLayout;
    @BindView(R.id.homeguidepart1)
    public View homeGuidePart1;
    @BindView(R.id.homeguidepart2)
    public View homeGuidePart2;
    @BindView(R.id.homeGuideTipTv1)
    public TextView homeGuideTipTv1;
    @BindView(R.id.homeGuideTipTv2)
    public TextView homeGuideTipTv2;
    @BindView(R.id.homeVip1)
    public View homeVip1;
    @BindView(R.id.homeVip2)
    public View homeVip2;
    @BindView(R.id.imgAvatar)
    public ImageView imgAvatar;
    @BindView(R.id.imgCustom)
    public ImageView imgCustom;
    @BindView(R.id.imgCustomMenu)
    public ImageView imgCustomMenu;
    @BindView(R.id.imgDeleteAvatar)
    public ImageView imgDeleteAvatar;
    @BindView(R.id.imgEditAvatar)
    public ImageView imgEditAvatar;
    @BindView(R.id.tag_management)
    public ImageView ivTagManagement;
    /**
     * Created lazily by showSortPopup. SortRadioListener sets it back to null after any choice, so
     * the next open builds a new popup.
     */
    public PopupHelper sortPopup;
    /**
     * Looked up in onOptionsItemSelected from the sort menu item id just before showSortPopup
     * runs. The popup's touch interceptor reads this view's on-screen rectangle.
     */
    public View sortAnchor;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @BindView(R.id.emptyBg)
    public View mEmptyBg;
    @BindView(R.id.guide)
    public View mGuide;
    @BindView(R.id.imgAdd)
    public ImageView mIvAdd;
    @BindView(R.id.ivCalendar)
    public ImageView mIvCalendar;
    @BindView(R.id.ivMine)
    public ImageView mIvMine;
    @BindView(R.id.img_outer)
    public View mIv_outer;
    @BindView(R.id.mainHead)
    public View mMainHead;
    @BindView(R.id.rlBottomBar)
    public RelativeLayout mRlBottomBar;
    @BindView(R.id.rvNoteList)
    public FastScrollRecyclerView mRvNoteList;
    @BindView(R.id.category_layout)
    public RecyclerView mRvTagList;
    @BindView(R.id.searchMDPanel)
    public SearchMDPanel mSearchMDPanel;
    @BindView(R.id.tvDelete)
    public TextView mTvDelete;
    @BindView(R.id.tvMove)
    public TextView mTvMove;
    @BindView(R.id.tvSearchNumHint)
    public TextView mTvSearchNumHint;
    @BindView(R.id.tvToPrivacy)
    public TextView mTvToPrivacy;
    @BindView(R.id.mainView)
    View mainView;
    @BindView(R.id.menuPointForTheme)
    public View menuPointForTheme;
    /**
     * Snapshot of the entries for all tags, taken when search mode starts, and the list that
     * filterBySearch scans. exitSearchMode clears it and sets it to null; after that a non-empty
     * query changes nothing.
     */
    List<DiaryEntry> searchSourceList;
    @BindView(R.id.mp_rl_banner_adaptive)
    public RelativeLayout rlBottomAdContainer;
    @BindView(R.id.rlCover)
    View rlCover;
    @BindView(R.id.rltoolbar)
    public View rltoolbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvChangecover)
    public TextView tvChangecover;
    @BindView(R.id.vCrimContent)
    public View vCrimContent;
    @BindView(R.id.line_bottom)
    public View vLineBottom;
    @BindView(R.id.viewHeadMargin)
    public View viewHeadMargin;
    @BindView(R.id.v_line)
    public View vline;
    /**
     * The last query passed to filterBySearch. onNightModeChanged and onPageResumed run it again
     * against a fresh snapshot to refresh the search results.
     */
    String searchKeyword;
    /**
     * Passed to DiaryManager.searchTagsEntries. restoreSortChecks shows 0 as radio_latest and 1 as
     * radio_oldest.
     */
    public int sortOrder;
    /**
     * restoreSortChecks checks radio_year for 0, radio_month for 1 and radio_date for any other
     * value. loadEntriesAsync(false) rebuilds the headers from this value.
     */
    public int groupStyle;
    /**
     * 0 gives a LinearLayoutManager; any other value gives the grid built by
     * createGridLayoutManager.
     */
    public int layoutMode;
    /**
     * Resource id that onCreate resolves from the theme attribute fs. refreshToolbarState uses it
     * as the toolbar background when the list has data.
     */
    public int toolbarColorRes;
    public boolean introShown;
    /** True while the first-launch intro dialog is up (PromptManager sets and clears it). */
    public boolean introShowing;
    /** This run is the app's first launch (set by LaunchHelper.onHomeCreate). */
    public boolean firstLaunch;
    /** The last resume handled a deep-link launch to another page. */
    public boolean openedFromUrl;
    /**
     * Set true at the end of onCreate. It is cleared by the first onResume that is unlocked and
     * sees firstLaunch.
     */
    public boolean firstResume;
    /**
     * The entry being opened. While it is non-null, onItemClick ignores taps, so a double tap
     * cannot open two pages. onResume clears it.
     */
    DiaryEntry openedEntry;
    /**
     * The menu item fields are assigned in setupMenu and stay null until the options menu has been
     * created, which is why most callers check them for null first.
     */
    public MenuItem selectAllItem;
    public MenuItem deleteItem;
    public MenuItem extraMenuItem;
    public MenuItem sortItem;
    public MenuItem calendarItem;
    public MenuItem searchItem;
    private AdView bannerAdView;
    /**
     * Set back to 0 in both branches of the native ad failure callback.
     */
    private int nativeAdRetryCount;
    private NativeAd nativeAd;
    private AdView extraAdView;
    /**
     * GetContent launcher. The picked Uri goes through onPhotoPicked to startCrop.
     */
    public ActivityResultLauncher<String> photoPickerLauncher;
    public int scrollCount;
    private ConsentHelper presenter;
    public SearchView.OnQueryTextListener queryListener;
    /**
     * Written only by the app bar offset listener in onCreate.
     */
    private AppBarState appBarState;
    public HomeNoteAdapter diaryAdapter;
    public List<DiaryEntry> searchResults;
    public List<TagItem> tagResults;
    /**
     * Maps a tag name to the entries that carry it. It is rebuilt from searchSourceList on every
     * query that starts with "#".
     */
    public Map<String, List<DiaryEntry>> tagEntryMap;
    /**
     * Blocks repeated taps on the add button from opening the editor more than once. onResume
     * resets it.
     */
    boolean addClicked;
    /**
     * -1 until onCreate resolves the theme attribute bg_native_ads_style. It is then passed to the
     * native banner in the exit dialog.
     */
    private int adStyleColor;
    /**
     * -1 means no pending scroll. The app bar listener resets it to -1 when the bar returns to
     * fully expanded from another state.
     */
    int pendingScroll;
    boolean guideHidden;
    boolean paused;
    /**
     * Tells the shared cropLauncher2 callback how to treat the next result. 1001 means a picked
     * image that still needs cropping, 1002 means an avatar crop result, and 1003 means a cover
     * result with theme settings. It starts at -1.
     */
    int pendingRequest;
    private final boolean initialized;
    /**
     * One launcher serves several request kinds. The ActivityResult API passes no request code, so
     * pendingRequest must be set before each launch.
     */
    public ActivityResultLauncher<Intent> cropLauncher2;
    /**
     * Computed in the constructor through dpToPx, which reads display metrics from the application
     * instance rather than from this activity.
     */
    public float sixtyDp;
    final boolean ready;
    /**
     * Handed to ViewUtils.addDraftListeners together with the note list. onDestroy clears it.
     */
    public ArrayList<String> tempPaths;
    TagAdapter tagAdapter;
    public BaseRecyclerAdapter.ItemChildClickListener itemClickListener;
    /**
     * 0 is normal, 1 is selection (the state isSelectionMode tests) and 2 is search.
     * updateSortItemVisibility hides the sort item only in mode 2.
     */
    public int actionMode;
    /**
     * Local count shown in the title by toggleItemSelection. It is separate from
     * SelectionState.selectedCount, which setSelectionCount writes.
     */
    int selectedCount;
    public BaseRecyclerAdapter.ItemLongClickListener itemLongClickListener;
    /**
     * animateGuide returns at once when this is true.
     */
    public boolean guideAnimated;
    final boolean enabled;
    /**
     * Reused across calls. animateGuide cancels it before starting it again, so repeated calls do
     * not run overlapping animations.
     */
    public AnimatorSet guideAnimator;
    /**
     * Set by openEditor. onNightModeChanged consumes it once the callback count reaches 5, to post
     * the deferred interstitial task.
     */
    private boolean interstitialPending;
    /**
     * True from the native loadAds call until a loaded or failed callback. onResume does not
     * schedule another load while it is true.
     */
    private boolean nativeAdLoading;
    InterstitialAd interstitialAd;
    /**
     * Counts onNightModeChanged calls. It is reset to 0 when an interstitial loads or is
     * dismissed.
     */
    int interstitialCount;
    private boolean pendingFlag;
    /**
     * The drawer toggle added by exitSelectionMode. It is removed before a new one is added, so
     * repeated exits do not pile up drawer listeners.
     */
    private ActionBarDrawerToggle selectionDrawerToggle;

    /**
     * registerForActivityResult has to run before the activity reaches STARTED, and calling it
     * from the constructor meets that rule for both launchers.
     */
    public MainMDActivity() {
        this.queryListener = new SearchQueryListener(this);
        this.appBarState = AppBarState.IDLE;
        this.diaryAdapter = new HomeNoteAdapter();
        this.searchResults = new ArrayList<>();
        this.tagResults = new ArrayList<>();
        this.tagEntryMap = new HashMap<>();
        this.addClicked = false;
        this.adStyleColor = -1;
        this.pendingScroll = -1;
        this.guideHidden = false;
        this.paused = false;
        this.pendingRequest = -1;
        this.initialized = true;
        this.cropLauncher2 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult activityResult2) {
                // -1 is Activity.RESULT_OK; cancelled or failed results fall through untouched.
                if (activityResult2.getResultCode() == -1) {
                    Intent data = activityResult2.getData();
                    try {
                        // Step one of the avatar flow: the picked image is sent straight back out
                        // to the crop screen on the same launcher. pendingRequest becomes 1002
                        // before the launch so the crop result takes the avatar branch.
                        if (MainMDActivity.this.pendingRequest == 1001) {
                            Uri imageUri = data.getData();
                            if (imageUri == null) {
                                return;
                            }
                            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                                    .getIntent(MainMDActivity.this, CropThemeMDActivity.class);
                            // Square 150:150 aspect ratio with an oval crop shape, handled by
                            // CropThemeMDActivity. Only this second builder's intent is launched.
                            Intent intent = CropImage.activity(imageUri).setAspectRatio(150, 150).setGuidelines(CropImageView.Guidelines.ON).setCropShape(
                                    CropImageView.CropShape.OVAL).getIntent(MainMDActivity.this, CropThemeMDActivity.class);
                            MainMDActivity mainMDActivity = MainMDActivity.this;
                            mainMDActivity.pendingRequest = 1002;
                            mainMDActivity.cropLauncher2.launch(intent);
                        } else if (MainMDActivity.this.pendingRequest == 1002) {
                            String imagePath = data.getStringExtra("imagePath");
                            if (imagePath == null) {
                                return;
                            }
                            // Decode size is the avatar view's measured width, or 55dp when the
                            // view has not been measured yet. At density 3.0, 55dp gives 165px.
                            int imgSizeDp = MainMDActivity.this.imgAvatar.getMeasuredWidth();
                            if (imgSizeDp <= 0) {
                                imgSizeDp = dpToPx(55);
                            }
                            // The previous avatar file is deleted only when its path differs from
                            // the new one; otherwise a crop saved to the same path would delete
                            // itself.
                            if (MainMDActivity.this.pendingUrl != null && !imagePath.equals(MainMDActivity.this.pendingUrl)) {
                                File fdel = new File(MainMDActivity.this.pendingUrl);
                                if (fdel.exists()) {
                                    fdel.delete();
                                }
                            }
                            MainMDActivity mainMDActivity2 = MainMDActivity.this;
                            mainMDActivity2.pendingUrl = imagePath;
                            ImageView imageView = mainMDActivity2.imgAvatar;
                            BitmapManager.getInstance();
                            // The bitmap is decoded to about the view's size rather than at full
                            // resolution, and the path is then stored as the avatar.
                            imageView.setImageBitmap(BitmapManager.decodeSampledFile(MainMDActivity.this.pendingUrl, imgSizeDp, imgSizeDp));
                            AppPrefs.setAvatarPath(MainMDActivity.this.pendingUrl);
                        } else if (MainMDActivity.this.pendingRequest == 1003) {
                            String imagePathOriginal = data.getStringExtra("imagePath");
                            String imagePathEffected = data.getStringExtra("imagePathEffected");
                            if (imagePathOriginal == null) {
                                return;
                            }
                            // The edited path becomes pendingUrl and is stored below as the avatar
                            // path; the original path is stored separately.
                            MainMDActivity.this.pendingUrl = imagePathEffected;
                            String imageOld1 = AppPrefs.getAvatarPath();
                            // Each older stored file is deleted only when it differs from its new
                            // counterpart, so results saved to the same paths are kept.
                            if (!(imageOld1 == null || imagePathEffected.equals(imageOld1))) {
                                File fdel2 = new File(imageOld1);
                                if (fdel2.exists()) {
                                    fdel2.delete();
                                }
                            }
                            String imageOld2 = AppPrefs.getOriginalAvatarPath();
                            if (!(imageOld2 == null || imagePathOriginal.equals(imageOld2))) {
                                File fdel3 = new File(imageOld2);
                                if (fdel3.exists()) {
                                    fdel3.delete();
                                }
                            }
                            int selected = 0;
                            // A missing imageThemeLight extra counts as light, index 0 of
                            // ThemeManager's theme list; false selects index 1.
                            if (!data.getBooleanExtra("imageThemeLight", true)) {
                                selected = 1;
                            }
                            // -1 is stored when the blur or opacity extra is absent.
                            int blurValue = data.getIntExtra("blur_image", -1);
                            int opacityValue = data.getIntExtra("opacity_image", -1);
                            MainMDActivity.this.accentColor = data.getIntExtra("primary_color", 0);
                            MainMDActivity.this.colorIndex = data.getIntExtra("bg_color", 0);
                            ThemeMDEntry themeMDEntry = (ThemeMDEntry) ThemeManager.getInstance().getThemes().get(selected);
                            AppPrefs.setThemeId(themeMDEntry.getId());
                            AchievementManager.getInstance().onSkinUsed(themeMDEntry);
                            AppPrefs.setAvatarPath(MainMDActivity.this.pendingUrl);
                            AppPrefs.setOriginalAvatarPath(imagePathOriginal);
                            AppPrefs.setCustomBgAddBlur(blurValue);
                            AppPrefs.setCustomBgAddOpacity(opacityValue);
                            AppPrefs.setCustomPrimaryColor(MainMDActivity.this.accentColor);
                            AppPrefs.setCustomBgColor(MainMDActivity.this.colorIndex);
                            // The activity is recreated only when the chosen theme id differs from
                            // MvpMDApp.themeType. Otherwise widgets are refreshed and
                            // onLockStateChanged(false) restyles this screen in place.
                            boolean needRestart = true;
                            if (themeMDEntry.getId() != MvpMDApp.themeType) {
                                MvpMDApp.themeType = themeMDEntry.getId();
                            } else {
                                ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
                                needRestart = false;
                            }
                            MainMDActivity.this.onLockStateChanged(needRestart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.photoPickerLauncher =
                registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> onPhotoPicked(uri));
        this.scrollCount = 0;
        this.sixtyDp = dpToPx(60.0f);
        this.ready = true;
        this.tempPaths = new ArrayList<>();
        this.tagAdapter = new TagAdapter();
        this.itemClickListener = new ItemClickListener(this);
        this.actionMode = 0;
        this.selectedCount = 0;
        this.itemLongClickListener = new ItemLongClickListener(this);
        this.guideAnimated = false;
        this.enabled = true;
        this.guideAnimator = new AnimatorSet();
        this.interstitialPending = false;
        this.nativeAdLoading = false;
        this.interstitialAd = null;
        this.interstitialCount = 0;
        this.pendingFlag = false;
    }

    /**
     * Runs when MobileAds finishes initializing. It sets adsEnabled to false and testMode to true,
     * the pair that loadBannerAd, loadInterstitialAd and onCreateLayout require, then emits one
     * value so onAdsReady runs on the main thread.
     */
    private static void completeAdsInit(ObservableEmitter emitter, InitializationStatus initializationStatus) {
        AdUtils.adsEnabled = false;
        AdUtils.testMode = true;
        emitter.onNext(Boolean.TRUE);
        emitter.onComplete();
    }

    /**
     * Runs on an IO thread through the Observable built in setupViews. adsEnabled stays true until
     * completeAdsInit, so ad loads gated on !adsEnabled wait for initialization.
     */
    private void initAds(ObservableEmitter emitter) throws Exception {
        AdUtils.adsEnabled = true;
        MobileAds.initialize(this, status -> completeAdsInit(emitter, status));
    }

    /**
     * Skips the work if the activity closed during initialization. Otherwise it posts the
     * immediate UI task and then requests the banner.
     */
    private void onAdsReady(Boolean aBoolean) throws Exception {
        if (!isDestroyed() && !isFinishing()) {
            scheduleUiUpdate();
            loadBannerAd();
        }
    }

    /**
     * Supplying an error consumer keeps an initialization failure out of RxJava's global error
     * handler.
     */
    private static void ignoreError(Throwable th2) throws Exception {
    }

    /**
     * Used after new data is submitted. Only in selection mode, when the delete item is visible,
     * it resets the local count and the title to 0 selected.
     */
    private void updateSelectionTitle() {
        if (this.deleteItem != null && this.deleteItem.isVisible()) {
            this.selectedCount = 0;
            setTitle(new StringBuilder(String.valueOf(0)).append(" ")
                    .append(getResources().getString(R.string.wnum_slected)).toString());
        }
    }

    /**
     * Shared entry point for images from the photo picker and the media selector. It launches the
     * oval crop directly with pendingRequest 1002, so the 1001 step is skipped.
     */
    private void startCrop(Uri imageUri) {
        if (imageUri == null) {
            return;
        }
        try {
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                    .getIntent(this, CropThemeMDActivity.class);
            Intent intent =
                    CropImage.activity(imageUri).setAspectRatio(150, 150).setGuidelines(CropImageView.Guidelines
                            .ON).setCropShape(CropImageView.CropShape.OVAL).getIntent(this,
                            CropThemeMDActivity.class);
            this.pendingRequest = 1002;
            this.cropLauncher2.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit dialog is skipped once the user has ticked "never show again"; the default back
     * handling then runs.
     */
    private void handleExit() {
        if (!AppPrefs.isExitDialogDisabled()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * densityDpi divided by 160 is the pixel-per-dp scale. At 480dpi the scale is 3, so 300px
     * becomes 100dp.
     */
    public static float pxToDp(float px, Context context) {
        return px / (((float) context.getResources().getDisplayMetrics().densityDpi) / 160.0f);
    }

    /**
     * Adds 0.5 before truncating so the result rounds to nearest. For 55dp at density 2.75: 151.25
     * + 0.5 truncates to 151.
     */
    public static int dpToPx(float dp) {
        return (int) ((dp * (MvpMDApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density)) + 0.5f);
    }

    /**
     * Orientation 1 is vertical. The column count from ViewUtils drives both the span lookup and
     * the adapter's item width.
     */
    private GridLayoutManager createGridLayoutManager() {
        int columns = ViewUtils.getGridColumnCount(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns, 1, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item spans one cell unless it ends a section that is not the end of the list.
                // Example with 3 columns and findSectionStart returning 10: position 14 is
                // followed by a header, so it spans 3 - (4 % 3) = 2 cells.
                if (position == MainMDActivity.this.diaryAdapter.getItemCount() - 1 || !MainMDActivity.this.diaryAdapter.isHeaderAt(position + 1)) {
                    return 1;
                }
                // The last item of a section fills the rest of its row
                return columns - (position - MainMDActivity.this.diaryAdapter.findSectionStart(position)) %
                        columns;
            }
        });
        // Tells the adapter the grid is grouped and how many columns it has. The item width is
        // then derived from the screen width, the column count and dimension ma.
        diaryAdapter.setGrouping(true, columns);
        NoteListAdapter noteListAdapter = diaryAdapter;
        noteListAdapter.itemWidth = noteListAdapter.computeItemWidth(getScreenWidth(this),
                columns, getResources().getDimension(R.dimen.ma));
        return gridLayoutManager;
    }

    /**
     * Reload used when a tag chip is selected: it re-queries the entries for the selected tag and
     * rebuilds headers with buildSelectionPair.
     */
    private void refreshListAsync() {
        new AsyncLoader(this, 0) {

            @Override
            public Object[] doInBackground(Object... objArr) {
                MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                // Returns the empty argument array when the activity is gone. That state does not
                // reverse, so onPostExecute's own check also skips and never indexes the array.
                if (diaryListActivity == null || diaryListActivity.isFinishing() || diaryListActivity.isDestroyed()) {
                    return objArr;
                }
                List<DiaryEntry> dict = diaryListActivity.queryEntriesForSelectedTag();
                Pair secInfo = null;
                HomeNoteAdapter homeNoteAdapter = diaryListActivity.diaryAdapter;
                if (homeNoteAdapter != null) {
                    // Header building locks the adapter, so two loaders running on the IO pool do
                    // not build headers on it at the same time.
                    synchronized (homeNoteAdapter) {
                        if (dict != null) {
                            secInfo = diaryListActivity.diaryAdapter.buildSelectionPair(dict);
                        }
                    }
                }
                return new Object[] {dict, secInfo};
            }

            @Override
            public void onPostExecute(Object... objArr) {
                MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                if (diaryListActivity != null && !diaryListActivity.isFinishing() &&
                        !diaryListActivity.isDestroyed()) {
                    List<DiaryEntry> dict = (List<DiaryEntry>) objArr[0];
                    if (dict != null) {
                        try {
                            // Exceptions during submission are swallowed, so a failed refresh
                            // leaves the old list on screen.
                            diaryListActivity.diaryAdapter.submitListWithSections(dict, (Pair) objArr[1]);
                            diaryListActivity.updateSelectionTitle();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Resets grouping to one column first. createGridLayoutManager turns grouping back on with the
     * real column count when grid mode is chosen.
     */
    private void switchLayoutManager() {
        diaryAdapter.setGrouping(false, 1);
        mRvNoteList.setLayoutManager(layoutMode == 0 ? new LinearLayoutManager(MvpMDApp.getInstance())
                : createGridLayoutManager());
        updateSortItemVisibility();
    }

    /**
     * Tries the display metrics, then ViewUtils, then the default display. The last step casts the
     * context to Activity. A width that is still not positive is logged and returned as it is.
     */
    public static int getScreenWidth(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (width > 0) return width;

        width = ViewUtils.getAppScreenWidth();
        if (width > 0) return width;

        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        width = size.x;
        if (width > 0) return width;
        Log.e("DEVLOG", "screenWidth: " + width);
        return width;
    }

    /**
     * With refreshTags true (sort order changed), it re-queries the entries and rebuilds with
     * buildSelectionPair. With false (grouping changed), it keeps the current data and rebuilds
     * headers for groupStyle.
     */
    private void loadEntriesAsync(boolean refreshTags) {
        new AsyncLoader(this, 0) {

            @Override
            public Object[] doInBackground(Object... objArr) {
                MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                if (diaryListActivity == null || diaryListActivity.isFinishing() ||
                        diaryListActivity.isDestroyed()) {
                    return objArr;
                }
                List<DiaryEntry> dict = refreshTags ? diaryListActivity.queryEntriesForSelectedTag() : null;
                Pair secInfo = null;
                HomeNoteAdapter homeNoteAdapter = diaryListActivity.diaryAdapter;
                if (homeNoteAdapter != null) {
                    synchronized (homeNoteAdapter) {
                        if (dict != null) {
                            secInfo = diaryListActivity.diaryAdapter.buildSelectionPair(dict);
                        } else {
                            // Without a fresh query, only the headers for the current grouping
                            // style are rebuilt.
                            secInfo = diaryListActivity.diaryAdapter.buildHeadersForStyle(diaryListActivity.groupStyle);
                        }
                    }
                }
                return new Object[] {dict, secInfo};
            }

            @Override
            public void onPostExecute(Object... objArr) {
                MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                if (diaryListActivity != null && !diaryListActivity.isFinishing() &&
                        !diaryListActivity.isDestroyed()) {
                    List<DiaryEntry> dict = (List<DiaryEntry>) objArr[0];
                    try {
                        if (dict != null) {
                            diaryListActivity.diaryAdapter.submitListWithSections(dict, (Pair) objArr[1]);
                            diaryListActivity.updateSelectionTitle();
                        } else {
                            // The headers rebuilt for the new groupStyle go over the same data.
                            diaryListActivity.diaryAdapter.submitListWithSections(diaryListActivity.diaryAdapter.getData(), (Pair) objArr[1]);
                        }
                        // Runs on both paths, so the sort item's visibility follows actionMode
                        // after either kind of reload.
                        diaryListActivity.updateSortItemVisibility();
                    } catch (Exception e) {
                    }
                }
            }
        }.execute();
    }

    private void loadBannerAd() {
        // The banner is requested only after ad initialization has completed (adsEnabled false,
        // testMode true) and AdUtils allows ads for this user.
        if (!AdUtils.adsEnabled && AdUtils.testMode && AdUtils.canShowAds(this)) {
            this.bannerAdView = AdUtils.createDefaultRectangleAd(this.baseContext, new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (!MainMDActivity.this.isFinishing() && !MainMDActivity.this.isDestroyed()) {
                        if (bannerAdView != null) {
                            bannerAdView.setVisibility(View.GONE);
                            if (bannerAdView.getParent() != null) {
                                // The container three levels above the ad view is hidden on
                                // failure and shown on load; this depends on the nesting that
                                // AdUtils builds around the banner.
                                View view2 = (View) bannerAdView.getParent().getParent().getParent();
                                view2.setVisibility(View.GONE);
                            }
                        }
                        // Cleared after a failure, so showExitDialog later passes null to the
                        // native banner helper.
                        bannerAdView = null;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (!isFinishing() && !isDestroyed()) {
                        if (MainMDActivity.this.bannerAdView != null) {
                            MainMDActivity.this.bannerAdView.setVisibility(View.VISIBLE);
                            if (bannerAdView.getParent() != null) {
                                View view2 = (View) bannerAdView.getParent().getParent().getParent();
                                view2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Example: 1080x1920px at density 3 is 360x640dp, which counts as a large screen. Landscape
     * size is the smaller of heightPixels/2.2 minus margin_total and widthPixels minus
     * height_used_playing_landcapse, both taken from portrait-orientation metrics.
     */
    private void computeLayoutSizes() {
        try {
            Display display = getWindowManager().getDefaultDisplay();

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpHeight = outMetrics.heightPixels / density;
            float dpWidth = outMetrics.widthPixels / density;
            // Large means wider than 330dp and taller than 460dp.
            isLargeScreen = !((dpWidth <= 330) || (dpHeight <= 460));

            int heightUsed =
                    (int) getResources().getDimension(R.dimen.height_used_playing_portrait);
            int heightUsedLand =
                    (int) getResources().getDimension(R.dimen.height_used_playing_landcapse);

            int heightResult = outMetrics.heightPixels - heightUsed;
            int heightResultLand = outMetrics.widthPixels - heightUsedLand;

            int factor1 = (int) getResources().getDimension(R.dimen.margin_total);
            playingSizePortrait = Math.min(outMetrics.widthPixels - factor1, heightResult);
            playingSizeLandscape = (int) (Math.min(((outMetrics.heightPixels) * 1 / 2.2d) - factor1,
                    heightResultLand));
        } catch (Exception e) {
        }
    }

    /**
     * A null Uri means the picker was closed without a choice; it is only logged.
     */
    private void onPhotoPicked(Uri uri) {
        if (uri != null) {
            startCrop(uri);
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    @Override
    public void onLockStateChanged(boolean recreate) {
        // true refreshes widgets, copies the app theme into themeMode and recreates the activity.
        // false restyles this screen in place from the stored avatar, accent and background
        // values.
        if (recreate) {
            ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
            themeMode = MvpMDApp.themeType;
            recreate();
        } else {
            // Reloaded from preferences, so an avatar set or cleared elsewhere shows up on the
            // next restyle.
            pendingUrl = AppPrefs.getAvatarPath();
            onSyncFinished();

            adjustHeaderHeight();

            if (pendingUrl != null) {
                int imgSizeDp = imgAvatar.getMeasuredWidth();
                if (imgSizeDp <= 0) {
                    imgSizeDp = dpToPx(55);
                }

                BitmapManager.getInstance();
                Bitmap bitmapAvatar = BitmapManager.decodeSampledFile(pendingUrl, imgSizeDp, imgSizeDp);
                // If the sampled decode fails, Glide loads the path in the background and the
                // listener sets the bitmap. Returning false from both callbacks lets Glide finish
                // its normal handling.
                if (bitmapAvatar == null) {
                    Glide.with(this).asBitmap()
                            .load(pendingUrl).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    imgAvatar.setImageBitmap(resource);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                               Target<Bitmap> target, boolean isFirstResource) {
                                    File fReload = new File(pendingUrl);
                                    boolean exist = fReload.exists();
                                    Log.d("DEVDEV",
                                            "AVATAR exists: " + exist + " , " + pendingUrl);
                                    return false;
                                }
                            }).submit(imgSizeDp, imgSizeDp);
                } else {
                    imgAvatar.setImageBitmap(bitmapAvatar);
                }

                // The tag-management tint is cleared here and set again below from the accent or
                // theme color.
                ivTagManagement.setImageTintList(null);
                imgDeleteAvatar.setImageResource(R.drawable.ic_delete_avatar);
            } else {
                imgDeleteAvatar.setImageResource(R.drawable.ic_edit_avatar_camera);
            }

            if (tagAdapter != null) {
                tagAdapter.setCustomStyle(false);
            }

            mSearchMDPanel.setTagCustomTheme(false);

            // 0 in accentColor means no custom accent. In that case the theme attribute gn is used
            // and written back into accentColor, so later popups and dialogs read a non-zero
            // value.
            resolveAccentColor();
            if (accentColor != 0) {
                tvChangecover.setTextColor(accentColor);
                vLineBottom.setBackgroundColor(accentColor);

                UiUtils.tintBackground(mIvAdd, accentColor);
                ColorStateList colorStateList = ColorStateList.valueOf(accentColor);
                ivTagManagement.setImageTintList(colorStateList);
                tagAdapter.notifyDataSetChanged();
                imgEditAvatar.setImageTintList(colorStateList);
                mRvNoteList.setThumbColor(accentColor);
                mRvNoteList.setPopupBgColor(accentColor);
                mRvNoteList.setPopupTextColor(getResources().getColor(R.color.white));
                homeGuidePart2.setBackgroundTintList(colorStateList);
                // The guide views are looked up by id on each call rather than held in bound
                // fields.
                TextView tvGuide = findViewById(R.id.tvguide);
                tvGuide.setTextColor(accentColor);
                ImageView ig1 = findViewById(R.id.imgguide1);
                ig1.setImageTintList(colorStateList);
                ImageView ig2 = findViewById(R.id.imgguide2);
                ig2.setImageTintList(colorStateList);
                ImageView ig3 = findViewById(R.id.imgguide3);
                ig3.setImageTintList(colorStateList);
            } else {
                int themeAttr = UiUtils.getColorAttr(this, R.attr.gn);
                tvChangecover.setTextColor(themeAttr);
                vLineBottom.setBackgroundColor(themeAttr);
                ivTagManagement.setImageTintList(ColorStateList.valueOf(themeAttr));
                mIvAdd.setBackgroundTintList(null);
                mIvAdd.setBackground(getDrawable(R.drawable.circle_bg_add));

                tagAdapter.notifyDataSetChanged();
                accentColor = themeAttr;
                imgEditAvatar.setImageTintList(ColorStateList.valueOf(themeAttr));
                mRvNoteList.setThumbColor(themeAttr);
                mRvNoteList.setPopupBgColor(themeAttr);
                mRvNoteList.setPopupTextColor(getResources().getColor(R.color.white));
            }
            diaryAdapter.notifyDataSetChanged();

            // If pickColorIndex leaves colorIndex at 0, the theme attribute fs is used instead. If
            // that is also 0, the backgrounds keep their current color.
            pickColorIndex();
            if (colorIndex == 0) {
                colorIndex = UiUtils.getColorAttr(this, R.attr.fs);
            }
            if (colorIndex != 0) {
                mainView.setBackgroundColor(colorIndex);
                vCrimContent.setBackgroundColor(colorIndex);

                if (drawerFragment != null && drawerFragment.getView() != null) {
                    drawerFragment.getView().setBackgroundColor(colorIndex);
                }
            }
        }
    }

    /**
     * The handler is a BaseActivity field shared with onNightModeChanged. Clearing its queue first
     * drops any deferred task still waiting before the immediate one is posted.
     */
    public void scheduleUiUpdate() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new BaseActivity.ActivityActionTask<>(this, BaseActivity.ActivityActionTask.MODE_IMMEDIATE));
    }

    /**
     * Refreshes the tag bar on the main thread. Tags are sorted case-insensitively and an empty
     * DiaryTagInfo is put first, ahead of them. The elapsed time is logged.
     */
    @Override
    public void onRefreshRequested() {
        long t = System.currentTimeMillis();

        if (isFinishing() || isDestroyed()) return;

        if (this.tagAdapter == null || this.mRvTagList == null) return;

        List<DiaryTagInfo> tags = DiaryManager.getInstance().searchTags("");
        // Example: "beach", "Art" and "cat" sort as Art, beach, cat, because case is ignored.
        Collections.sort(tags,
                (o1, o2) -> o1.getTag().compareToIgnoreCase(o2.getTag()));

        tags.add(0, new DiaryTagInfo());
        tagAdapter.setNewData(tags);
        Log.d("DiaryMDManager", "getListDiaryBy empty Tag  time = " +
                                        (System.currentTimeMillis() - t));
    }

    /**
     * Does nothing when the order is unchanged. Otherwise it persists the order, re-queries the
     * entries and, after submitting, syncs the popup's marks and radios through restoreSortChecks.
     */
    public final void setSortOrder(int pType) {
        if (this.sortOrder != pType) {
            this.sortOrder = pType;
            AppPrefs.setSortOrder(pType);
            new AsyncLoader(this, 0) {

                @Override
                public Object[] doInBackground(Object... objArr) {
                    MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                    if (diaryListActivity == null || diaryListActivity.isFinishing() ||
                            diaryListActivity.isDestroyed()) {
                        return objArr;
                    }
                    List<DiaryEntry> dict = diaryListActivity.queryEntriesForSelectedTag();
                    Pair secInfo = null;
                    HomeNoteAdapter homeNoteAdapter = diaryListActivity.diaryAdapter;
                    if (homeNoteAdapter != null) {
                        synchronized (homeNoteAdapter) {
                            if (dict != null) {
                                secInfo = diaryListActivity.diaryAdapter.buildSectionHeaders(dict);
                            }
                        }
                    }
                    return new Object[] {dict, secInfo};
                }

                @Override
                public void onPostExecute(Object... objArr) {
                    MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                    if (diaryListActivity != null && !diaryListActivity.isFinishing() &&
                            !diaryListActivity.isDestroyed()) {
                        List<DiaryEntry> dict = (List<DiaryEntry>) objArr[0];

                        try {
                            if (dict != null) {
                                diaryListActivity.diaryAdapter.submitListWithSections(dict,
                                        (Pair) objArr[1]);
                                diaryListActivity.updateSelectionTitle();
                            }
                            diaryListActivity.updateSortItemVisibility();
                            restoreSortChecks();
                        } catch (Exception e) {
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * setQuery with submit true fires onQueryTextChange with "#". filterBySearch then enters tag
     * mode with a blank tag, which lists every tag.
     */
    public void resetSearchText() {
        if (searchItem != null && searchItem.getActionView() instanceof SearchView) {
            ((SearchView) searchItem.getActionView()).setQuery("#", true);
        }
    }

    public void openCalendar() {
        // The camera-flow flag from BaseActivity is set right after launching, so a second tap
        // before it is cleared starts nothing.
        if (!isCameraFlowActive()) {
            Intent intent = new Intent(this, SimpleCalendarMDMDActivity.class);
            startActivity(intent);
            setCameraFlowActive(true);
        }
    }

    /**
     * Toggles on the shared SelectionState.allSelected flag, which updateSelectAllState keeps in
     * line with the selection count.
     */
    public void toggleSelectAll() {
        if (SelectionState.allSelected) {
            deselectAll();
        } else {
            selectAll();
        }
    }

    public void confirmDeleteSelected() {
        // The confirmation dialog opens only if at least one selection flag is true.
        if (this.diaryAdapter.selectedFlags.indexOf(Boolean.TRUE) >= 0) {
            DialogUtils.showDefaultDialog(MainMDActivity.this, R.string.ed, new DeleteDialogListener(this));
        }
    }

    public void onItemClick(int position) {
        if (openedEntry != null) {
            return;
        }
        // In selection mode a tap toggles the item instead of opening it.
        if (isSelectionMode()) {
            toggleItemSelection(position);
        } else {
            BaseRecyclerAdapter adapter = diaryAdapter;
            if (adapter != null) {
                openedEntry = (DiaryEntry) adapter.getItem(position);
                // The cast expects the adapter's data to be an ArrayList. The index is found by
                // equality, so the first equal entry wins.
                ArrayList<DiaryEntry> dictList = (ArrayList<DiaryEntry>) diaryAdapter.getData();
                // The ad slot (a null item) opens nothing.
                int index = openedEntry == null ? -1 : dictList.indexOf(openedEntry);
                if (index != -1) {
                    openEntry(dictList, index);
                } else {
                    openedEntry = null;
                }
            }
        }
    }

    /**
     * Uses the same camera-flow guard as openCalendar against double launches.
     */
    public void openMine() {
        if (!isCameraFlowActive()) {
            startActivity(new Intent(MainMDActivity.this, MineMDActivity.class));
            setCameraFlowActive(true);
        }
    }

    @Override
    public void onSyncFinished() {
    }

    /**
     * Loads entries, tags and headers in one background pass. The guide animation is posted to
     * mainView so it runs after the new data has been laid out.
     */
    public void reloadAll() {
        new AsyncLoader(this, 0) {

            @Override
            public Object[] doInBackground(Object... objArr) {
                MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                if (diaryListActivity == null || diaryListActivity.isFinishing() ||
                        diaryListActivity.isDestroyed()) {
                    return objArr;
                }
                List<DiaryEntry> dict = diaryListActivity.queryEntriesForSelectedTag();
                Pair secInfo = null;
                HomeNoteAdapter homeNoteAdapter = diaryListActivity.diaryAdapter;
                if (homeNoteAdapter != null) {
                    synchronized (homeNoteAdapter) {
                        secInfo = diaryListActivity.diaryAdapter.buildSectionHeaders(dict);
                    }
                }
                List<DiaryTagInfo> tagInfoList =
                        DiaryManager.getInstance().searchTags("");
                Collections.sort(tagInfoList,
                        (o1, o2) -> o1.getTag().compareToIgnoreCase(o2.getTag()));
                // The same empty leading DiaryTagInfo as in onRefreshRequested, so the tag bar has
                // the same shape after either refresh path.
                tagInfoList.add(0, new DiaryTagInfo());
                return new Object[] {dict, tagInfoList, secInfo};
            }

            @Override
            public void onPostExecute(Object... objArr) {
                MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                if (diaryListActivity == null || diaryListActivity.isFinishing() ||
                        diaryListActivity.isDestroyed()) {
                    return;
                }
                List<DiaryEntry> dict = (List<DiaryEntry>) objArr[0];
                List<DiaryTagInfo> list = (List<DiaryTagInfo>) objArr[1];
                try {
                    diaryListActivity.diaryAdapter.submitListWithSections(dict, (Pair) objArr[2]);
                    diaryListActivity.tagAdapter.setNewData(list);
                    diaryListActivity.updateSortItemVisibility();
                    diaryListActivity.updateSelectionTitle();
                } catch (Exception e) {
                }
                try {
                    diaryListActivity.refreshToolbarState();
                    diaryListActivity.mainView.post(diaryListActivity::animateGuide);
                } catch (Exception ignored) {
                }
            }
        }.execute();
    }

    /** The deferred task posted after repeated night-mode callbacks brings the interstitial. */
    @Override
    protected void onDeferredInit() {
        // The chain is onNightModeChanged, then the deferred task, then this call.
        loadInterstitialAd();
    }

    protected void loadInterstitialAd() {
        String adUnitId;
        // Loads only after ad initialization completes, only when no interstitial is held, and
        // only when ads are allowed, so at most one is in flight.
        if (!AdUtils.adsEnabled && AdUtils.testMode && this.interstitialAd == null &&
                AdUtils.canShowAds(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Debug builds use the first ad unit ID; all other builds use the second.
            adUnitId = AppConfig.DEBUG ? "ca-app-pub-3940256099942544/1033173712"
                                   : "YOUR_INTERSTITIAL_AD_UNIT_ID";
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            MainMDActivity.this.interstitialAd = null;
                            MainMDActivity.this.interstitialCount = 0;
                        }
                    };

            // The loading view stays up until the ad loads or fails; both callbacks hide it.
            showLoading(this.getString(R.string.str_loading_ads));
            InterstitialAd.load(this,
                    adUnitId,
                    adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            AdUtils.adsEnabled = false;
                            AdUtils.testMode = true;
                            // The ad is shown as soon as it loads. The dismissal callback then
                            // clears the ad and the counter so a later load can run.
                            if (isLoadingShowing()) { hideLoading(); }
                            MainMDActivity.this.interstitialCount = 0;
                            MainMDActivity.this.interstitialAd = interstitialAd;
                            interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                            MainMDActivity.this.interstitialAd.show(MainMDActivity.this);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            if (!isFinishing() && !isDestroyed()) {
                                if (isLoadingShowing()) { hideLoading(); }
                                MainMDActivity.this.interstitialAd = null;
                            }
                        }
                    });
        }
    }

    /**
     * Acts as a toggle: a second call while the popup is showing closes it and returns.
     */
    public final void showSortPopup() {
        if (sortPopup == null) {
            sortPopup = new PopupHelper();
        } else if (sortPopup.isPopupShowing()) {
            sortPopup.dismissPopup();
            return;
        }

        // SortRadioListener handles the clicks on the two order views (a13, a14) and on all seven
        // radio buttons.
        sortPopup.showBeside(this, R.layout.main_activity_sort_popup, sortAnchor,
                new SortRadioListener(this), null, null, R.id.a13,
                R.id.a14, R.id.radio_grid,
                R.id.radio_list, R.id.radio_year,
                R.id.radio_month, R.id.radio_date,
                R.id.radio_latest, R.id.radio_oldest);
        // Returning true for an outside touch that lands on the anchor consumes it, so that tap
        // does not reach the anchor.
        sortPopup.popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Swallow outside touches on the anchor so it does not reopen the popup
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    Rect rect = new Rect();
                    MainMDActivity.this.sortAnchor.getGlobalVisibleRect(rect);
                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        return true;
                    }
                }
                return false;
            }
        });
        if (accentColor != 0) {
            // ColorStateList uses the first state set that matches. An unchecked radio gets theme
            // color g1 and a checked one gets the accent color.
            ColorStateList checkedColorList = new ColorStateList(
                    new int[][] {
                            {-android.R.attr.state_checked}, // unchecked state
                            {android.R.attr.state_checked}   // checked state
                    },
                    new int[] {
                            UiUtils.getColorAttr(this, R.attr.g1),
                            accentColor // checked color
                    }
            );

            RadioButton rbFull =
                    sortPopup.getContentView().findViewById(R.id.radio_grid);
            rbFull.setButtonTintList(checkedColorList);
            RadioButton rbCompact =
                    sortPopup.getContentView().findViewById(R.id.radio_list);
            rbCompact.setButtonTintList(checkedColorList);
            RadioButton rbYear =
                    sortPopup.getContentView().findViewById(R.id.radio_year);
            rbYear.setButtonTintList(checkedColorList);
            RadioButton rbMonth =
                    sortPopup.getContentView().findViewById(R.id.radio_month);
            rbMonth.setButtonTintList(checkedColorList);

            RadioButton rbNewer =
                    sortPopup.getContentView().findViewById(R.id.radio_date);
            rbNewer.setButtonTintList(checkedColorList);
            RadioButton rbLatest =
                    sortPopup.getContentView().findViewById(R.id.radio_latest);
            rbLatest.setButtonTintList(checkedColorList);
            RadioButton rbOldest =
                    sortPopup.getContentView().findViewById(R.id.radio_oldest);
            rbOldest.setButtonTintList(checkedColorList);
        }

        // In RTL layouts with a language set, the radios are laid out LTR. The month and date
        // labels are prefixed with the Unicode right-to-left mark (U+200F) so their text still
        // reads right to left.
        if (AppPrefs.getLanguage() != null &&
            BaseActivity.isRtl(this.getResources())) {
            RadioButton rbFull =
                    sortPopup.getContentView().findViewById(R.id.radio_grid);
            rbFull.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            RadioButton rbCompact =
                    sortPopup.getContentView().findViewById(R.id.radio_list);
            rbCompact.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            RadioButton rbYear =
                    sortPopup.getContentView().findViewById(R.id.radio_year);
            rbYear.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            RadioButton rbMonth =
                    sortPopup.getContentView().findViewById(R.id.radio_month);
            rbMonth.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            String title = rbMonth.getText().toString();
            rbMonth.setText("\u200F" + title);

            RadioButton rbDate =
                    sortPopup.getContentView().findViewById(R.id.radio_date);
            rbDate.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            title = rbDate.getText().toString();
            rbDate.setText("\u200F" + title);

            RadioButton rbLatest =
                    sortPopup.getContentView().findViewById(R.id.radio_latest);
            rbLatest.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            RadioButton rbOldest =
                    sortPopup.getContentView().findViewById(R.id.radio_oldest);
            rbOldest.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // Marks the current order, layout and grouping choices in the freshly shown popup.
        restoreSortChecks();
    }

    public void openTagDetail(List<TagItem> tagItemList, int position) {
        // An out-of-range position or a null list opens nothing.
        if (tagItemList == null || position < 0 || position >= tagItemList.size()) {
            return;
        }
        TagItem tagItem = tagItemList.get(position);
        ArrayList<String> nameList = new ArrayList<>();

        // Only each entry's folder name is passed on, as "diary_name_list", along with the tag
        // name.
        for (DiaryEntry entry : tagItem.getEntries()) {
            nameList.add(entry.getFolder());
        }
        Intent intent = new Intent(this, TagDetailMDActivity.class);
        intent.putExtra("diary_tag", tagItem.getTagName());
        intent.putStringArrayListExtra("diary_name_list", nameList);
        startActivity(intent);
    }

    public void openEditor(DiaryEntry diaryEntry) {
        // Arms the interstitial that onNightModeChanged may show later.
        interstitialPending = true;
        openEditorWithLock(diaryEntry, null, "home");
    }

    /**
     * Same background work as reloadAll, without the toolbar refresh and guide animation
     * afterwards.
     */
    public final void reloadListAsync() {
        new AsyncLoader(this, 0) {

            @Override
            public Object[] doInBackground(Object... objArr) {
                MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                if (diaryListActivity == null || diaryListActivity.isFinishing() ||
                        diaryListActivity.isDestroyed()) {
                    return objArr;
                }
                List<DiaryEntry> dict = diaryListActivity.queryEntriesForSelectedTag();

                Pair secInfo = null;
                HomeNoteAdapter homeNoteAdapter = diaryListActivity.diaryAdapter;
                if (homeNoteAdapter != null) {
                    synchronized (homeNoteAdapter) {
                        secInfo = diaryListActivity.diaryAdapter.buildSectionHeaders(dict);
                    }
                }
                List<DiaryTagInfo> mSelectedInfo =
                        DiaryManager.getInstance().searchTags("");
                Collections.sort(mSelectedInfo,
                        (o1, o2) -> o1.getTag().compareToIgnoreCase(o2.getTag()));
                mSelectedInfo.add(0, new DiaryTagInfo());

                return new Object[] {dict, mSelectedInfo, secInfo};
            }

            @Override
            public void onPostExecute(Object... objArr) {
                MainMDActivity diaryListActivity = (MainMDActivity) getActivity();
                if (diaryListActivity == null || diaryListActivity.isFinishing() ||
                        diaryListActivity.isDestroyed()) {
                    return;
                }
                List<DiaryEntry> dict = (List<DiaryEntry>) objArr[0];
                List<DiaryTagInfo> mSelectedInfo = (List<DiaryTagInfo>) objArr[1];
                try {
                    diaryListActivity.diaryAdapter.submitListWithSections(dict, (Pair) objArr[2]);
                    diaryListActivity.tagAdapter.setNewData(mSelectedInfo);
                    diaryListActivity.updateSortItemVisibility();
                    diaryListActivity.updateSelectionTitle();
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    public final void setupAdapter() {
        diaryAdapter.setOnItemChildClickListener(itemClickListener);
        diaryAdapter.setOnItemLongClickListener(itemLongClickListener);
    }

    public void selectAll() {
        SelectionState.allSelected = true;
        // The selection flags are sized like the adapter's data, so the ad slot's position is
        // flagged too and counted in the total.
        for (int i = 0; i < diaryAdapter.selectedFlags.size(); i++) {
            diaryAdapter.selectedFlags.set(i, Boolean.TRUE);
        }
        setSelectionCount(diaryAdapter.selectedFlags.size());
        diaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNightModeChanged(boolean mode) {
        // Each call reloads the list and bumps the counter. Example: on the fifth call with
        // interstitialPending true, the deferred task is posted and the pending flag is cleared,
        // so the sixth call posts nothing until openEditor arms it again.
        reloadListAsync();
        interstitialCount++;
        if (MainMDActivity.this.interstitialCount >= 5) {
            if (MainMDActivity.this.interstitialPending) {
                MainMDActivity.this.interstitialPending = false;
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.removeCallbacksAndMessages(null);
                handler.post(new BaseActivity.ActivityActionTask<>(this, BaseActivity.ActivityActionTask.MODE_DEFERRED));
            }
        }
        // An open search is re-run against a new snapshot so its results reflect the reload.
        if (mSearchMDPanel.getVisibility() == View.VISIBLE) {
            searchSourceList = queryEntries(null);
            filterBySearch(searchKeyword);
        }
    }

    public void setSelectionCount(int count) {
        // Writes the shared count, then derives the select-all state and enables or disables the
        // bottom actions from it.
        SelectionState.selectedCount = count;
        updateSelectAllState();
        updateSelectionUI();
    }

    @Override
    public void onPageResumed() {
        reloadListAsync();
        if (mSearchMDPanel.getVisibility() == View.VISIBLE) {
            searchSourceList = queryEntries(null);
            filterBySearch(searchKeyword);
        }
    }

    public void toggleItemSelection(int position) {
        BaseRecyclerAdapter adapter = diaryAdapter;
        if (adapter != null && (DiaryEntry) adapter.getItem(position) != null) {
            // Taps on the ad slot (a null item) change no flag, but the title is still rewritten
            // from the current count.
            Boolean value = !diaryAdapter.selectedFlags.get(position).booleanValue();
            selectedCount = value ? selectedCount + 1 : selectedCount - 1;
            diaryAdapter.selectedFlags.set(position, value);
            diaryAdapter.notifyItemChanged(position);
        }
        setTitle(new StringBuilder(String.valueOf(selectedCount)).append(" ")
                .append(getResources().getString(R.string.wnum_slected)).toString());
    }

    @Override
    public void onDataRefresh() {
        reloadListAsync();
    }

    /**
     * Order matters: listeners and headers are set before the adapter is attached; the layout
     * manager and empty view come before the first reloadAll; ad init runs last.
     */
    public void setupViews() {
        setupDrawerToggle();
        setupAdapter();
        diaryAdapter.buildHeadersForStyle(groupStyle);
        mRvNoteList.setAdapter(diaryAdapter);
        diaryAdapter.setRecyclerView(mRvNoteList);
        ViewUtils.addDraftListeners(mRvNoteList, tempPaths, "home");
        mIvAdd.setOnClickListener(this);
        mIvCalendar.setOnClickListener(this);
        mIvMine.setOnClickListener(this);
        mRvNoteList.setLayoutManager(layoutMode == 0 ? new LinearLayoutManager(MvpMDApp.getInstance()) : createGridLayoutManager());
        diaryAdapter.setEmptyView(inflateNoteListLayout());
        if (UiUtils.enabled) {
            mRvNoteList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                    // Only downward scrolls count. Example: with 40 items and the last visible at
                    // position 35, 35 + 5 = 40 is at least 40, so the next page is requested.
                    if (i2 > 0) {
                        RecyclerView.LayoutManager lm =
                                mRvNoteList.getLayoutManager();

                        // Load more when the last visible item is within 5 of the end
                        if (lm.getItemCount() <=
                                (layoutMode == 0 ? (LinearLayoutManager) lm
                                         : (GridLayoutManager) lm).findLastVisibleItemPosition() + 5) {
                            DiaryManager.getInstance().loadNextPageAsync(MainMDActivity.this);
                        }
                    }
                }
            });
        }
        reloadAll();
        mRvNoteList.setOnScrollChangeListener(new ScrollChangeListener(this));
        mRvTagList.setLayoutManager(new LinearLayoutManager(MainMDActivity.this, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter.setActivity(this);
        tagAdapter.bindToRecyclerView(mRvTagList);
        tagAdapter.setItemLayout(R.layout.tag_item);
        tagAdapter.setOnTagSelectListener(new TagAdapter.TagSelectListener() {
            @Override
            public void onTagSelected(DiaryTagInfo i, int pos) {
                // Selection mode is left before the list is replaced, because the selection flags
                // refer to positions in the old list.
                if (deleteItem.isVisible()) {
                    exitSelectionMode();
                }
                refreshListAsync();
            }
        });
        onRefreshRequested();
        HomeTracker.onHomeOpened(baseContext);
        // Consent is requested before ad initialization begins.
        presenter = new ConsentHelper(this);
        presenter.requestConsent(null);
        Observable.<Boolean>create(emitter -> initAds(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onAdsReady(result), e -> ignoreError(e));
    }

    public final void setActionEnabled(boolean enabled, TextView textView) {
        textView.setEnabled(enabled);
        // Colors yt and dh mark the enabled and disabled states of the bottom action labels.
        textView.setTextColor(enabled ? getResources().getColor(R.color.yt) : getResources().getColor(R.color.dh));
    }

    /**
     * The panel is handed the emptied list, so it shows no results.
     */
    public void clearSearchResults() {
        searchResults.clear();
        mSearchMDPanel.setDiaryList(searchResults);
    }

    public void showExitDialog() {
        // The bottom ad container is hidden while the dialog shows the native banner in its own
        // container.
        if (rlBottomAdContainer != null) {
            rlBottomAdContainer.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogDanger);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_exit_app_new, null);
        TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
        title.setText(R.string.msg_exit_app);
        LinearLayout llExitContainer =
                (LinearLayout) dialogView.findViewById(R.id.ll_ads_container_exit);
        if (AdUtils.canShowAds(this)) {
            AdUtils.showNativeBanner(baseContext, llExitContainer, bannerAdView, adStyleColor);
        }
        final AppCompatCheckBox neverShowAgain =
                (AppCompatCheckBox) dialogView.findViewById(R.id.cb_never_show_again);
        View vDivider = dialogView.findViewById(R.id.xt);
        if (vDivider != null) {
            ViewUtils.setVisibilitySafe(vDivider, AppPrefs.isExitDividerVisible() ? View.VISIBLE : View.GONE);
        }
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();
        TextView btnYes = (TextView) dialogView.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (neverShowAgain.isChecked()) {
                    AppPrefs.setExitDialogDisabled(true);
                }
                // finish runs 200ms later, so the dialog is dismissed first. The "never show
                // again" choice is saved only when Yes is tapped.
                new Handler().postDelayed(MainMDActivity.this::finish, 200L);
                if (!isDestroyed() && !isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
        if (accentColor != 0) {
            btnYes.setTextColor(accentColor);
        }
        TextView btnNo = (TextView) dialogView.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is skipped when the activity is already closing; a failed dismiss is
                // ignored.
                if (!isDestroyed() && !isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
        if (accentColor != 0) {
            btnNo.setTextColor(accentColor);
        }
    }

    /** The intro dialog is closed: the guide hint it covered can play now. */
    public void onIntroDismissed() {
        animateGuide();
    }

    public void animateGuide() {
        // Returns early when already animated, when the views are not bound, or while a loading
        // view covers the screen.
        if (guideAnimated || homeGuidePart1 == null || isLoadingShowing()) {
            return;
        }

        homeGuidePart1.setVisibility(View.GONE);

        if (BaseActivity.isRtl(getResources())) {
            // In RTL the second guide part's background is mirrored horizontally around the canvas
            // centre by a scale of -1 on x.
            LayerDrawable lp = new LayerDrawable(new Drawable[] {homeGuidePart2.getBackground()}) {
                @Override
                public void draw(Canvas canvas) {
                    canvas.save();
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.preScale(-1, 1, canvas.getWidth() / 2, canvas.getHeight() / 2);
                    canvas.setMatrix(matrix);
                    super.draw(canvas);
                    canvas.restore();
                }
            };
            homeGuidePart2.setBackground(lp);
        }

        // Alpha 1.0 means the hint has already been revealed, so it is not replayed; a hidden
        // guide also stops here.
        if (mGuide.getVisibility() == View.GONE || homeGuidePart2.getAlpha() == 1.0f) {
            return;
        }

        if (guideAnimator != null) {
            guideAnimator.cancel();
        }

        homeGuidePart1.setTranslationY(0);
        homeGuidePart2.setTranslationY(0);
        homeGuidePart1.setAlpha(0f);
        homeGuidePart2.setAlpha(0f);

        // 250dp and 50dp are the travel distances; only the 50dp one drives the animation that is
        // played.
        int h = ViewUtils.dpToPxInt(250);
        int halfH = ViewUtils.dpToPxInt(50);

        ObjectAnimator objectAnimator =
                ObjectAnimator.ofFloat(homeGuidePart1, "TranslationY", h, 0.0f);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(homeGuidePart1, "Alpha", 0.0f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(objectAnimator, objectAnimator2);
        animatorSet.setDuration(1200);
        animatorSet.setStartDelay(1000);

        ObjectAnimator objectAnimator3 =
                ObjectAnimator.ofFloat(homeGuidePart1, "TranslationY", 0.0f, -h);
        ObjectAnimator objectAnimator4 =
                ObjectAnimator.ofFloat(homeGuidePart1, "Alpha", 1.0f, 0.0f);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(objectAnimator3, objectAnimator4);
        animatorSet2.setDuration(1200);
        animatorSet2.setStartDelay(1200);

        ObjectAnimator objectAnimator5 =
                ObjectAnimator.ofFloat(homeGuidePart2, "TranslationY", halfH, 0.0f);
        ObjectAnimator objectAnimator6 =
                ObjectAnimator.ofFloat(homeGuidePart2, "Alpha", 0.0f, 1.0f);

        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(objectAnimator5, objectAnimator6);
        animatorSet3.setDuration(1000);

        // guideAnimator plays only animatorSet3: the second guide part rises 50dp and fades in
        // over 1000ms after a 1000ms delay, eased by the Bezier interpolator set on the parent.
        guideAnimator.setInterpolator(new BezierInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        animatorSet3.setStartDelay(1000);

        guideAnimator.play(animatorSet3);
        guideAnimator.start();
    }

    public void deleteSelected() {
        // Each flagged position with a non-null entry is marked deleted; the ad slot is skipped.
        for (int i = 0; i < diaryAdapter.selectedFlags.size(); i++) {
            if (diaryAdapter.selectedFlags.get(i)) {
                DiaryEntry diaryEntry = diaryAdapter.getItem(i);
                if (diaryEntry != null) {
                    DiaryManager.getInstance().markDeleted(diaryEntry);
                }
            }
        }
        reloadAll();
        exitSelectionMode();
        try {
            refreshToolbarState();
            animateGuide();
        } catch (Exception ignored) {
        }
        // Widgets are refreshed after deletion so they reflect the changed entry set.
        ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
    }

    public void enterSelectionMode() {
        // actionMode is set before the null check, so isSelectionMode reports true even if the
        // toolbar or drawer is not bound yet.
        actionMode = 1;
        if (mDrawer == null || toolbar == null) {
            return;
        }
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        if (calendarItem != null) {
            calendarItem.setVisible(false);
        }
        if (selectAllItem != null) {
            selectAllItem.setVisible(false);
        }
        if (deleteItem != null) {
            deleteItem.setVisible(true);
        }
        if (extraMenuItem != null) {
            extraMenuItem.setVisible(false);
        }
        updateSortItemVisibility();
        if (BaseActivity.isRtl(getResources())) {
            // In RTL the back icon is rotated 180 degrees so it points the other way.
            toolbar.setNavigationIcon(createRotatedDrawable(R.drawable.ic_back_toolbar, 180));
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_back_toolbar);
        }
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        NoteListAdapter noteListAdapter = diaryAdapter;
        if (noteListAdapter != null) {
            noteListAdapter.enterSelectionMode();
        }
        View view = homeVip1;
        // Only views that were VISIBLE become INVISIBLE; exitSelectionMode shows again only
        // INVISIBLE ones, so views that were GONE stay GONE.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            ViewUtils.setVisibilitySafe(homeVip1, View.INVISIBLE);
        }
        View view2 = homeVip2;
        if (view2 != null && view2.getVisibility() == View.VISIBLE) {
            ViewUtils.setVisibilitySafe(homeVip2, View.INVISIBLE);
        }
    }

    public void disableActions() {
        setActionEnabled(false, mTvDelete);
        setActionEnabled(false, mTvMove);
        setActionEnabled(false, mTvToPrivacy);
    }

    public final void updateSortItemVisibility() {
        if (sortItem != null) {
            // The sort item is hidden only in search mode (actionMode 2).
            sortItem.setVisible(actionMode != 2);
        }
    }

    public void enableActions() {
        setActionEnabled(true, mTvDelete);
        setActionEnabled(true, mTvMove);
        setActionEnabled(true, mTvToPrivacy);
    }

    public void loadNativeAd() {
        // When ads are not allowed, any held native ad is destroyed and its container hidden.
        if (!AdUtils.canShowAds(this)) {
            if (bannerNative != null) {
                bannerNative.setVisibility(View.GONE);
            }
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            nativeAd = null;
            return;
        }
        if (bannerNative != null) {
            if (bannerNative != null) {
                bannerNative.setVisibility(View.VISIBLE);
            }
            int nCardImage = -1;
            // Renders the held native ad into bannerNative with the diary-item ad layout, tinted
            // with the resolved accent color.
            AdUtils.createNativeAdView(this, nativeAd, R.layout.layout_ads_diary_item, bannerNative,
                    nCardImage, false, true, nCardImage, resolveAccentColor());
        }
    }

    public void enterSearchMode() {
        // Takes a snapshot of entries for all tags, since queryEntries(null) applies no tag
        // filter.
        searchSourceList = queryEntries(null);
        actionMode = 2;
        mSearchMDPanel.setVisibility(View.VISIBLE);
        // guideHidden records that search hid the guide, so exitSearchMode shows it again only in
        // that case.
        if (mGuide.getVisibility() == View.VISIBLE) {
            mGuide.setVisibility(View.GONE);
            guideHidden = true;
        }
        if (homeGuidePart2.getVisibility() == View.VISIBLE) {
            homeGuidePart2.setVisibility(View.GONE);
        }
        rlCover.setVisibility(View.INVISIBLE);
        mSearchMDPanel.updateTagViews(this);
        mSearchMDPanel.setActivity(this);
        frAdd.setVisibility(View.GONE);
        mMainHead.setVisibility(View.GONE);
        mRvNoteList.setVisibility(View.GONE);
        if (calendarItem != null) {
            calendarItem.setVisible(false);
        }
        updateSortItemVisibility();
    }

    public final View inflateNoteListLayout() {
        // attachToRoot is false, so the adapter decides where the empty view goes.
        return getLayoutInflater().inflate(R.layout.note_list_layout, mRvNoteList, false);
    }

    public void filterBySearch(String query) {
        searchKeyword = query;
        // An empty query clears the panel and hides the result count.
        if (TextUtils.isEmpty(query)) {
            mSearchMDPanel.setDiaryList(null);
            mTvSearchNumHint.setVisibility(View.GONE);
            return;
        }
        List<DiaryEntry> filters = searchSourceList;
        if (filters != null) {
            // Tag mode example: "#Trip " gives queryTag "Trip", which matches tags "trip" and
            // "Road trip" case-insensitively. A bare "#" matches every tag.
            if (query.startsWith("#")) {
                String queryTag = query.substring(1).trim();
                tagResults.clear();
                tagEntryMap.clear();
                // Build map of tag -> entries
                for (DiaryEntry entry : filters) {
                    // The ad slot (a null item) has no tags.
                    if (entry == null) continue;
                    for (DiaryTagInfo tagInfo : entry.getTagList()) {
                        List<DiaryEntry> boxList = tagEntryMap.get(tagInfo.getTag());
                        if (boxList == null) {
                            boxList = new ArrayList<>();
                            tagEntryMap.put(tagInfo.getTag(), boxList);
                        }
                        // An entry is added once per tag, even if its tag list names that tag
                        // twice.
                        if (!boxList.contains(entry)) {
                            boxList.add(entry);
                        }
                    }
                }

                // Filter tags by query
                for (Map.Entry<String, List<DiaryEntry>> e : tagEntryMap.entrySet()) {
                    String name = e.getKey();
                    if (UiUtils.isBlank(queryTag) || name.toLowerCase().contains(queryTag.toLowerCase())) {
                        tagResults.add(new TagItem(name, (ArrayList<DiaryEntry>) e.getValue()));
                    }
                }

                mSearchMDPanel.setTagList(tagResults);
            } else {
                searchResults.clear();
                // If the query contains an emoji, the text is searched as it is. Otherwise
                // segments of the form "[&...]" are removed before matching; for example "a[&x]b"
                // becomes "ab".
                Matcher m = EmojiManager.matcher(query);
                boolean isEmoji = m.find();
                for (int i = 0; i < filters.size(); i++) {
                    if (filters.get(i) == null) continue;
                    String contentString = filters.get(i).getAllText(true);
                    boolean isFind = false;
                    String tagString = filters.get(i).getAllTagString();
                    if (isEmoji) {
                        if (contentString.toLowerCase().contains(query.toLowerCase()) ||
                                tagString.toLowerCase().contains(query.toLowerCase())) {
                            isFind = true;
                        }
                    } else {
                        contentString = contentString.replaceAll(Pattern.quote("[&") + "[^\\]]*" + Pattern.quote("]"), "");
                        tagString = tagString.replaceAll(Pattern.quote("[&") + "[^\\]]*" + Pattern.quote("]"), "");
                        if (contentString.toLowerCase().contains(query.toLowerCase()) ||
                                tagString.toLowerCase().contains(query.toLowerCase())) {
                            isFind = true;
                        }
                    }
                    if (isFind) {
                        searchResults.add(filters.get(i));
                    }
                }
                int size = searchResults.size();
                if (searchResults.size() > 0) {
                    mTvSearchNumHint.setVisibility(View.VISIBLE);
                    // Resource pm is used for more than one result and pn for exactly one, both
                    // formatted with the count.
                    String foundNotes = getString((size > 1) ? R.string.pm : R.string.pn, size);
                    mTvSearchNumHint.setText(foundNotes);
                } else {
                    mTvSearchNumHint.setVisibility(View.GONE);
                }
                mSearchMDPanel.setDiaryList(searchResults);
            }
        }
    }

    public void deselectAll() {
        SelectionState.allSelected = false;
        // Clears every flag and the shared count, so the bottom actions become disabled.
        for (int i = 0; i < diaryAdapter.selectedFlags.size(); i++) {
            diaryAdapter.selectedFlags.set(i, Boolean.FALSE);
        }
        setSelectionCount(0);
        diaryAdapter.notifyDataSetChanged();
    }

    /**
     * A null tag queries all entries. When there are at least 2 entries and the user is not
     * ad-free, a null placeholder goes at index 1: [A, B, C] becomes [A, null, B, C]. Code that
     * reads this list skips the null.
     */
    public final List<DiaryEntry> queryEntries(DiaryTagInfo diaryTagInfo) {
        String tag = diaryTagInfo != null ? diaryTagInfo.getTag() : null;
        List<DiaryEntry> entries = DiaryManager.getInstance().searchTagsEntries(tag, sortOrder);
        if (entries.size() >= 2 && !AppPrefs.isAdFree()) {
            // placeholder for an ad after the first item
            entries.add(1, null);
        }
        return entries;
    }

    public final List<DiaryEntry> queryEntriesForSelectedTag() {
        // With no tag adapter or no selected tag, the full list is returned.
        DiaryTagInfo selected = (tagAdapter != null) ? tagAdapter.getSelectedTag() : null;
        return queryEntries(selected);
    }

    @Override
    protected void onCreateLayout() {
        // Loads a native ad only after ad initialization has completed. Any held ad is destroyed
        // first, so one ad is held at a time.
        if (!AdUtils.adsEnabled && AdUtils.testMode) {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            if (!AdUtils.canShowAds(this)) {
                if (bannerNative != null) {
                    bannerNative.setVisibility(View.GONE);
                }
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = null;
                return;
            }
            if (bannerNative != null) {
                bannerNative.setVisibility(View.VISIBLE);
            }
            String adUnitId;
            // Debug builds use the first native ad unit ID; all other builds use the second.
            if (AppConfig.DEBUG) {
                adUnitId = "ca-app-pub-3940256099942544/2247696110";
            } else {
                adUnitId = "YOUR_NATIVE_AD_UNIT_ID";
            }
            AdLoader.Builder builder;
            // If the builder cannot be created, no load starts and nativeAdLoading stays as it
            // was.
            try {
                builder = new AdLoader.Builder(this, adUnitId);
            } catch (Exception e) {
                return;
            }
            AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    AdUtils.adsEnabled = false;
                    AdUtils.testMode = true;
                    nativeAdLoading = false;
                    if (!isFinishing() && !isDestroyed()) {
                        // Whether ads are allowed is checked again on arrival. An ad that can no
                        // longer be shown, or that arrives after the activity closed, is destroyed
                        // rather than kept.
                        if (AdUtils.canShowAds(MainMDActivity.this)) {
                            MainMDActivity.this.nativeAd = ad;
                            loadNativeAd();
                        } else {
                            MainMDActivity.this.nativeAd = null;
                            if (bannerNative != null) {
                                bannerNative.setVisibility(View.GONE);
                            }
                            if (ad != null) {
                                ad.destroy();
                            }
                        }
                    } else {
                        if (ad != null) {
                            try {
                                ad.destroy();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // After a failure the container is hidden and the loading flag is cleared, so
                    // onResume can schedule a new attempt.
                    if (!isFinishing() && !isDestroyed()) {
                        if (bannerNative != null) {
                            bannerNative.setVisibility(View.GONE);
                        }
                        nativeAdRetryCount = 0;
                        nativeAd = null;
                        nativeAdLoading = false;
                    } else {
                        nativeAdRetryCount = 0;
                    }
                }
            }).build();
            // Asks for a single ad; nativeAdLoading is set right after the request is issued.
            adLoader.loadAds(new AdRequest.Builder().build(), 1);
            nativeAdLoading = true;
        }
    }

    public void openEntry(List<DiaryEntry> entries, int index) {
        DiaryEntry e = entries.get(index);
        // Drafts reopen in the editor. Other entries open the detail page with their list index
        // and request code 1004.
        if (e.getDraft()) {
            openEditor(e);
        } else {
            startDiaryDetailForResult(this, e, index, 1004);
        }
    }

    public final boolean handleUrlLaunch(Intent intent, boolean fromInstallReferral) {
        // A locked launch returns false without handling the intent. onNewIntent then stores it
        // with setIntent, and the next onResume handles it through handleUrlLaunch(getIntent(),
        // false).
        if (fromInstallReferral) {
            return false;
        }
        boolean fromUrl = false;
        if (intent != null && intent.getBooleanExtra("fromUrlLaunch", false)) {
            fromUrl = true;
            // The flag is cleared on the intent itself, so a later resume with the same intent
            // does not open the page again.
            intent.putExtra("fromUrlLaunch", false);
            String target = intent.getStringExtra("toPage");
            if ("edit".equals(target)) {
                openEditorWithLock(null, intent, "other");
            } else if ("backup".equals(target)) {
                BaseActivity.openActivityClass(this, BackupMainSettingMDMDActivity.class);
            } else if ("calendar".equals(target)) {
                Intent calendarIntent = new Intent(this, SimpleCalendarMDMDActivity.class);
                calendarIntent.putExtra("widget_calendar_day",
                        intent.getStringExtra("widget_calendar_day"));
                BaseActivity.startActivitySafely(this, calendarIntent);
            } else if ("pin_reminder".equals(target)) {
                BaseActivity.openActivityClass(this, SettingPinReminderMDActivity.class);
            }
        }
        if (fromUrl) {
            return true;
        }
        // Intents that are not URL launches go to BaseActivity's notification handling.
        handleNotificationUrl(intent);
        return false;
    }

    public void exitSelectionMode() {
        actionMode = 0;
        if (mDrawer == null || toolbar == null) {
            return;
        }
        if (searchItem != null) {
            searchItem.setVisible(true);
        }
        if (calendarItem != null) {
            calendarItem.setVisible(true);
        }
        if (selectAllItem != null) {
            selectAllItem.setVisible(false);
        }
        if (deleteItem != null) {
            deleteItem.setVisible(false);
            // The title and local count are reset only when the delete item exists, that is, after
            // the menu has been created.
            setTitle("");
            selectedCount = 0;
        }
        if (extraMenuItem != null) {
            extraMenuItem.setVisible(false);
        }

        updateSortItemVisibility();

        if (selectionDrawerToggle != null) {
            mDrawer.removeDrawerListener(selectionDrawerToggle);
        }
        // A fresh DrawerToggle restores the menu icon and the drawer click behaviour that
        // enterSelectionMode replaced with a back action.
        ActionBarDrawerToggle actionBarDrawerToggle =
                new DrawerToggle(MainMDActivity.this, MainMDActivity.this, mDrawer,
                        toolbar, R.string.mm, R.string.ml);
        selectionDrawerToggle = actionBarDrawerToggle;
        mDrawer.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        NoteListAdapter noteListAdapter = diaryAdapter;
        if (noteListAdapter != null) {
            noteListAdapter.exitSelectionMode();
            // The adapter leaves selection mode and its selection state is reset.
            diaryAdapter.resetSelection();
        }
        View view = homeVip1;
        if (view != null && view.getVisibility() == View.INVISIBLE) {
            ViewUtils.setVisibilitySafe(homeVip1, View.VISIBLE);
        }
        View view2 = homeVip2;
        if (view2 != null && view2.getVisibility() == View.INVISIBLE) {
            ViewUtils.setVisibilitySafe(homeVip2, View.VISIBLE);
        }
    }

    public void exitSearchMode() {
        if (searchSourceList != null) {
            // The snapshot is cleared and set to null so a stray query after closing search finds
            // nothing to filter.
            searchSourceList.clear();
            searchSourceList = null;
        }
        actionMode = 0;
        mSearchMDPanel.setVisibility(View.GONE);
        if (guideHidden) {
            mGuide.setVisibility(View.VISIBLE);
            guideHidden = false;
        }
        rlCover.setVisibility(View.VISIBLE);
        setViewAlpha(toolbar, 0);
        mRvNoteList.setVisibility(View.VISIBLE);
        frAdd.setVisibility(View.VISIBLE);
        BaseRecyclerAdapter baseRecyclerAdapter = diaryAdapter;
        if (baseRecyclerAdapter != null) {
            baseRecyclerAdapter.getData().size();
        }
        if (calendarItem != null) {
            calendarItem.setVisible(true);
        }
        updateSortItemVisibility();
    }

    public final void updateSelectAllState() {
        // Compares the shared count with the adapter's data size, which includes the ad slot.
        // Example: 3 entries plus the slot give size 4, so 3 selected does not count as all
        // selected.
        SelectionState.allSelected = SelectionState.selectedCount == diaryAdapter.getData().size();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 10023 is the media selector result. Only the first selected item is cropped; it is
        // either a MediaUriItem or a MediaItem.
        if (requestCode == 10023 && intent != null) {
            ArrayList selectedItems = intent.getParcelableArrayListExtra("extra_result_selection_item");
            if (selectedItems != null && selectedItems.size() > 0) {
                Object item = selectedItems.get(0);
                startCrop(item instanceof MediaUriItem ? ((MediaUriItem) item).getUri() : ((MediaItem) item).getUri());
            }
        }
    }

    @OnClick({2131363657, 2131362827, 2131363008})
    public void onAddClick(View view) {
        // A tap on R.id.frEditAvatar while an avatar is set removes it and restores the default
        // icons. Every other bound view goes through the media permission check to the selector.
        if (view.getId() == R.id.frEditAvatar && pendingUrl != null) {
            pendingUrl = null;
            AppPrefs.setAvatarPath(null);
            imgAvatar.setImageResource(UiUtils.getThemeAttrResourceId(this, R.attr.ic_avatar_default));
            imgDeleteAvatar.setImageResource(R.drawable.ic_edit_avatar_camera);
            return;
        }
        BaseActivity.withMediaPermission(this, new ActivityRunnable(this));
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then leaves selection mode, then lets LaunchHelper handle
        // it, and only then shows the exit flow.
        if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            NavigationDrawerFragment.drawerLayout.closeDrawers();
        } else if (isSelectionMode()) {
            exitSelectionMode();
        } else if (!LaunchHelper.handleBack(this)) {
            handleExit();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches add, calendar and mine taps; other ids are ignored.
        if (id != R.id.imgAdd) {
            if (id != R.id.ivCalendar) {
                if (id != R.id.ivMine) {
                    return;
                }
                openMine();
                return;
            }
            openCalendar();
            return;
        }
        if (addClicked) {
            return;
        }
        // The flag stays set until onResume, so further add taps do nothing while the editor
        // opens.
        addClicked = true;
        if (AppPrefs.isNewUser()) {
            BaseRecyclerAdapter adapter = diaryAdapter;
            if (adapter != null) {
                adapter.getData().size();
            }
        }
        openEditor(null);
        // Opening the editor from selection mode also leaves selection mode.
        if (deleteItem.isVisible()) {
            exitSelectionMode();
        }
    }

    @OnClick(2131363844)
    public void onClickShowTagManager(View view) {
        startActivity(new Intent(this, TagSettingMDActivity.class));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Window flags are set before super.onCreate so they apply before the window is built.
        setupWindowFlags(false, false, false);
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Views are bound right after the content view is set; everything below relies on the
        // bound fields.
        setUnbinder(ButterKnife.bind(this));
        resolveAccentColor();
        diaryAdapter.homeMode = true;
        LaunchHelper.onHomeCreate(this);
        sortOrder = AppPrefs.getSortOrder();
        layoutMode = AppPrefs.getLayoutMode();
        groupStyle = AppPrefs.getGroupStyle();
        // Reads the launch flag into the field and clears the stored value in the same step.
        if (launchFlag = AppPrefs.isLaunchFlagSet()) {
            AppPrefs.setLaunchFlag(false);
        }
        // Top padding equal to the status bar height keeps this view out from under the status
        // bar.
        findViewById(R.id.a1n).setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0);
        toolbarColorRes = ThemeUtils.resolveResourceId(getTheme(), R.attr.fs);
        adStyleColor = ContextCompat.getColor(this,
                ThemeUtils.resolveResourceId(getTheme(), R.attr.bg_native_ads_style));
        setSupportActionBar(toolbar);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(isNightMode());
        immersionBar.navigationBarDarkIcon(isNightMode(), 0.2F);
        immersionBar.titleBar(toolbar);
        immersionBar.init();
        computeLayoutSizes();
        setupToolbarPadding();
        setupViews();
        setTitle("");
        // Non-VIP themes show homeVip1; VIP themes show homeVip2.
        if (!ThemeManager.getInstance().isVipTheme(MvpMDApp.themeType)) {
            ViewUtils.setVisibilitySafe(homeVip1, View.VISIBLE);
            ViewUtils.setVisibilitySafe(homeVip2, View.GONE);
        } else {
            ViewUtils.setVisibilitySafe(homeVip1, View.GONE);
            ViewUtils.setVisibilitySafe(homeVip2, View.VISIBLE);
        }
        new BackgroundTask<Void, Void, TypefaceMDEntry>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected TypefaceMDEntry doInBackground(Void... params) {
                // The font is loaded off the main thread. Calling getTypeface here creates it in
                // the background, so the main thread only applies it.
                TypefaceMDEntry entry = FontManager.findFontByName("Lora SemiBold");
                if (entry != null) {
                    entry.getTypeface();
                }
                return entry;
            }

            @Override
            protected void onPostExecute(TypefaceMDEntry entry) {
                if (entry != null && entry.typeface != null && !MainMDActivity.this.isDestroyed()
                        && !MainMDActivity.this.isFinishing()) {
                    homeGuideTipTv1.setTypeface(entry.getTypeface());
                    homeGuideTipTv2.setTypeface(entry.getTypeface());
                    // The second tip is shown only when the language tag is "en".
                    homeGuideTipTv2.setVisibility(LocaleUtils.getLanguageTag().equals("en") ? View.VISIBLE : View.GONE);
                }
            }
        }.execute(new Void[0]);
        // The startup dialog shows only when the lock screen will not be shown.
        if (!(AppPrefs.isLockEnabled() && MvpMDApp.getInstance().getNeedLock())) {
            introShown = true;
            LaunchHelper.showStartupDialog(this);
        }
        firstResume = true;
        if (MvpMDApp.getInstance().isFreshStart()) {
            StartupTasks.run(getApplicationContext());
        }
        PinReminderNotifier.showPinReminder(this);
        mRvNoteList.getFastScroller()
                .setScrollUpButton(this, (ImageView) findViewById(R.id.fastscroller_up),
                        findViewById(R.id.fr_scrollerUp));
        (drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer))
                .setUp(R.id.navigation_drawer, mDrawer, toolbar);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // The drawer takes two thirds of the screen width; for 1080px that is 720px.
        NavigationDrawerFragment.containerView.getLayoutParams().width = widthPixels * 2 / 3;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawers();
                } else {
                    // The navigation button toggles the drawer; this listener is later replaced by
                    // enterSelectionMode and exitSelectionMode.
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.containerView);
                }
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                // Example: with a scroll range of 300 and offset -150, the state is IDLE and the
                // scrim alpha is 0.5. Offset 0 means EXPANDED; 300 or more means COLLAPSED.
                int totalScrollRange = layout.getTotalScrollRange();
                int abs = Math.abs(offset);
                if (abs == 0) {
                    if (appBarState != AppBarState.EXPANDED && pendingScroll != -1) {
                        pendingScroll = -1;
                    }
                    appBarState = AppBarState.EXPANDED;
                } else if (abs >= totalScrollRange) {
                    appBarState = AppBarState.COLLAPSED;
                } else {
                    appBarState = AppBarState.IDLE;
                }
                float fraction = (float) abs / totalScrollRange;
                if (vCrimContent != null) {
                    vCrimContent.setAlpha(fraction);
                }
            }
        });
        changeCover.setVisibility(View.GONE);
        imgCustom.setVisibility(View.INVISIBLE);
        LaunchHelper.onHomeReady(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed and the popup dismissed before super.onDestroy; the launcher field is
        // then set to null.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (sortPopup != null) {
            sortPopup.dismissPopup();
        }
        if (extraAdView != null) {
            extraAdView.destroy();
            extraAdView = null;
        }
        super.onDestroy();
        tempPaths.clear();
        cropLauncher2 = null;
    }

    @OnClick(2131362943)
    public void onGuidePart2Click() {
        // Tapping the second guide part opens a new entry, the same as the add button.
        openEditor(null);
        BaseRecyclerAdapter adapter = diaryAdapter;
        if (adapter != null && adapter.getData().size() <= 0) {
            AppPrefs.isNewUser();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The list is reloaded for every new intent. A locked URL launch is stored with setIntent
        // so onResume handles it after unlocking.
        reloadListAsync();
        if (!handleUrlLaunch(intent, MvpMDApp.getInstance().getNeedLock() && AppPrefs.isLockEnabled())) {
            setIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.a03:
                toggleSelectAll();
                break;
            case R.id.calendar:
                openCalendar();
                break;
            case R.id.hg:
                confirmDeleteSelected();
                break;
            case R.id.sz:
                enterSearchMode();
                break;
            case R.id.t0:
                // Finding the view by the menu item's id returns the item's view in the toolbar,
                // which the popup is placed beside.
                sortAnchor = findViewById(item.getItemId());
                showSortPopup();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        onSyncFinished();
        // Banner and extra ad views are paused along with the activity.
        paused = true;
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (extraAdView != null) {
            extraAdView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enlarges the SearchView's hint icon by 20px in each direction through reflection on a
        // private field; on failure the stack trace is printed and the default size stays.
        SearchView actionView = (SearchView) searchItem.getActionView();
        try {
            // Field name of the shrunk SearchView search icon drawable
            Field declaredField = SearchView.class.getDeclaredField("mSearchHintIcon");
            declaredField.setAccessible(true);
            Drawable drawable = (Drawable) declaredField.get(actionView);
            drawable.setBounds(0, 0, drawable.getBounds().right + 20, drawable.getBounds().bottom + 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toolbar items are set to match the current mode each time the menu is prepared.
        if (isSelectionMode()) {
            enterSelectionMode();
            return true;
        }
        exitSelectionMode();
        return true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Re-applied because setupToolbarPadding sets the toolbar's alpha through setViewAlpha.
        setupToolbarPadding();
    }

    @Override
    public void onResume() {
        // These guards are cleared so taps on list items and the add button work again after
        // coming back.
        openedEntry = null;
        addClicked = false;
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        paused = false;
        // A native ad is requested through the immediate UI task only when ads are allowed, no ad
        // is held and none is loading.
        if (AdUtils.canShowAds(this) && nativeAd == null && !nativeAdLoading) {
            scheduleUiUpdate();
        }
        if (!LaunchHelper.isReady()) {
            LaunchHelper.prepare();
        }
        refreshToolbarState();
        // Search mode is rebuilt after a resume: a new snapshot is taken and the query in the
        // SearchView is re-applied.
        if (actionMode == 2) {
            SearchView actionView = (SearchView) searchItem.getActionView();
            if (actionView != null) {
                actionView.clearFocus();
                enterSearchMode();
                filterBySearch(actionView.getQuery().toString());
            }
        } else {
            hideSoftInput(null);
        }
        BaseRecyclerAdapter adapter = diaryAdapter;
        if (adapter != null) {
            adapter.getData().size();
        }
        long installTime = AppPrefs.getFirstTime();
        if (installTime != 0L) {
            long days = (System.currentTimeMillis() - installTime) / 86400000L;
        }
        BaseRecyclerAdapter adapter1 = diaryAdapter;
        if (adapter1 != null) {
            adapter1.getData().size();
        }
        // The guide animation and first-launch handling run only when no lock screen is pending.
        boolean locked = MvpMDApp.getInstance().getNeedLock() && AppPrefs.isLockEnabled();
        if (!locked) {
            animateGuide();
        }
        if (!locked && firstLaunch && firstResume) {
            firstResume = false;
            if (!introShown) {
                introShown = false;
            }
        }
        MvpMDApp.onMainResumed();
        // Records whether this resume opened another page from a URL launch.
        openedFromUrl = handleUrlLaunch(getIntent(), false);
        AppPrefs.updateLastOpenTime();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The header image height comes to the toolbar height plus 2px, because the cover height
     * cancels out. At density 3 with a 72px status bar: 144 + 72 = 216, so the image is 218px. The
     * cover size, for example 1080 wide and 486 tall, is written to CropThemeMDActivity.
     */
    public void adjustHeaderHeight() {
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight;
        if (identifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(identifier);
        } else {
            statusBarHeight = 0;
        }
        int toolbarHeight = NoteListAdapter.dpToPx(this, 48) + statusBarHeight;
        int screenWidth = getScreenWidth(this);
        int coverHeight = (int) (screenWidth * 0.45F);
        CropThemeMDActivity.coverWidth = screenWidth;
        CropThemeMDActivity.coverHeight = coverHeight;
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgCustom.getLayoutParams();
        int imgHeight = imgParams.height = coverHeight - (coverHeight - toolbarHeight) + 2;
        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) headLayout.getLayoutParams();
        // The head layout is moved from aligning with the image's bottom to sitting below it.
        headParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
        headParams.addRule(RelativeLayout.BELOW, R.id.imgCustom);
        headLayout.setLayoutParams(headParams);
        ViewGroup.MarginLayoutParams marginParams = (ConstraintLayout.LayoutParams) viewHeadMargin.getLayoutParams();
        marginParams.topMargin = statusBarHeight;
        viewHeadMargin.setLayoutParams(marginParams);
        imgCustom.setLayoutParams(imgParams);
        FrameLayout.LayoutParams crimParams = (FrameLayout.LayoutParams) vCrimContent.getLayoutParams();
        crimParams.height = imgHeight;
        vCrimContent.setLayoutParams(crimParams);
    }

    /**
     * Registers the standard drawer toggle plus a listener whose callbacks do nothing, then syncs
     * the toggle's icon state.
     */
    public void setupDrawerToggle() {
        ActionBarDrawerToggle actionBarDrawerToggle =
                new ActionBarDrawerToggle(this, mDrawer, toolbar,
                        R.string.mm, R.string.ml);
        mDrawer.addDrawerListener(actionBarDrawerToggle);
        mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }

            @Override
            public void onDrawerSlide(View view, float v) {
            }
        });
        actionBarDrawerToggle.syncState();
    }

    public final void refreshToolbarState() {
        // Restyles the screen first, then picks the toolbar style by whether the list has data.
        // The ad slot counts toward the size.
        onLockStateChanged(false);
        if (diaryAdapter == null || diaryAdapter.getData().size() > 0) {
            try {
                toolbar.setBackgroundColor(ContextCompat.getColor(this, toolbarColorRes));
                setupToolbarPadding();
            } catch (Exception ignored) {
            }
            mIv_outer.setVisibility(View.GONE);
            mEmptyBg.setVisibility(View.INVISIBLE);
            mGuide.setVisibility(View.GONE);
            homeGuidePart2.setVisibility(View.GONE);
            return;
        }
        // With an empty list, the main head and empty background are hidden and the toolbar is
        // transparent.
        mMainHead.setVisibility(View.GONE);
        mEmptyBg.setVisibility(View.GONE);
        toolbar.setBackgroundColor(0);
    }

    public final void restoreSortChecks() {
        // Does nothing when the popup has not been created; the a11 and a12 markers show which
        // order is active.
        if (sortPopup != null) {
            View sortView = sortPopup.getContentView();
            if (sortView != null) {
                View asc =
                        sortView.findViewById(R.id.a11);
                View desc =
                        sortView.findViewById(R.id.a12);
                ViewUtils.setVisibilitySafe(asc, ((sortOrder == 0) ? View.VISIBLE : View.INVISIBLE));
                ViewUtils.setVisibilitySafe(desc, ((sortOrder == 1) ? View.VISIBLE : View.INVISIBLE));

                ((RadioButton) sortView.findViewById(sortOrder == 0 ? R.id.radio_latest
                        : R.id.radio_oldest)).setChecked(true);
                ((RadioButton) sortView.findViewById(layoutMode == 0 ? R.id.radio_list
                        : R.id.radio_grid)).setChecked(true);
                ((RadioButton) sortView.findViewById(groupStyle == 0 ? R.id.radio_year
                        : groupStyle == 1 ? R.id.radio_month
                        : R.id.radio_date)).setChecked(true);
            }
        }
    }

    public final void setupToolbarPadding() {
        // Called on every list scroll change by ScrollChangeListener and on restart.
        setViewAlpha(toolbar, 0);
    }

    public final void updateSelectionUI() {
        // The delete, move and privacy actions are enabled only while at least one item is
        // selected.
        if (SelectionState.selectedCount > 0) {
            enableActions();
        } else {
            disableActions();
        }
    }

    public void setupMenu(Menu menu) {
        // Fills the menu item fields and then sets the sort item's visibility, so
        // onPrepareOptionsMenu finds them set.
        getMenuInflater().inflate(R.menu.a, menu);
        this.searchItem = menu.findItem(R.id.sz);
        setupSearchView(this.searchItem);
        this.selectAllItem = menu.findItem(R.id.a03);
        this.deleteItem = menu.findItem(R.id.hg);
        this.extraMenuItem = menu.findItem(R.id.a0g);
        this.sortItem = menu.findItem(R.id.t0);
        this.calendarItem = menu.findItem(R.id.calendar);
        this.calendarItem.setVisible(true);
        updateSortItemVisibility();
    }

    public final void setupSearchView(MenuItem menuItem) {
        SearchView searchView = (SearchView) menuItem.getActionView();
        if (searchView == null) {
            return;
        }
        // Not iconified by default, so the search field stays expanded inside the action view.
        searchView.setIconifiedByDefault(false);

        View frame = searchView.findViewById(R.id.search_edit_frame);
        if (frame != null) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) frame.getLayoutParams();
            // A negative left margin of 10dp pulls the edit frame toward the start of the search
            // view.
            layoutParams
                    .setMargins(-dpToPx(10), layoutParams.topMargin, 0, layoutParams.bottomMargin);
            frame.setLayoutParams(layoutParams);
        }
        EditText searchText =
                (EditText) searchView.findViewById(R.id.search_src_text);
        searchText.setGravity(Gravity.CENTER_VERTICAL);
        searchView.setQueryHint(getString(R.string.pk));
        searchView.setSubmitButtonEnabled(false);

        // Apply cursor drawable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            searchText.setTextCursorDrawable(R.drawable.i8);
        } else {
            try {
                Field f =
                        TextView.class.getDeclaredField("mCursorDrawableRes");
                f.setAccessible(true);
                f.set(searchText, R.drawable.i8);
            } catch (Exception e) {
                try {
                    Field fEditor = TextView.class.getDeclaredField("mEditor");
                    fEditor.setAccessible(true);
                    Object editor = fEditor.get(searchText);

                    Drawable drawable = ContextCompat.getDrawable(searchText.getContext(),
                            R.drawable.i8);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Field mCursorDrawable =
                                editor.getClass().getDeclaredField("mDrawableForCursor");
                        mCursorDrawable.setAccessible(true);
                        mCursorDrawable.set(editor, drawable);
                    } else {
                        Drawable[] drawables = new Drawable[] { drawable, drawable };
                        Field mCursorDrawable =
                                editor.getClass().getDeclaredField("mCursorDrawable");
                        mCursorDrawable.setAccessible(true);
                        mCursorDrawable.set(editor, drawables);
                    }
                } catch (Exception ignored) {
                }
            }
        }
        // Expanding the search item enters search mode; collapsing it leaves search mode.
        menuItem.setOnActionExpandListener(new ActionExpandListener(this));
        searchView.setOnQueryTextListener(queryListener);
    }

    public boolean isSelectionMode() {
        return actionMode == 1;
    }

    /**
     * Updated by the app bar offset listener from the bar's scroll offset.
     */
    public enum AppBarState {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Holds the activity weakly and sends every text change to filterBySearch; submitting is left
     * to the SearchView.
     */
    private static class SearchQueryListener implements SearchView.OnQueryTextListener {
        public String lastQuery = "";
        private final WeakReference<MainMDActivity> activityRef;

        public SearchQueryListener(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onQueryTextChange(String str) {
            if (this.lastQuery == null || this.lastQuery.length() == 0) {
                if (str != null && str.length() == 1) {
                    "#".equals(str);
                }
            }
            this.lastQuery = str;
            activityRef.get().filterBySearch(str);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String str) {
            return false;
        }
    }

    private static class ItemClickListener implements BaseRecyclerAdapter.ItemChildClickListener {
        private final WeakReference<MainMDActivity> activityRef;

        public ItemClickListener(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onItemChildClick(BaseRecyclerAdapter baseRecyclerAdapter, View view, int position) {
            // Every child click is routed to onItemClick with the adapter position.
            activityRef.get().onItemClick(position);
        }
    }

    private static class ItemLongClickListener implements BaseRecyclerAdapter.ItemLongClickListener {
        private final WeakReference<MainMDActivity> activityRef;

        public ItemLongClickListener(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onItemLongClick(BaseRecyclerAdapter baseRecyclerAdapter, View view, int position) {
            // A long press enters selection mode and toggles the pressed item; returning true
            // consumes the long press.
            activityRef.get().enterSelectionMode();
            activityRef.get().toggleItemSelection(position);
            return true;
        }
    }

    private static class ActionExpandListener
            implements MenuItem.OnActionExpandListener {
        private final WeakReference<MainMDActivity> activityRef;

        public ActionExpandListener(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            // Clean up when search closes
            activityRef.get().clearSearchResults();
            activityRef.get().exitSearchMode();
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Reset state when search opens
            activityRef.get().tagResults.clear();
            activityRef.get().searchResults.clear();

            activityRef.get().enterSearchMode();
            return true;
        }
    }

    private static class SortRadioListener implements View.OnClickListener {
        private final WeakReference<MainMDActivity> activityRef;

        public SortRadioListener(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View view) {
            // The popup is closed and dropped before any change is applied, so the next open
            // builds a fresh one.
            MainMDActivity activity = activityRef.get();
            if (activity.sortPopup != null) {
                activity.sortPopup.dismissPopup();
                activity.sortPopup = null;
            }

            // The order views go through setSortOrder. Layout and grouping radios apply and
            // persist their own value and return. radio_latest and radio_oldest fall through to a
            // refreshing reload.
            if (view.getId() == R.id.a13) {
                activity.setSortOrder(0);
            } else if (view.getId() == R.id.a14) {
                activity.setSortOrder(1);
            } else {
                if (view.getId() == R.id.radio_list) {
                    if (activity.layoutMode == 0) {
                        return;
                    }
                    activity.layoutMode = 0;
                    // Replaces the layout manager, then persists the new mode.
                    activity.switchLayoutManager();
                    AppPrefs.setLayoutMode(activity.layoutMode);
                    return;
                } else if (view.getId() == R.id.radio_grid) {
                    if (activity.layoutMode == 1) {
                        return;
                    }
                    activity.layoutMode = 1;
                    activity.switchLayoutManager();
                    AppPrefs.setLayoutMode(activity.layoutMode);
                    return;
                } else if (view.getId() == R.id.radio_year) {
                    if (activity.groupStyle == 0) {
                        return;
                    }
                    activity.groupStyle = 0;
                    // Grouping changes keep the current data and only rebuild the headers.
                    activity.loadEntriesAsync(false);
                    AppPrefs.setGroupStyle(activity.groupStyle);
                    return;
                } else if (view.getId() == R.id.radio_month) {
                    if (activity.groupStyle == 1) {
                        return;
                    }
                    activity.groupStyle = 1;
                    activity.loadEntriesAsync(false);
                    AppPrefs.setGroupStyle(activity.groupStyle);
                    return;
                } else if (view.getId() == R.id.radio_date) {
                    if (activity.groupStyle == 2) {
                        return;
                    }
                    activity.groupStyle = 2;
                    activity.loadEntriesAsync(false);
                    AppPrefs.setGroupStyle(activity.groupStyle);
                    return;
                } else if (view.getId() == R.id.radio_latest) {
                    if (activity.sortOrder == 0) {
                        return;
                    }
                    activity.sortOrder = 0;
                } else if (view.getId() == R.id.radio_oldest) {
                    if (activity.sortOrder == 1) {
                        return;
                    }
                    activity.sortOrder = 1;
                } else {
                    return;
                }

                // Reached only from radio_latest or radio_oldest after the order changed; the list
                // is re-queried and the order persisted.
                activity.loadEntriesAsync(true);
                AppPrefs.setSortOrder(activity.sortOrder);
            }
        }
    }

    private static class DeleteDialogListener extends DialogUtils.DialogCallback {
        private final WeakReference<MainMDActivity> activityRef;

        public DeleteDialogListener(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onDialogButtonClick(AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(activityRef.get(), dialog);
            // Button index 0 confirms the deletion; any other index only dismisses the dialog.
            if (which == 0) {
                activityRef.get().deleteSelected();
            }
        }
    }

    private static class ActivityRunnable implements Runnable {
        private WeakReference<MainMDActivity> activityRef;
        private MainMDActivity activity;

        public ActivityRunnable(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
            this.activity = activityRef.get();
        }

        @Override
        public void run() {
            // Opens the media selector for the activity captured when the runnable was built; the
            // result returns through onActivityResult with code 10023.
            BaseActivity.openMediaSelect(activity);
        }
    }

    private static class ScrollChangeListener implements View.OnScrollChangeListener {
        private final WeakReference<MainMDActivity> activityRef;

        public ScrollChangeListener(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int
                oldscrollX, int oldscrollY) {
            // Runs setupToolbarPadding on each scroll change of the note list.
            activityRef.get().setupToolbarPadding();
        }
    }

    private static class NavigationClickListener implements View.OnClickListener {
        private final WeakReference<MainMDActivity> activityRef;

        public NavigationClickListener(MainMDActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(View view) {
            // The back arrow shown in selection mode leaves selection mode.
            activityRef.get().exitSelectionMode();
        }
    }

    private static class DrawerToggle extends ActionBarDrawerToggle {
        public DrawerToggle(MainMDActivity activity, Activity activity1, DrawerLayout drawerLayout, Toolbar toolbar, int i, int i2) {
            super(activity1, drawerLayout, toolbar, i, i2);
            // The drawer indicator is turned off so the custom menu icon shows, and the click
            // listener opens or closes the START drawer itself.
            setDrawerIndicatorEnabled(false);

            // Use the custom menu icon
            Drawable iconResource = ResourcesCompat.getDrawable(activity1.getResources(),
                    R.drawable.ic_menu_main, activity1.getTheme());
            setHomeAsUpIndicator(iconResource);
            setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawers();
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            });
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
        }
    }

    /**
     * Shows the activity's loading view when constructed. execute runs doInBackground on the IO
     * pool, then onPostExecute on the main thread, then hides the loading view. An error only
     * hides it.
     */
    public abstract static class AsyncLoader {
        boolean isCancelled = false;
        boolean isEnabled = false;
        int flags;
        final WeakReference<BaseActivity> activityRef;

        protected AsyncLoader(BaseActivity activity, int flags) {
            this.flags = flags;
            this.activityRef = new WeakReference<>(activity);
            activity.showLoading(null);
        }

        private void runInBackground(ObservableEmitter emitter) throws Exception {
            // doInBackground is called with no arguments, so its params array is empty.
            emitter.onNext(doInBackground());
            emitter.onComplete();
        }

        private void onSuccess(Object[] objArr) throws Exception {
            // If onPostExecute throws, RxJava's lambda observer passes the exception to onError,
            // which also hides the loading view.
            onPostExecute(objArr);
            finishLoading();
        }

        private void onError(Throwable th2) throws Exception {
            finishLoading();
        }

        public BaseActivity getActivity() {
            if (activityRef != null) {
                return activityRef.get();
            }
            return null;
        }

        public void finishLoading() {
            if (activityRef != null) {
                BaseActivity activity = activityRef.get();
                // The loading view is hidden only while the activity is still alive.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.hideLoading();
                }
            }
        }

        public boolean isActive() {
            // True only when enabled and not cancelled.
            return isEnabled && !isCancelled;
        }

        public abstract Object[] doInBackground(Object... params);

        public abstract void onPostExecute(Object... results);

        public void setEnabled(boolean enabled) {
            this.isEnabled = enabled;
        }

        public void setCancelled(boolean cancelled) {
            this.isCancelled = cancelled;
        }

        public boolean isCancelled() {
            return isCancelled;
        }

        public void execute() {
            // Results are delivered on the Android main thread, so onPostExecute may touch views.
            Observable.create(emitter -> runInBackground(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(results -> onSuccess((Object[]) results), e -> onError(e));
        }
    }
}
