/*
 * Lets the user choose between two fixed appearances and an automatic one, plus an accent color,
 * previewing each choice live and writing it to AppPrefs only when the save menu item is tapped.
 * onCreate loads the stored theme id and color prefs into fields, setupColorPickers wires two
 * accent palettes, a mode palette and a free-color panel, and a three-card RecyclerView shows each
 * appearance. The pickers, the cards and the toolbar share mutable state (selectedThemeIndex,
 * darkMode, selectedColor, selectedColorIndex, selectedBarColor); every listener updates that
 * state first and then repaints through applyToolbarTheme, the preview view or
 * notifyDataSetChanged. onThemeClick writes the state back and closes the screen.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import diary.notelist.NoteListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.ThemeMDEntry;
import diary.journal.daily.mood.diarywithlock.manager.ThemeWidgetUpdater;
import diary.journal.daily.mood.diarywithlock.view.ColorExtraMDView;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.ThemeMDPreviewView;

import app.achievement.AchievementManager;
import app.util.AppPrefs;
import app.util.ThemeUtils;
import app.util.UiUtils;
import app.util.ViewUtils;
import editor.style.BaseActivity;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ThemeMDActivity extends BaseActivity {
    @BindView(R.id.mainLayout)
    View parentView;
    @BindView(R.id.rvTheme)
    public RecyclerView rvTheme;
    @BindView(R.id.colorPickerBg)
    public ColorPickerMDView mColorPickerBg;
    /**
     * Either the home list or the full list, chosen in onCreate; entries 0 and 1 are read
     * unconditionally, so the list must hold at least two items.
     */
    List<ThemeMDEntry> themeEntries;
    /**
     * Index into themeEntries of the chosen fixed appearance, or -1 for the automatic mode, which
     * the adapter shows as card 2.
     */
    public int selectedThemeIndex;
    public ThemeMDEntry selectedEntry;
    /**
     * previewFontName, savedLayout and savedFontIndex are read from AppPrefs in onCreate and
     * written back to the same keys in onThemeClick; nothing in this class changes them in
     * between.
     */
    String previewFontName;
    int savedLayout = -1;
    int savedFontIndex = -1;
    /**
     * Night setting of the system, sampled only when auto mode is entered or found in onCreate;
     * onThemeClick uses it to pick the active entry for auto.
     */
    boolean systemNightMode = false;
    /**
     * 0 means no custom accent, and the default accent from attribute gn is shown instead.
     */
    private int selectedColor = 0;
    /**
     * Position in the accent palettes; the second palette's items are offset by 8, and a -1 from
     * an unmatched color is reset to 0 before use.
     */
    int selectedColorIndex = 0;
    /**
     * 0 means no explicit bar color, so themeBgColor or the palette background at
     * selectedColorIndex is used instead.
     */
    private int selectedBarColor = 0;
    ImmersionBar immersionBar;
    MenuItem saveMenuItem;
    /**
     * True for entry 0, false for entry 1, and the inverse of systemNightMode in auto mode; it
     * selects dark status bar font and black toolbar text and icons.
     */
    boolean darkMode = false;
    public String sourcePage;
    @BindView(R.id.v_line)
    public View lineView;
    @BindView(R.id.previewView)
    public ThemeMDPreviewView previewView;
    @BindView(R.id.colorPickerHl)
    public ColorPickerMDView mColorPickerHl;
    @BindView(R.id.colorPickerHl_2)
    public ColorPickerMDView mColorPickerHl2;
    @BindView(R.id.a5_)
    public Toolbar mToolbar;
    @BindView(R.id.colorExtraMDView)
    public ColorExtraMDView colorExtraMDView;
    @BindView(R.id.frColorExtraView)
    public View frColorExtraView;
    ThemeAdapter adapter;
    int themeBgColor = 0;
    int defaultAccentColor = 0;
    String previewImagePath;

    /**
     * verticalScrollEnabled starts false and no code here sets it, so canScrollVertically always
     * returns false and this manager never scrolls vertically.
     */
    public static class CustomLinearLayoutManager extends LinearLayoutManager {
        private boolean verticalScrollEnabled = false;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            return verticalScrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * Same fixed no-vertical-scroll behavior as CustomLinearLayoutManager, but laid out as a grid.
     */
    public static class CustomGridLayoutManager extends GridLayoutManager {
        private boolean verticalScrollEnabled = false;

        public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            return verticalScrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * Called from applyToolbarTheme and from onCreateOptionsMenu, since saveMenuItem stays null
     * until the menu is inflated; the null check skips earlier calls. mutate() keeps the tint from
     * spreading to other users of the same drawable.
     */
    private void updateMenuIconTint() {
        if (saveMenuItem != null) {
            int color = darkMode ? 0xFF000000 : 0xFFFFFFFF;
            saveMenuItem.getIcon().mutate()
                    .setColorFilter(color,
                            PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Repaints the status bar, navigation bar, toolbar, save icon and free-color panel from
     * darkMode, selectedBarColor and selectedColorIndex, so it must run after any change to those
     * fields.
     */
    private void applyToolbarTheme() {
        if (mToolbar == null) return;

        // Thanh trạng thái
        immersionBar.statusBarDarkFont(darkMode);
        immersionBar.navigationBarDarkIcon(darkMode, 0.2F);
        immersionBar.init();

        // Màu nền toolbar
        if (selectedBarColor == 0) {
            mToolbar.setBackgroundColor(ColorPickerMDView.getItemBgColor(ThemeMDActivity.this, false, darkMode, selectedColorIndex));
        } else {
            mToolbar.setBackgroundColor(selectedBarColor);
        }

        // Màu tiêu đề và nút back
        mToolbar.setTitleTextColor(darkMode ? 0xFF000000 : 0xFFFFFFFF);
        // The back arrow is tinted with the same black or white rule as the title, on a mutated
        // copy for the same reason as the save icon.
        mToolbar.getNavigationIcon().mutate()
                .setColorFilter(!darkMode ? 0xFFFFFFFF : 0xFF000000, PorterDuff.Mode.SRC_IN);

        // Cập nhật nút lưu
        updateMenuIconTint();

        // Màu nền extra view lấy từ ThemeUtils theo mode
        ContextThemeWrapper newCtx = new ContextThemeWrapper(this,
                darkMode ? R.style.light_style : R.style.dark_style);
        // The wrapper uses light_style when darkMode is true and dark_style otherwise, and the
        // panel background is attribute g2 resolved from that style.
        int bgColorRes = ThemeUtils.resolveResourceId(newCtx.getTheme(), R.attr.g2);

        frColorExtraView.setBackgroundColor(ContextCompat.getColor(newCtx, bgColorRes));
    }

    /**
     * Commits the screen state: stores the theme id, or -1 for auto, records the skin with
     * AchievementManager, sets the app-wide theme style, writes back the background and color
     * prefs, refreshes widgets and closes through the base back handling. The save menu item calls
     * it with a null view, and v is never read.
     */
    public void onThemeClick(View v) {
        if (selectedThemeIndex != -1) {
            selectedEntry = themeEntries.get(selectedThemeIndex);
            AppPrefs.setThemeId(selectedEntry.getId());
        } else {
            AppPrefs.setThemeId(selectedThemeIndex);
            // Auto mode still needs a concrete entry for the style and achievement: entry 1 when
            // the system was in night mode at the last sample, entry 0 otherwise.
            selectedEntry = themeEntries.get(systemNightMode ? 1 : 0);
        }
        AchievementManager.getInstance().onSkinUsed(selectedEntry);
        MvpMDApp.themeResId = selectedEntry.getThemeStyle();
        AppPrefs.setCustomBgAdd(previewImagePath);
        AppPrefs.setCustomBgAddOriginal(previewFontName);
        AppPrefs.setCustomBgAddBlur(savedLayout);
        AppPrefs.setCustomBgAddOpacity(savedFontIndex);
        AppPrefs.setCustomPrimaryColor(selectedColor);
        AppPrefs.setCustomBgColor(selectedBarColor);

        ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
        super.onBackPressed();
    }

    /**
     * Back and the toolbar home arrow both end here and discard every change, because only
     * onThemeClick writes preferences.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_save){
            onThemeClick(null);
            return true;
        }

        // Every item id is reported as handled, including unknown ones, so none reaches the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }
    }

    /**
     * Order matters: the state fields are loaded before setupColorPickers reads them, the adapter
     * is built from themeEntries, and applyToolbarTheme runs last because it reads the final mode
     * and color fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_new);
        Unbinder unbinder = ButterKnife.bind(this);
        this.setUnbinder(unbinder);
        setSupportActionBar(mToolbar);
        setTitle(R.string.title_interface_colors);
        //bật icon back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The ImmersionBar instance is kept so that applyToolbarTheme can reconfigure and re-init
        // it on each mode change.
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(mToolbar);
        immersionBar.init();
        sourcePage = getIntent().getStringExtra("fromPage");
        // A fromPage extra of "home" selects the home theme list; any other value, or no extra,
        // uses the full list.
        themeEntries = "home".equals(sourcePage) ? ThemeManager.getInstance().getHomeThemes() : ThemeManager.getInstance().getThemes();

        // indexOf compares against a probe entry built from the stored id using ThemeMDEntry
        // equality; an id not found in this list yields -1 and falls into auto mode below.
        selectedThemeIndex = themeEntries.indexOf(new ThemeMDEntry(AppPrefs.getThemeId()));
        if (selectedThemeIndex >= 0 && selectedThemeIndex < themeEntries.size()) {
            // Only entry 0 turns darkMode on. In auto mode darkMode is the inverse of the system
            // setting; for example, a system in night mode gives darkMode false, the same value
            // entry 1 uses.
            darkMode = selectedThemeIndex == 0;
        } else {
            systemNightMode = UiUtils.isDarkMode(this);
            darkMode = !systemNightMode;
            selectedThemeIndex = -1;
        }
        if (selectedThemeIndex != -1) {
            selectedEntry = themeEntries.get(selectedThemeIndex);
        }
        previewImagePath = AppPrefs.getCustomBgAdd();

        previewFontName = AppPrefs.getCustomBgAddOriginal();
        savedLayout = AppPrefs.getCustomBgAddBlur();
        savedFontIndex = AppPrefs.getCustomBgAddOpacity();
        selectedColor = resolveAccentColor();
        // A stored accent of 0 maps to index 0; a color absent from this mode's primary colors
        // gives -1 from indexOf.
        selectedColorIndex = selectedColor != 0
                ? ColorPickerMDView.getPrimaryColors(this, darkMode).indexOf(selectedColor)
                : 0;
        selectedBarColor = pickColorIndex();
        UiUtils.getColorAttr(this, R.attr.gn);
        setupColorPickers();


        // Slot 2 holds null: the auto card has no entry of its own, and the adapter chooses each
        // card's content by position, not by entry.
        List<ThemeMDEntry> adapterList = new ArrayList<>();
        adapterList.add(themeEntries.get(0));
        adapterList.add(themeEntries.get(1));
        adapterList.add(null);
        this.adapter = new ThemeAdapter(adapterList);

        // Two spans in vertical orientation (1 is the vertical constant), so the three cards fill
        // two rows with the auto card alone on the second.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this,2,1,false);
        rvTheme.setLayoutManager(layoutManager);
        rvTheme.setAdapter(adapter);


        applyToolbarTheme();
    }

    /**
     * Sets up the preview and every picker from the already loaded state, then installs the
     * listeners. The two accent palettes clear each other's selection, and the free-color panel
     * clears both, so only one source appears chosen.
     */
    protected void setupColorPickers() {
        // j5 when darkMode is on, dz otherwise; recomputed on every mode change and used wherever
        // selectedBarColor is 0.
        themeBgColor = getResources().getColor(darkMode ? R.color.j5 : R.color.dz);

        previewView.setThemeWithImage(darkMode, previewImagePath, selectedColor);
        previewView.applyColors(selectedBarColor == 0 ? themeBgColor : selectedBarColor, selectedColorIndex);

        this.defaultAccentColor = UiUtils.getColorAttr(this, R.attr.gn);
        // Both accent palettes have a transparent item. Choosing it stores 0 in selectedColor,
        // hides the free-color panel and returns false before any other field or view changes.
        mColorPickerHl.noTransparentItem = false;
        mColorPickerHl.paletteVariant = 1;
        mColorPickerHl.setBgColor(defaultAccentColor);
        mColorPickerHl.refreshColors(darkMode, true);
        mColorPickerHl.setDefaultColor(selectedColor == 0 ? defaultAccentColor : selectedColor);
        mColorPickerHl.setOnColorThemeSelectListener(new ColorPickerMDView.OnColorThemeSelectListener() {
            @Override
            public boolean canSelectTheme(Integer result, int badge_value) {
                if (result != null) {
                    selectedColor = result;
                    if (selectedColor == 0) {
                        toggleExtraView(false);
                        return false;
                    }
                    // badge_value is the item's index in the first palette; the bar color becomes
                    // that index's palette background for the current mode.
                    selectedBarColor = ColorPickerMDView.getItemBgColor(ThemeMDActivity.this, false, darkMode, badge_value);
                    mColorPickerHl2.resetToTransparent();
                    selectedColorIndex = badge_value;

                    // While the preview is shown, only the preview is repainted; otherwise the
                    // toolbar, separator line and cards are refreshed. The line shows only at
                    // index 0 with darkMode on.
                    if (previewView.getVisibility() == View.VISIBLE) {
                        previewView.setAccentColor(selectedColor);
                        previewView.applyColors(selectedBarColor != 0 ? selectedBarColor : themeBgColor, badge_value);
                    } else {
                        colorExtraMDView.setDefaultColor(null);
                        applyToolbarTheme();
                        if (selectedColorIndex == 0 && darkMode) {
                            lineView.setVisibility(View.VISIBLE);
                        } else {
                            lineView.setVisibility(View.INVISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });

        mColorPickerHl2.noTransparentItem = false;
        mColorPickerHl2.paletteVariant = 2;
        mColorPickerHl2.refreshColors(darkMode, true);
        mColorPickerHl2.setDefaultColor(selectedColor);
        mColorPickerHl2.setOnColorThemeSelectListener(new ColorPickerMDView.OnColorThemeSelectListener() {
            @Override
            public boolean canSelectTheme(Integer result, int i) {
                // Negative indexes are ignored. For example, the fourth item (i = 3) becomes index
                // 11, and both the bar color lookup and selectedColorIndex use 11.
                if (result != null && i >= 0) {
                    selectedColor = result;
                    // The second palette continues the indices of the first one
                    i += 8;
                    if (selectedColor == 0) {
                        toggleExtraView(false);
                        return false;
                    }
                    selectedBarColor = ColorPickerMDView.getItemBgColor(ThemeMDActivity.this, false, darkMode, i);
                    mColorPickerHl.resetToTransparent();
                    selectedColorIndex = i;

                    if (previewView.getVisibility() == View.VISIBLE) {
                        previewView.setAccentColor(selectedColor);
                        previewView.applyColors(selectedBarColor != 0 ? selectedBarColor : themeBgColor, i);
                    } else {
                        colorExtraMDView.setDefaultColor(null);
                        applyToolbarTheme();
                        if (selectedColorIndex == 0 && darkMode) {
                            lineView.setVisibility(View.VISIBLE);
                        } else {
                            lineView.setVisibility(View.INVISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });

        // The free-color panel starts on the stored accent, or on the default accent when none is
        // stored.
        colorExtraMDView.setDefaultColor(selectedColor == 0 ? defaultAccentColor : selectedColor);
        colorExtraMDView.setOnColorSelectListener(new ColorExtraMDView.OnColorSelectListener() {
            @Override
            public boolean canSelect(Integer result) {
                // A free color belongs to neither palette: both are cleared, the bar color is
                // reset to 0 so the toolbar falls back to the index 0 background, and index 0
                // makes the cards show selectedColor itself.
                mColorPickerHl.resetToTransparent();
                mColorPickerHl2.resetToTransparent();
                selectedColor = result;
                selectedBarColor = 0;
                selectedColorIndex = 0;
                // The repaint is posted to the view's message queue, so it runs after this
                // callback returns.
                mColorPickerHl.post(new Runnable() {
                    @Override
                    public void run() {
                        applyToolbarTheme();
                        if (selectedColorIndex == 0 && darkMode) {
                            lineView.setVisibility(View.VISIBLE);
                        } else {
                            lineView.setVisibility(View.INVISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                return true;
            }
        });


        // The mode picker has no transparent item, and setDefaultColor is only called when a fixed
        // entry is active.
        mColorPickerBg.noTransparentItem = true;

        if (selectedThemeIndex != -1) {
            mColorPickerBg.setDefaultColor(themeBgColor);
        }
        mColorPickerBg.setOnColorThemeSelectListener(new ColorPickerMDView.OnColorThemeSelectListener() {
            @Override
            public boolean canSelectTheme(Integer result, int badge_value) {
                if (result != null) {
                    // badge_value 0 is auto, 1 selects entry 0 with darkMode on, 2 selects entry 1
                    // with darkMode off; any other value keeps the current mode, but the colors
                    // below are still recomputed.
                    if (badge_value == 0) {
                        systemNightMode = UiUtils.isDarkMode(ThemeMDActivity.this);
                        darkMode = !systemNightMode;
                        selectedThemeIndex = -1;
                        // Entering auto through this picker also moves the accent back to palette
                        // index 0.
                        selectedColorIndex = 0;

                    } else if (badge_value == 1) {
                        darkMode = true;
                        selectedThemeIndex = 0;

                    } else if (badge_value == 2) {
                        darkMode = false;
                        selectedThemeIndex = 1;
                    }
                    themeBgColor = getResources().getColor(darkMode ? R.color.j5 : R.color.dz);

                    if (selectedColorIndex == -1) {
                        selectedColorIndex = 0;
                    }
                    // The accent keeps its palette position across modes; for example, index 3
                    // takes item 3 of the new mode's primary colors. Index 0 takes that palette's
                    // first color, which replaces any free color.
                    selectedColor = ColorPickerMDView.getPrimaryColors(ThemeMDActivity.this, darkMode).get(selectedColorIndex);
                    selectedBarColor = ColorPickerMDView.getItemBgColor(ThemeMDActivity.this, false, darkMode, selectedColorIndex);

                    mColorPickerHl.refreshColors(darkMode, false);
                    mColorPickerHl.setSelectColor(selectedColor);
                    mColorPickerHl2.refreshColors(darkMode, false);
                    mColorPickerHl2.setSelectColor(selectedColor);

                    previewView.setThemeWithBitmap(darkMode, null, selectedColor);
                    previewView.applyColors(selectedBarColor != 0 ? selectedBarColor : themeBgColor, selectedColorIndex);
                }
                return true;
            }
        });
    }

    /**
     * The panel's own click passes its current visibility as isDismiss, so a visible panel hides
     * and a hidden one shows.
     */
    @OnClick(R.id.frColorExtraView)
    public void onColorExtra(View v) {
        boolean isVisible = ViewUtils.isViewVisible(frColorExtraView);
        toggleExtraView(isVisible);
    }

    /**
     * For example, false while hidden gives show = true and VISIBLE; true, or false while visible,
     * gives GONE.
     */
    public void toggleExtraView(boolean isDismiss) {
        boolean isVisible = ViewUtils.isViewVisible(frColorExtraView);
        // Dismissing always hides the panel; otherwise its visibility is toggled
        boolean show = !isDismiss && !isVisible;

        int visibility = show ? View.VISIBLE : View.GONE;
        ViewUtils.setVisibilitySafe(frColorExtraView, visibility);
    }

    /**
     * Only ACTION_DOWN is checked, so a touch outside the visible panel closes it at the start of
     * the gesture. The event is still passed on, so the touched view receives it too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && ViewUtils.isViewVisible(frColorExtraView)) {
            Rect rect = new Rect();
            frColorExtraView.getGlobalVisibleRect(rect);
            // Raw screen coordinates of the touch are compared with the panel's global visible
            // rectangle.
            if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                toggleExtraView(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        return super.onKeyUp(i, keyEvent);
    }

    /**
     * Reuses the menu_calendar resource and forces its save item visible; the tint is applied here
     * because applyToolbarTheme may have run before saveMenuItem existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar, menu);

        saveMenuItem = menu.findItem(R.id.menu_save);
        saveMenuItem.setVisible(true);

        updateMenuIconTint(); // áp màu icon theo theme sáng/tối

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws one card per slot of entries (three, as built in onCreate) and reads the activity's
     * selection fields directly, so changes to them show only after notifyDataSetChanged.
     * Position, not the entry, decides each card's role: 0 and 1 are the fixed appearances and 2
     * is auto.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeMDActivity.ThemeAdapter.ThemeViewHolder> {
        List<ThemeMDEntry> entries;

        /**
         * Rebuilt on every bind from the bound view's context; the light and dark variants resolve
         * the same attributes through light_style and dark_style.
         */
        ColorStateList lightCheckTint;
        ColorStateList darkCheckTint;
        ColorStateList lightTagTint;
        ColorStateList darkTagTint;

        Context lightContext, darkContext;

        public ThemeAdapter(List<ThemeMDEntry> entries) {
            this.entries = entries;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.apperance_adapter, parent, false));
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            Context context = holder.itemView.getContext();

            lightContext = new ContextThemeWrapper(context, R.style.light_style);
            darkContext = new ContextThemeWrapper(context, R.style.dark_style);
            lightCheckTint = ColorStateList.valueOf(UiUtils.getColorAttr(lightContext, R.attr.gc));
            darkCheckTint = ColorStateList.valueOf(UiUtils.getColorAttr(darkContext, R.attr.gc));
            lightTagTint = ColorStateList.valueOf(UiUtils.getColorAttr(lightContext, R.attr.tag_bg_item));
            darkTagTint = ColorStateList.valueOf(UiUtils.getColorAttr(darkContext, R.attr.tag_bg_item));

            // mode is the darkMode value this card would set: true for card 0, false for card 1,
            // and the inverse of systemNightMode for the auto card.
            boolean mode = position == 0 || (position == 2 && !systemNightMode);

            // Binding also writes the activity field, turning an unmatched -1 into index 0.
            if (selectedColorIndex == -1) {
                selectedColorIndex = 0;
            }
            // At index 0 the chosen or default accent is shown unchanged; any other index shows
            // that palette slot in this card's own mode, so the light and dark cards can differ
            // for the same index.
            final int finalColor = selectedColorIndex == 0
                    ? (selectedColor != 0 ? selectedColor : defaultAccentColor)
                    : ColorPickerMDView.getPrimaryColors(context, mode).get(selectedColorIndex);

            // Unchecked state uses desc_text_color and checked state uses the card's accent; the
            // same list also tints the checkbox below.
            ColorStateList radioTint = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            context.getResources().getColor(R.color.desc_text_color),
                            finalColor
                    }
            );
            holder.radioTheme.setButtonTintList(radioTint);
            holder.previewButtonTagImage.setImageTintList(ColorStateList.valueOf(UiUtils.withAlpha(finalColor, 0, 60.0F)));
            holder.previewButtonImage.setImageTintList(ColorStateList.valueOf(finalColor));

            // Both lookups use this card's mode and the current index and differ only in the
            // boolean argument; they tint the background and item shapes of cards 0 and 1.
            final int appearanceBarColor = ColorPickerMDView.getItemBgColor(context, false, mode, selectedColorIndex);
            final int appearanceItemColor = ColorPickerMDView.getItemBgColor(context, true, mode, selectedColorIndex);

            // The auto card only swaps its frame image and texts; the background and item tints
            // are not set for it here.
            if (position == 2) {
                holder.previewItemImage.setImageResource(R.drawable.image_frame_apperance_auto);
                holder.radioTheme.setText(R.string.appearance_auto_display_ui);
                holder.cbMode.setText(R.string.appearance_auto_display_ui);
                holder.tvModeDesc.setText(R.string.appearance_auto_display_ui_description);
            } else if (position == 0) {
                holder.previewItemImage.setImageResource(R.drawable.image_frame_apperance_item);
                holder.previewBgImage.setImageTintList(ColorStateList.valueOf(appearanceBarColor));
                holder.previewItemBgImage.setImageTintList(ColorStateList.valueOf(appearanceItemColor));
                holder.previewItemImage.setImageTintList(lightCheckTint);
                holder.previewItemTagImage.setImageTintList(lightTagTint);
                holder.radioTheme.setText(R.string.theme_effect_light_mode);
                holder.cbMode.setText(R.string.theme_effect_light_mode);
                holder.tvModeDesc.setText(R.string.appearance_light_display_ui_description);
            } else if (position == 1) {
                holder.previewItemImage.setImageResource(R.drawable.image_frame_apperance_item);
                holder.previewBgImage.setImageTintList(ColorStateList.valueOf(appearanceBarColor));
                holder.previewItemBgImage.setImageTintList(ColorStateList.valueOf(appearanceItemColor));
                holder.previewItemImage.setImageTintList(darkCheckTint);
                holder.previewItemTagImage.setImageTintList(darkTagTint);
                holder.radioTheme.setText(R.string.theme_effect_dark_mode);
                holder.cbMode.setText(R.string.theme_effect_dark_mode);
                holder.tvModeDesc.setText(R.string.appearance_dark_display_ui_description);
            }

            // In auto mode, selectedThemeIndex is -1, so card 2 is marked selected instead.
            boolean selected = position == selectedThemeIndex || (selectedThemeIndex == -1 && position == 2);
            holder.radioTheme.setChecked(selected);
            holder.cbMode.setButtonTintList(radioTint);
            holder.cbMode.setChecked(selected);

            // A 4dp rounded, 2dp border drawn in the accent when selected and in border_theme
            // otherwise.
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setCornerRadius(NoteListAdapter.dpToPx(context, 4));
            borderDrawable.setStroke(NoteListAdapter.dpToPx(context, 2),
                    selected ? finalColor
                            : context.getResources().getColor(R.color.border_theme));
            holder.viewSelected.setBackground(borderDrawable);

            // Uses the same mode mapping as the mode picker, with two differences: choosing auto
            // keeps selectedColorIndex, and at index 0 selectedColor is kept, so a free color
            // survives a mode switch. It repaints the toolbar and all cards rather than the
            // preview.
            holder.cardPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 2) {
                        systemNightMode = UiUtils.isDarkMode(ThemeMDActivity.this);
                        darkMode = !systemNightMode;
                        selectedThemeIndex = -1;
                    } else if (position == 0) {
                        darkMode = true;
                        selectedThemeIndex = 0;
                    } else if (position == 1) {
                        darkMode = false;
                        selectedThemeIndex = 1;
                    }
                    themeBgColor = getResources().getColor(darkMode ? R.color.j5 : R.color.dz);
                    if (selectedColorIndex == -1) {
                        selectedColorIndex = 0;
                    }
                    selectedBarColor = ColorPickerMDView.getItemBgColor(ThemeMDActivity.this, false, darkMode, selectedColorIndex);
                    mColorPickerHl.refreshColors(darkMode, false);
                    mColorPickerHl2.refreshColors(darkMode, false);
                    // Only palette accents are looked up again in the new mode's colors; index 0
                    // stands for a free or default accent, which stays as is.
                    if (selectedColorIndex != 0) {
                        selectedColor = ColorPickerMDView.getPrimaryColors(ThemeMDActivity.this, darkMode).get(selectedColorIndex);
                        mColorPickerHl.setSelectColor(selectedColor);
                        mColorPickerHl2.setSelectColor(selectedColor);
                    }
                    applyToolbarTheme();

                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * Looks each view up by id from the apperance_adapter layout once, when the holder is
         * created, so binding does no lookups.
         */
        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public View cardPreview;
            public View viewSelected;

            // Preview bar
            public ImageView previewBgImage;
            public ImageView previewItemBgImage;
            public ImageView previewItemTagImage;
            public ImageView previewItemImage;
            public ImageView previewButtonTagImage;
            public ImageView previewButtonImage;

            // Radio / checkbox / description
            public RadioButton radioTheme;
            public CheckBox cbMode;
            public TextView tvModeDesc;

            public ThemeViewHolder(ThemeMDActivity.ThemeAdapter themeAdapter, View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                cardPreview = itemView.findViewById(R.id.cardPreview);
                viewSelected = itemView.findViewById(R.id.viewSelected);

                previewBgImage = itemView.findViewById(R.id.previewViewBG);
                previewItemBgImage = itemView.findViewById(R.id.previewViewItemBg);
                previewItemTagImage = itemView.findViewById(R.id.previewViewItemTag);
                previewItemImage = itemView.findViewById(R.id.previewViewItem);
                previewButtonTagImage = itemView.findViewById(R.id.previewViewButtonTag);
                previewButtonImage = itemView.findViewById(R.id.previewViewButton);

                radioTheme = itemView.findViewById(R.id.radio_theme);
                cbMode = itemView.findViewById(R.id.cbMode);
                tvModeDesc = itemView.findViewById(R.id.tvModeDesc);
            }
        }
    }
}
