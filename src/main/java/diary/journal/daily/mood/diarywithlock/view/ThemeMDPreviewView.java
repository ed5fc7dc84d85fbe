/*
 * Builds a scaled preview of the diary home screen for a chosen light or dark theme, so accent,
 * background and item colors can be tried before use. Each setTheme method clears the view,
 * inflates the home layout through a ContextThemeWrapper for the requested style, looks up the
 * views to restyle, and reapplies the stored background color, accent and custom image. The color
 * setters restyle those same views in place and keep the values in fields, so a later rebuild
 * reuses them. A setTheme method must run before setAccentColor or setCustomBitmap, since those
 * use the views without null checks, while applyBackgroundColor and applyColors only store the
 * color when no views exist yet.
 */
package diary.journal.daily.mood.diarywithlock.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.ThemeGalleryMDActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.UiUtils;

public class ThemeMDPreviewView extends FrameLayout {
    View mainLayout;
    /**
     * Themed context for the current light or dark style; all inflation and color lookups go
     * through it.
     */
    ContextThemeWrapper themedContext;
    LinearLayout categoryLayout;
    TextView firstTagView;
    ImageView customImage;
    View addTaskButton;
    View backgroundView;
    ImageView itemBackground;
    ImageView itemBackground2;
    TextView changeCoverText;
    View bottomLine;
    ImageView tagManagementIcon;
    /**
     * Kept so a rebuild given no new bitmap can show the previous one again.
     */
    Bitmap customBitmap;
    boolean customTheme = false;
    boolean lightTheme = true;
    /**
     * 0 means the theme's own background color attribute is used.
     */
    int backgroundColor;
    int accentColor = 0;
    int defaultColor = 0;
    /**
     * Item tint from applyColors; 0 makes applyBackgroundColor fall back to the light or dark item
     * color.
     */
    int tagTintColor = 0;

    public ThemeMDPreviewView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ThemeMDPreviewView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void applyBackgroundColor(int color) {
        this.backgroundColor = color;
        if (this.backgroundView == null) {
            return;
        }
        if (color == 0) {
            // A color of 0 is resolved from the themed context, so the result follows the current
            // light or dark style.
            color = UiUtils.getColorAttr(themedContext, R.attr.themeBackgroundColor);
        }
        this.backgroundView.setBackgroundColor(color);
        int tint = this.tagTintColor;
        if (tint != 0) {
            this.itemBackground.setImageTintList(ColorStateList.valueOf(tint));
            this.itemBackground2.setImageTintList(ColorStateList.valueOf(this.tagTintColor));
            return;
        }
        // Both expressions pick the light resource in a light theme and the dark one otherwise, so
        // both item images get the same tint.
        int c = ContextCompat.getColor(themedContext, this.lightTheme ? R.color.light_item_bg : R.color.dark_item_bg);
        int c2 = ContextCompat.getColor(themedContext, !this.lightTheme ? R.color.dark_item_bg : R.color.light_item_bg);
        this.itemBackground.setImageTintList(ColorStateList.valueOf(c));
        this.itemBackground2.setImageTintList(ColorStateList.valueOf(c2));
    }

    public void applyColors(int color, int itemColorValue) {
        this.backgroundColor = color;
        if (this.backgroundView == null) {
            return;
        }
        if (color == 0) {
            color = UiUtils.getColorAttr(themedContext, R.attr.themeBackgroundColor);
        }
        this.backgroundView.setBackgroundColor(color);
        // The computed item color is stored so later applyBackgroundColor calls and rebuilds reuse
        // it.
        int itemBgColor = ColorPickerMDView.getItemBgColor(this.themedContext, true, this.lightTheme, itemColorValue);
        this.tagTintColor = itemBgColor;
        if (itemBgColor != 0) {
            this.itemBackground.setImageTintList(ColorStateList.valueOf(itemBgColor));
            this.itemBackground2.setImageTintList(ColorStateList.valueOf(this.tagTintColor));
            return;
        }
        int c = ContextCompat.getColor(this.themedContext, this.lightTheme ? R.color.light_item_bg : R.color.dark_item_bg);
        int c2 = ContextCompat.getColor(this.themedContext, !this.lightTheme ? R.color.dark_item_bg : R.color.light_item_bg);
        this.itemBackground.setImageTintList(ColorStateList.valueOf(c));
        this.itemBackground2.setImageTintList(ColorStateList.valueOf(c2));
    }

    public void setCustomBitmap(Bitmap bitmap) {
        // Ignored unless customTheme is set and the bitmap is non-null, so the previous bitmap
        // stays in place.
        if (!this.customTheme || bitmap == null) {
            return;
        }
        this.customBitmap = bitmap;
        this.customImage.setImageBitmap(bitmap);
    }

