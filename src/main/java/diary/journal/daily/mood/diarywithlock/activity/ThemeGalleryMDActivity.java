/*
 * Lets the user pick a light or dark theme and an optional custom background image, previews the
 * result, and commits it to AppPrefs only when saved. onCreate loads the saved theme and
 * background settings into fields and renders the preview. Adding an image chains three activities
 * through onActivityResult: pick (1001), crop (1002), then effect (1003); editing re-enters at
 * 1003. Each change updates the pending fields and calls updateThemeViews, and deleteStaleImages
 * removes image files that neither the saved nor the pending state still points to. onThemeClick
 * writes the pending fields to AppPrefs, and onDestroy deletes any image left unsaved.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.achievement.AchievementManager;
import app.util.AppPrefs;
import app.util.UiUtils;
import app.util.ViewUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.entry.ThemeMDEntry;
import diary.journal.daily.mood.diarywithlock.theme.Banner;
import diary.journal.daily.mood.diarywithlock.theme.CropThemeMDActivity;
import diary.journal.daily.mood.diarywithlock.theme.ThemeEffectMDActivity;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.ThemeMDPreviewView;

import editor.style.BaseActivity;

import java.io.File;
import java.util.List;

import theme.ThemeManager;
import org.greenrobot.eventbus.EventBus;
import app.event.EventMessage;

/**
 * Holds unsaved choices in fields until onThemeClick persists them; every state change ends in
 * updateThemeViews so the preview and buttons match the fields.
 */
public class ThemeGalleryMDActivity extends BaseActivity {

    private final boolean enabled = false;

    @BindView(R.id.vip)
    public View mIconVip;

    @BindView(R.id.layout_use)
    public View mLayoutUse;

    @BindView(R.id.layout_use_later)
    public View mLayoutUseLatter;

    @BindView(R.id.a5_)
    public Toolbar mToolbar;

    @BindView(R.id.banner_parent)
    public View mLayoutSlideGroup;

    @BindView(R.id.banner)
    public Banner mBannerMain;

    @BindView(R.id.current)
    public ImageView bgCurrent;
    @BindView(R.id.next)
    public ImageView bgNext;
    @BindView(R.id.rc_theme)
    public RecyclerView recyclerView;
    MenuItem saveMenuItem;

    @BindView(R.id.themeCustom)
    public ImageView themeCustom;

    List<ThemeMDEntry> themeList;
    /**
     * Index into themeList of the chosen theme; the code treats 0 as light mode and any other
     * value as dark.
     */
    public int themeMode2;
    /**
     * Only a null check on this guards saving in onThemeClick; onThemeClick and onThemeNewClick
     * reassign it from themeList.
     */
    public ThemeMDEntry selectedTheme;
    public String fromPage;
    /**
     * Path of the processed background file shown in the preview; null means no custom background,
     * which hides the edit and delete buttons.
     */
    String effectedImagePath;
    /**
     * Path of the uncropped-effect source file, sent to the effect screen when editing and deleted
     * together with the processed file when it is replaced.
     */
    String imagePath;
    /**
     * Both levels default to -1 and are round-tripped unchanged through the effect screen and
     * AppPrefs.
     */
    int blurLevel = -1;
    int opacityLevel = -1;
    public int defaultOpacity = 25;

    private int primaryColor = 0;
    /**
     * Position of primaryColor in the ColorPickerMDView palette for the current mode, clamped to 0
     * when the color is not found.
     */
    int colorIndex3 = 0;
    /**
     * Zero means no override: updateThemeViews then falls back to the mode's default background
     * color.
     */
    private int bgColor = 0;
    public int[] colorBuffer = new int[1];
    int pendingCount = 0;

    @BindView(R.id.previewView)
    public ThemeMDPreviewView previewView;
    @BindView(R.id.light_select)
    public ImageView light_select;
    @BindView(R.id.dark_select)
    public ImageView dark_select;
    @BindView(R.id.image_select)
    public ImageView image_select;
    @BindView(R.id.selectedView)
    public View selectedViewLight;
    @BindView(R.id.themeNone)
    public View themeNone;
    @BindView(R.id.themePreview)
    public ImageView themePreview;
    @BindView(R.id.ivAddCustom)
    public ImageView ivAddCustom;
    @BindView(R.id.ivEditCustom)
    public ImageView ivEditCustom;
    @BindView(R.id.ivDeleteCustom)
    public ImageView ivDeleteCustom;
    @BindView(R.id.ivSave)
    public ImageView ivSave;

    public ThemeGalleryMDActivity() {
    }

    private void afterInit() {
    }

