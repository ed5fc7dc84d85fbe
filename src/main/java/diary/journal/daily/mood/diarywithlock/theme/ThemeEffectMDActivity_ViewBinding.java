/*
 * Binds the views of a theme-effect screen onto fields of ThemeEffectMDActivity and routes five
 * clickable views to its handlers, then undoes both in unbind. The constructor looks each view up
 * by id under the source root, casting where a type is given, and Butter Knife's lookup throws if
 * a required view is absent or of the wrong type. Click views are kept in this object's own fields
 * so unbind can detach their listeners later. unbind may run only once after construction, because
 * it clears target and a second call throws.
 */
package diary.journal.daily.mood.diarywithlock.theme;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.ColorExtraMDView;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.ThemeMDPreviewView;

public class ThemeEffectMDActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null is the marker that bindings were already
     * cleared.
     */
    private ThemeEffectMDActivity target;
    /**
     * Kept only so unbind can remove the listeners; these views are not stored on the activity.
     */
    private View viewApplyEffect;
    private View viewSave;
    private View viewBack;
    private View viewLayoutLight;
    private View viewLayoutDark;

    /**
     * The quoted strings such as "field 'flImage'" appear only in the exception Butter Knife
     * raises when a lookup fails.
     */
    public ThemeEffectMDActivity_ViewBinding(final ThemeEffectMDActivity target, View source) {
        this.target = target;
        target.flImage = Utils.findRequiredViewAsType(source, R.id.flImage, "field 'flImage'", FrameLayout.class);
        target.ivBackImage = Utils.findRequiredViewAsType(source, R.id.ivBackImage, "field 'ivBackImage'", ImageView.class);
        target.ivThemeImage = Utils.findRequiredViewAsType(source, R.id.ivThemeImage, "field 'ivThemeImage'", ImageView.class);
        // Bound as a plain View with no cast, as are parentView, light_select, dark_select and
        // frColorExtraView.
        target.ivThemeImageLayer = Utils.findRequiredView(source, R.id.ivThemeImageLayer, "field 'ivThemeImageLayer'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.sbOpacity = Utils.findRequiredViewAsType(source, R.id.sbOpacity, "field 'sbOpacity'", AppCompatSeekBar.class);
        target.sbBlur = Utils.findRequiredViewAsType(source, R.id.sbBlur, "field 'sbBlur'", AppCompatSeekBar.class);
        // The field name differs from the layout id: parentView is filled from rlMain.
        target.parentView = Utils.findRequiredView(source, R.id.rlMain, "field 'parentView'");
        target.previewView = Utils.findRequiredViewAsType(source, R.id.previewView, "field 'previewView'", ThemeMDPreviewView.class);
        target.light_select = Utils.findRequiredView(source, R.id.light_select, "field 'light_select'");
        target.dark_select = Utils.findRequiredView(source, R.id.dark_select, "field 'dark_select'");
        target.preview_theme = Utils.findRequiredViewAsType(source, R.id.preview_theme, "field 'preview_theme'", ImageView.class);
        target.mColorPickerBg = Utils.findRequiredViewAsType(source, R.id.colorPickerBg, "field 'mColorPickerBg'", ColorPickerMDView.class);
        target.mColorPickerHl = Utils.findRequiredViewAsType(source, R.id.colorPickerHl, "field 'mColorPickerHl'", ColorPickerMDView.class);
        target.colorExtraMDView = Utils.findRequiredViewAsType(source, R.id.colorExtraMDView, "field 'colorExtraMDView'", ColorExtraMDView.class);
        target.frColorExtraView = Utils.findRequiredView(source, R.id.frColorExtraView, "field 'frColorExtraView'");
        View view = Utils.findRequiredView(source, R.id.flApplyEffect, "method 'applyEffect'");
        this.viewApplyEffect = view;
        // The debouncing listener drops rapid repeat clicks, so applyEffect is not run twice for a
        // double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.applyEffect();
            }
        });
        // The save icon calls the same applyEffect as the apply area, so both controls behave
        // identically.
        View saveView = Utils.findRequiredView(source, R.id.ivSave, "method 'applyEffect'");
        this.viewSave = saveView;
        saveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.applyEffect();
            }
        });
        View backView = Utils.findRequiredView(source, R.id.ivBack, "method 'onBackClick'");
        this.viewBack = backView;
        // The back and theme handlers receive the clicked view.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onBackClick(clickedView);
            }
        });
        View lightView = Utils.findRequiredView(source, R.id.layout_light, "method 'onThemeChooseClick'");
        this.viewLayoutLight = lightView;
        // Light and dark layouts share onThemeChooseClick, so that handler must tell them apart by
        // the view it receives.
        lightView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onThemeChooseClick(clickedView);
            }
        });
        View darkView = Utils.findRequiredView(source, R.id.layout_dark, "method 'onThemeChooseClick'");
        this.viewLayoutDark = darkView;
        darkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onThemeChooseClick(clickedView);
            }
        });
    }

    /**
     * Clears the fields and detaches every listener so the views no longer hold the anonymous
     * listeners that capture the activity.
     */
    @Override // butterknife.Unbinder
    public void unbind() {
        ThemeEffectMDActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled before anything else so a repeated call hits the check above instead of clearing
        // twice.
        this.target = null;
        target.flImage = null;
        target.ivBackImage = null;
        target.ivThemeImage = null;
        target.ivThemeImageLayer = null;
        target.progressBar = null;
        target.sbOpacity = null;
        target.sbBlur = null;
        target.parentView = null;
        target.previewView = null;
        target.light_select = null;
        target.dark_select = null;
        target.preview_theme = null;
        target.mColorPickerBg = null;
        target.mColorPickerHl = null;
        target.colorExtraMDView = null;
        target.frColorExtraView = null;
        // Each listener is removed before its holder field is dropped, because the field is the
        // only reference this class has to that view.
        this.viewApplyEffect.setOnClickListener(null);
        this.viewApplyEffect = null;
        this.viewSave.setOnClickListener(null);
        this.viewSave = null;
        this.viewBack.setOnClickListener(null);
        this.viewBack = null;
        this.viewLayoutLight.setOnClickListener(null);
        this.viewLayoutLight = null;
        this.viewLayoutDark.setOnClickListener(null);
        this.viewLayoutDark = null;
    }
}