    private void buildTagItems() {
        View inflate;
        TextView textView;
        // Unit 1 is dp, so the 16dp start margin becomes 32px at density 2.0.
        int dimension = (int) TypedValue.applyDimension(1, 16.0f, themedContext.getResources().getDisplayMetrics());
        for (int i = 0; i < 4; i++) {
            // Inflating with no parent and then calling addView gives the chip LinearLayout
            // params, which the cast below requires.
            inflate = LayoutInflater.from(themedContext).inflate(R.layout.tag_item, null, false);
            textView = (TextView) inflate.findViewById(R.id.category_text);
            Resources.Theme theme = themedContext.getTheme();
            textView.setBackground(!customTheme ? themedContext.getResources().getDrawable(R.drawable.tag_item_bg_select, theme)
                    : themedContext.getResources().getDrawable(R.drawable.tag_item_bg_custom_select, theme));
            ColorStateList colorStateList = !customTheme ? themedContext.getResources().getColorStateList(R.color.tag_item_textcolor_select, theme) :
                    themedContext.getResources().getColorStateList(R.color.tag_item_textcolor_custom_select, theme);
            textView.setTextColor(colorStateList);
            // Only the first chip is selected and labelled; the other three get blank text as
            // placeholders.
            textView.setSelected(i == 0);
            if (i > 0) {
                textView.setText("       ");
            } else {
                textView.setText(themedContext.getString(R.string.all));
                // Remembered so setAccentColor can retint or reset this chip later.
                this.firstTagView = textView;
                int accent = this.accentColor;
                if (accent != 0) {
                    UiUtils.tintBackground(textView, accent);
                }
            }
            this.categoryLayout.addView(inflate);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inflate.getLayoutParams();
            layoutParams.setMarginStart(dimension);
            inflate.setLayoutParams(layoutParams);
        }
    }

    /**
     * Nonzero colors tint the icon, text, line, add button and first chip; 0 restores the theme
     * icon color and the default drawables.
     */
    public void setAccentColor(int color) {
        this.accentColor = color;
        if (color != 0) {
            this.tagManagementIcon.setImageTintList(ColorStateList.valueOf(color));
            this.changeCoverText.setTextColor(this.accentColor);
            this.bottomLine.setBackgroundColor(this.accentColor);
            UiUtils.tintBackground(this.addTaskButton, this.accentColor);
            TextView textView = this.firstTagView;
            if (textView != null) {
                UiUtils.tintBackground(textView, this.accentColor);
                return;
            }
            return;
        }
        this.changeCoverText.setTextColor(this.defaultColor);
        this.bottomLine.setBackgroundColor(this.defaultColor);
        this.tagManagementIcon.setImageTintList(ColorStateList.valueOf(this.defaultColor));
        this.addTaskButton.setBackgroundTintList(null);
        this.addTaskButton.setBackground(themedContext.getDrawable(R.drawable.circle_bg_add));
        TextView textView2 = this.firstTagView;
        if (textView2 != null) {
            UiUtils.clearBackgroundTint(textView2);
            textView2.setBackground(!customTheme ? themedContext.getResources().getDrawable(R.drawable.tag_item_bg_select, themedContext.getTheme()) :
                    themedContext.getResources().getDrawable(R.drawable.tag_item_bg_custom_select, themedContext.getTheme()));
        }
    }