    // Deletes custom background files that are no longer referenced by the saved or the pending theme.
    private void deleteStaleImages(boolean keepNew, String newImage, String newEffectedImage) {
        File f;

        // On save, removes the files the previous preferences point to when the pending paths
        // replace them; this must run before the new paths are written to AppPrefs, or the old
        // paths would be lost.
        if (keepNew) {
            if (this.effectedImagePath != null) {
                String currentEffectedImage = AppPrefs.getCustomBgAdd();
                if (currentEffectedImage != null && !this.effectedImagePath.equals(currentEffectedImage)) {
                    f = new File(currentEffectedImage);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                String currentImage = AppPrefs.getCustomBgAddOriginal();
                if (currentImage != null && !this.imagePath.equals(currentImage)) {
                    f = new File(currentImage);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
            return;
        }

        else if (this.effectedImagePath != null) {
            String currentImage = AppPrefs.getCustomBgAdd();
            if (currentImage == null || !this.effectedImagePath.equals(currentImage)) {
                // Both new paths null is the delete or destroy case: the pending processed file
                // goes, and the original goes too unless the saved preferences still use it.
                if (newImage == null && newEffectedImage == null) {
                    f = new File(this.effectedImagePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    this.effectedImagePath = null;
                    currentImage = AppPrefs.getCustomBgAddOriginal();
                    if (currentImage == null || !this.imagePath.equals(currentImage)) {
                        f = new File(this.imagePath);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                } else if (!this.imagePath.equals(newImage)) {
                    f = new File(this.effectedImagePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    this.effectedImagePath = null;

                    f = new File(this.imagePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    this.imagePath = null;
                } else if (!this.effectedImagePath.equals(newEffectedImage)) {
                    f = new File(this.effectedImagePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    this.effectedImagePath = null;

                }
            }

            return;
        }
    }
    /**
     * Returns true when at least one activity matches the intent with the default category; a
     * missing PackageManager or any thrown error yields false.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return false;
            }
            final List<ResolveInfo> list =
                    packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list != null && list.size() > 0;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A cancelled step that returns null data throws inside the try block and is caught, so the
     * chain simply stops.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Picked image: opens the cropper on its Uri with guidelines shown, expecting the
            // cropped path back under request 1002.
            if (requestCode == 1001) {
                final Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                Intent intent = CropImage.activity(uri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .getIntent(this, CropThemeMDActivity.class);
                startActivityForResult(intent, 1002);
            } else if (requestCode == 1002) {
                final String croppedImagePath = data.getStringExtra("imagePath");
                if (croppedImagePath == null) {
                    return;
                }
                Intent intent = new Intent(this, ThemeEffectMDActivity.class);
                intent.putExtra("imagePath", croppedImagePath);
                intent.putExtra("imageThemeLight", this.themeMode2 == 0);
                startActivityForResult(intent, 1003);
            } else if (requestCode == 1003) {
                final String newImage = data.getStringExtra("imagePath");
                final String newEffect = data.getStringExtra("imagePathEffected");

                if (newImage == null) {
                    return;
                }
                deleteStaleImages(false, newImage, newEffect);
                this.effectedImagePath = newEffect;
                this.imagePath = newImage;
                // A missing extra defaults to true, which maps to light mode 0.
                this.themeMode2 = data.getBooleanExtra("imageThemeLight", true) ? 0 : 1;
                this.blurLevel = data.getIntExtra("blur_image", -1);
                this.opacityLevel = data.getIntExtra("opacity_image", -1);
                this.primaryColor = data.getIntExtra("primary_color", 0);
                // A primary color of 0 skips the palette lookup; a color absent from the palette
                // gives indexOf -1, which the next line clamps to 0.
                int newColorIndex = 0;
                if (this.primaryColor != 0) {
                    List<Integer> colors = ColorPickerMDView.getPrimaryColors(this, this.themeMode2 == 0);
                    newColorIndex = colors.indexOf(this.primaryColor);
                }
                this.colorIndex3 = newColorIndex >= 0 ? newColorIndex : 0;
                this.bgColor = data.getIntExtra("bg_color", 0);

                updateThemeViews();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests media permission first, then opens the image picker under request 1001.
     */
    @OnClick({R.id.width_match, 2131362314})
    public void onAddClick(View view) {
        withMediaPermission(this, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Falls back to an ACTION_GET_CONTENT chooser when no app handles picking from
                    // external images.
                    if (!canResolveIntent(ThemeGalleryMDActivity.this, intent)) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        intent = Intent.createChooser(intent, getString(R.string.pt));
                    }
                    startActivityForResult(intent, 1001);
                }
            });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here: the theme list and index are needed before the saved color index is
     * looked up, and all fields must be loaded before updateThemeViews draws the preview.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_theme);
        Unbinder ref = ButterKnife.bind(this);
        this.setUnbinder(ref);

        this.setSupportActionBar(this.mToolbar);
        this.setTitle(R.string.ai);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Mutates the navigation icon so tinting it white does not alter the shared drawable used
        // elsewhere.
        Drawable backDrawable = this.mToolbar.getNavigationIcon().mutate();
        int whiteColor = this.getColor(R.color.white);
        backDrawable.setColorFilter(whiteColor, PorterDuff.Mode.SRC_IN);


        ImmersionBar na = ImmersionBar.with(this);
        na.titleBar(this.mToolbar);
        na.init();
        // Opening from the home page shows the home theme list; any other or missing fromPage
        // shows the full list.
        this.fromPage = getIntent().getStringExtra("fromPage");
        if ("home".equals(fromPage)) {
            this.themeList = ThemeManager.getInstance().getHomeThemes();
        } else {
            this.themeList = ThemeManager.getInstance().getThemes();
        }
        // A saved id not found in the list gives -1, which the next check resets to the first
        // theme.
        this.themeMode2 = this.themeList.indexOf(new ThemeMDEntry(AppPrefs.getThemeId()));
        if (this.themeMode2 < 0 || this.themeMode2 >= this.themeList.size()) {
            this.themeMode2 = 0;
        }
        this.selectedTheme = this.themeList.get(this.themeMode2);
        this.mLayoutSlideGroup.setVisibility(View.GONE);
        this.mLayoutUse.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);

        // Starts from the saved background so that, until something changes, the pending paths
        // equal the stored ones and deleteStaleImages leaves those files alone.
        this.effectedImagePath = AppPrefs.getCustomBgAdd();
        this.imagePath = AppPrefs.getCustomBgAddOriginal();
        this.blurLevel = AppPrefs.getCustomBgAddBlur();
        this.opacityLevel = AppPrefs.getCustomBgAddOpacity();
        this.primaryColor = this.resolveAccentColor();
        int newColorIndex = 0;
        if (this.primaryColor != 0) {
            List<Integer> colors = ColorPickerMDView.getPrimaryColors(this, this.themeMode2 == 0);
            newColorIndex = colors.indexOf(this.primaryColor);
        }
        this.colorIndex3 = newColorIndex >= 0 ? newColorIndex : 0;
        this.pickColorIndex();
        this.updateThemeViews();

        // Adds 54dp side margins to the use button only when its parent is a LinearLayout.
        ViewGroup.LayoutParams layoutParams = this.mLayoutUse.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            linearLayoutParams.leftMargin = ViewUtils.dpToPxInt(54);
            linearLayoutParams.rightMargin = ViewUtils.dpToPxInt(54);
        }
        // Tints the mode markers and save icon with the custom primary color, or with the theme
        // attribute color when none is set.
        int colorPrimary = UiUtils.getColorAttr(this, R.attr.gn);
        int newPrimary = this.primaryColor != 0 ? this.primaryColor : colorPrimary;
        dark_select.setImageTintList(ColorStateList.valueOf(newPrimary));
        light_select.setImageTintList(ColorStateList.valueOf(newPrimary));
        ivSave.setImageTintList(ColorStateList.valueOf(newPrimary));
        this.afterInit();
    }

    /**
     * Shows the save item, which onOptionsItemSelected routes to onThemeClick.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_calendar, menu);
        this.saveMenuItem = menu.findItem(R.id.menu_save);
        this.saveMenuItem.setVisible(true);
        this.afterInit();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the pending background and colors; pending files not matching the saved ones are
     * deleted, but stored files stay until a save replaces the preferences.
     */
    @OnClick({2131363062})
    public void onDelClick(View view) {
        this.deleteStaleImages(false, null, null);
        this.effectedImagePath = null;
        this.imagePath = null;
        this.primaryColor = 0;
        this.colorIndex3 = 0;
        this.bgColor = 0;
        this.updateThemeViews();
    }

    /**
     * Removes pending images that were never saved; after a save the pending paths match AppPrefs,
     * so nothing is deleted.
     */
    @Override
    protected void onDestroy() {
        this.deleteStaleImages(false, null, null);
        super.onDestroy();
    }

    /**
     * Sends the original image and current settings to the effect screen; its result returns
     * through request 1003 like a fresh pick.
     */
    @OnClick({R.id.ivEditCustom})
    public void onEditClick(View view) {
        try {
            if (this.imagePath == null) {
                return;
            }
            Intent intent = new Intent(this, ThemeEffectMDActivity.class);
            new File(this.imagePath).exists();
            intent.putExtra("imagePathEdit", this.imagePath);
            intent.putExtra("imageThemeLight", this.themeMode2 == 0);
            intent.putExtra("blur_image", this.blurLevel);
            intent.putExtra("opacity_image", this.opacityLevel);
            intent.putExtra("primary_color", this.primaryColor);
            intent.putExtra("bg_color", this.bgColor);
            startActivityForResult(intent, 1003);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Leaves without saving; onDestroy then discards the unsaved images.
     */
    @OnClick({2131363185})
    public void onLatterClick(View view) {
        super.onBackPressed();
    }

    /**
     * The save item persists the selection and the home arrow goes back; every other item is also
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            onThemeClick(null);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return true;
    }

    /**
     * Persists the pending state: theme id, style resource, background paths, levels and colors,
     * then closes the screen.
     */
    @OnClick({2131363184, 2131363950, R.id.ivSave})
    public void onThemeClick(View view) {
        if (this.selectedTheme != null) {
            // Re-reads the entry from the current index, since onThemeNewClick may have left
            // selectedTheme unchanged.
            this.selectedTheme = this.themeList.get(this.themeMode2);
            AppPrefs.setThemeId(this.selectedTheme.getId());
            AchievementManager.getInstance().onSkinUsed(this.selectedTheme);
            MvpMDApp.themeResId = this.selectedTheme.getThemeStyle();

            // Must precede the AppPrefs writes below, because it reads the previous paths from
            // AppPrefs to decide which files to delete.
            this.deleteStaleImages(true, null, null);
            AppPrefs.setCustomBgAdd(this.effectedImagePath);
            AppPrefs.setCustomBgAddOriginal(this.imagePath);
            AppPrefs.setCustomBgAddBlur(this.blurLevel);
            AppPrefs.setCustomBgAddOpacity(this.opacityLevel);

            AppPrefs.setCustomPrimaryColor(this.primaryColor);
            AppPrefs.setCustomBgColor(this.bgColor);

            EventBus.getDefault().post(new EventMessage(1245678));
            super.onBackPressed();
        }
    }

    /**
     * Redraws the preview from the pending fields: mode, processed image, primary color, and a
     * background color that falls back to the mode's default when bgColor is 0.
     */
    private void updateThemeViews() {
        this.previewView.setThemeWithImage(this.themeMode2 == 0, this.effectedImagePath, this.primaryColor);
        int bgColor = getResources().getColor(this.themeMode2 == 0 ? R.color.j5 : R.color.dz);
        bgColor = this.bgColor != 0 ? this.bgColor : bgColor;
        this.previewView.applyColors(bgColor, this.colorIndex3);
        // With a custom image the add button hides and edit and delete show; without one all three
        // hide, as does the image marker.
        if (this.effectedImagePath != null) {
            this.ivAddCustom.setVisibility(View.GONE);
            this.ivEditCustom.setVisibility(View.VISIBLE);
            this.ivDeleteCustom.setVisibility(View.VISIBLE);
        } else {
            this.image_select.setVisibility(View.GONE);
            this.ivAddCustom.setVisibility(View.GONE);
            this.ivEditCustom.setVisibility(View.GONE);
            this.ivDeleteCustom.setVisibility(View.GONE);
        }
        this.themeNone.setVisibility(View.GONE);
        this.light_select.setVisibility(this.themeMode2 == 0 ? View.VISIBLE : View.GONE);
        this.dark_select.setVisibility(this.themeMode2 == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Switching mode picks entry 0 for light or entry 1 for dark; other clicked views only
     * recompute colors for the current mode.
     */
    @OnClick({2131363182, 2131363179, 2131363180})
    public void onThemeNewClick(View view) {
        if (view.getId() == R.id.layout_light) {
            this.themeMode2 = 0;
            this.selectedTheme = this.themeList != null ? this.themeList.get(0) : null;
        }else if (view.getId() == R.id.layout_dark) {
            this.themeMode2 = 1;
            this.selectedTheme = this.themeList != null ? this.themeList.get(1) : null;
        }
        // Takes the color at the current palette index for the chosen mode, e.g. index 3 in the
        // light palette, and derives the matching background color from the same index.
        this.primaryColor = this.colorIndex3 >= 0 ? ((Integer) ColorPickerMDView.getPrimaryColors(this, this.themeMode2 == 0).get(this.colorIndex3)).intValue() : 0;
        this.bgColor = ColorPickerMDView.getItemBgColor(this, false, this.themeMode2 == 0, this.colorIndex3);
        this.updateThemeViews();
    }

    /**
     * Loads the file as a bitmap with Glide without a transition animation; a null context skips
     * loading.
     */
    public static void loadImageInto(Context context, String imagePath, ImageView imageView) {
        if (context == null) {
            return;
        }
        final Uri imageUri = Uri.fromFile(new File(imagePath));
        ((RequestBuilder) Glide.with(context).asBitmap().load(imageUri)
                .dontAnimate()).into(imageView);
    }

}