    public void setThemeWithBitmap(boolean light, Bitmap bitmap, int accent) {
        this.lightTheme = light;
        removeAllViews();
        // Rebuilding the tree replaces every view field, so references from an earlier call no
        // longer point at shown views.
        themedContext = new ContextThemeWrapper(getContext(), !this.lightTheme ? R.style.dark_style : R.style.light_style);
        LayoutInflater.from(themedContext).inflate(R.layout.theme_home__layout, this, true);
        this.mainLayout = findViewById(R.id.mainLayout);
        this.categoryLayout = (LinearLayout) findViewById(R.id.category_layout_v);
        this.customImage = (ImageView) findViewById(R.id.imgCustom);
        this.addTaskButton = findViewById(R.id.task_add_iv);
        this.backgroundView = findViewById(R.id.ll_bg);
        this.itemBackground = (ImageView) findViewById(R.id.ivDiaryItemBg);
        this.itemBackground2 = (ImageView) findViewById(R.id.ivDiaryItem2Bg);
        this.changeCoverText = (TextView) findViewById(R.id.tvChangecover);
        this.bottomLine = findViewById(R.id.line_bottom);
        this.tagManagementIcon = (ImageView) findViewById(R.id.tag_management_iv);
        this.defaultColor = UiUtils.getColorAttr(themedContext, R.attr.themeIconColor);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        ((TextView) findViewById(R.id.tvDate)).setText(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        ((TextView) findViewById(R.id.tvDate2)).setText(simpleDateFormat.format(new Date(System.currentTimeMillis() - 86400000)));
        this.customImage.setVisibility(View.GONE);
        findViewById(R.id.rlChangeCover).setVisibility(View.GONE);
        View categoryMain = findViewById(R.id.category_layout_main);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) categoryMain.getLayoutParams();
        // -1 clears the bottom constraint so the category bar sits directly below the bottom
        // option layout instead.
        layoutParams.bottomToBottom = -1;
        layoutParams.topToBottom = R.id.cl_bottom_opt_layout;
        categoryMain.setLayoutParams(layoutParams);
        Bitmap bitmap2 = this.customBitmap;
        // A null bitmap reuses the stored one; otherwise setCustomBitmap decides, which also needs
        // customTheme.
        if (bitmap == null && bitmap2 != null) {
            this.customImage.setImageBitmap(bitmap2);
        } else {
            setCustomBitmap(bitmap);
        }
        // Reapplies the stored background color and item tint to the freshly inflated views.
        applyBackgroundColor((this.backgroundColor));
        // accentColor is set before buildTagItems so the new first chip is tinted there.
        this.accentColor = accent;
        if (accent != 0) {
            this.tagManagementIcon.setImageTintList(ColorStateList.valueOf(accent));
            this.changeCoverText.setTextColor(this.accentColor);
            this.bottomLine.setBackgroundColor(this.accentColor);
            UiUtils.tintBackground(this.addTaskButton, this.accentColor);
        } else {
            this.tagManagementIcon.setImageTintList(ColorStateList.valueOf(this.defaultColor));
        }
        buildTagItems();
    }

    /**
     * Same rebuild as setThemeWithBitmap, but the custom image is loaded from an asset path, and
     * only when customTheme is set.
     */
    public void setThemeWithImage(boolean light, String assetPath, int accent) {
        this.lightTheme = light;
        removeAllViews();
        themedContext = new ContextThemeWrapper(getContext(), this.lightTheme ? R.style.light_style : R.style.dark_style);
        LayoutInflater.from(themedContext).inflate(R.layout.theme_home__layout, this, true);
        mainLayout = findViewById(R.id.mainLayout);
        categoryLayout = (LinearLayout) findViewById(R.id.category_layout_v);
        customImage = (ImageView) findViewById(R.id.imgCustom);
        addTaskButton = findViewById(R.id.task_add_iv);
        backgroundView = findViewById(R.id.ll_bg);
        itemBackground = (ImageView) findViewById(R.id.ivDiaryItemBg);
        itemBackground2 = (ImageView) findViewById(R.id.ivDiaryItem2Bg);
        changeCoverText = (TextView) findViewById(R.id.tvChangecover);
        bottomLine = findViewById(R.id.line_bottom);
        tagManagementIcon = (ImageView) findViewById(R.id.tag_management_iv);
        defaultColor = UiUtils.getColorAttr(themedContext, R.attr.themeIconColor);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        ((TextView) findViewById(R.id.tvDate)).setText(simpleDateFormat.format(new Date(System.currentTimeMillis())));
        ((TextView) findViewById(R.id.tvDate2)).setText(simpleDateFormat.format(new Date(System.currentTimeMillis() - 86400000)));
        customImage.setVisibility(View.GONE);
        findViewById(R.id.rlChangeCover).setVisibility(View.GONE);
        View categoryMain = findViewById(R.id.category_layout_main);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) categoryMain.getLayoutParams();
        layoutParams.bottomToBottom = -1;
        layoutParams.topToBottom = R.id.cl_bottom_opt_layout;
        categoryMain.setLayoutParams(layoutParams);
        if (customTheme) {
            ThemeGalleryMDActivity.loadImageInto(themedContext, assetPath, customImage);
        }
        applyBackgroundColor(backgroundColor);
        accentColor = accent;
        if (accentColor != 0) {
            tagManagementIcon.setImageTintList(ColorStateList.valueOf(accentColor));
            changeCoverText.setTextColor(accentColor);
            bottomLine.setBackgroundColor(accentColor);
            UiUtils.tintBackground(addTaskButton, accentColor);
        } else {
            tagManagementIcon.setImageTintList(ColorStateList.valueOf(defaultColor));
        }
        buildTagItems();
    }

    @Override // android.view.ViewGroup, android.view.View
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
