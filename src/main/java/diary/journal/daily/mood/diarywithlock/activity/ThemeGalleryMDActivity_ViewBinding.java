/*
 * Connects a ThemeGalleryMDActivity to its inflated layout. The constructor looks up each required
 * view by id and stores it in a field of the activity. For clickable views it also attaches a
 * debounced listener that forwards the click to one of the activity's handler methods. Those
 * clickable views are kept in private fields of this binding as well, so unbind can detach their
 * listeners. The constructor needs a layout that contains every one of these ids, and unbind may
 * run only once; after it, the activity's view fields are null.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.theme.Banner;
import diary.journal.daily.mood.diarywithlock.view.ThemeMDPreviewView;

/**
 * Each lookup in the constructor throws as soon as one id is missing or holds the wrong view type.
 * A layout change that drops any of these ids therefore breaks binding for the whole screen, and
 * the fields after the failing lookup stay unset.
 */
public class ThemeGalleryMDActivity_ViewBinding implements Unbinder {
    public ThemeGalleryMDActivity_ViewBinding(final ThemeGalleryMDActivity activity, View view) {
        // target is set first because unbind reads a null target as already cleared.
        this.target = activity;


        // The quoted description strings appear only in the exception message when a lookup fails.
        activity.bgCurrent = Utils.findRequiredViewAsType(view, R.id.current, "field 'bgCurrent'", ImageView.class);
        activity.bgNext = Utils.findRequiredViewAsType(view, R.id.next, "field 'bgNext'", ImageView.class);
        activity.mBannerMain = Utils.findRequiredViewAsType(view, R.id.banner, "field 'mBannerMain'", Banner.class);
        activity.mIconVip = Utils.findRequiredView(view, R.id.vip, "field 'mIconVip'");
        // layout_use, ivSave and tvSave all call onThemeClick, so that handler can tell them apart
        // only by the view it receives.
        View useView = Utils.findRequiredView(view, R.id.layout_use, "field 'mLayoutUse' and method 'onThemeClick'");
        activity.mLayoutUse = useView;
        // The view is also kept in the binding, not just in the activity field, so unbind can
        // still reach it to remove the listener after the activity field has been nulled.
        this.viewLayoutUse = useView;
        // DebouncingOnClickListener drops a second click that arrives before the main thread has
        // finished handling the first one, so a quick double tap runs the handler once.
        useView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onThemeClick(view);
            }
        });


        View useLaterView = Utils.findRequiredView(view, R.id.layout_use_later, "field 'mLayoutUseLatter' and method 'onLatterClick'");
        activity.mLayoutUseLatter = useLaterView;
        this.viewLayoutUseLater = useLaterView;
        useLaterView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onLatterClick(view);
            }
        });


        activity.mLayoutSlideGroup = Utils.findRequiredView(view, R.id.banner_parent, "field 'mLayoutSlideGroup'");
        activity.recyclerView = Utils.findRequiredViewAsType(view, R.id.rc_theme, "field 'recyclerView'", RecyclerView.class);
        activity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        activity.previewView = Utils.findRequiredViewAsType(view, R.id.previewView, "field 'previewView'", ThemeMDPreviewView.class);
        activity.selectedViewLight = Utils.findRequiredView(view, R.id.selectedView, "field 'selectedViewLight'");
        // The view is fetched untyped first so that one instance both goes into the ImageView
        // field and receives the listener. castView throws if the id resolves to a view that is
        // not an ImageView.
        View saveView = Utils.findRequiredView(view, R.id.ivSave, "field 'ivSave' and method 'onThemeClick'");
        activity.ivSave = Utils.castView(saveView, R.id.ivSave, "field 'ivSave'", ImageView.class);
        this.viewIvSave = saveView;
        saveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onThemeClick(view);
            }
        });


        activity.image_select = Utils.findRequiredViewAsType(view, R.id.image_select, "field 'image_select'", ImageView.class);
        activity.dark_select = Utils.findRequiredViewAsType(view, R.id.dark_select, "field 'dark_select'", ImageView.class);
        activity.light_select = Utils.findRequiredViewAsType(view, R.id.light_select, "field 'light_select'", ImageView.class);

        // ivAddCustom and addPhoto both lead to onAddClick.
        View addCustomView = Utils.findRequiredView(view, R.id.ivAddCustom, "field 'ivAddCustom' and method 'onAddClick'");
        activity.ivAddCustom = Utils.castView(addCustomView, R.id.ivAddCustom, "field 'ivAddCustom'", ImageView.class);
        this.viewIvAddCustom = addCustomView;
        addCustomView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onAddClick(view);
            }
        });
        View editCustomView = Utils.findRequiredView(view, R.id.ivEditCustom, "field 'ivEditCustom' and method 'onEditClick'");
        activity.ivEditCustom = Utils.castView(editCustomView, R.id.ivEditCustom, "field 'ivEditCustom'", ImageView.class);
        this.viewIvEditCustom = editCustomView;
        editCustomView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onEditClick(view);
            }
        });
        View deleteCustomView = Utils.findRequiredView(view, R.id.ivDeleteCustom, "field 'ivDeleteCustom' and method 'onDelClick'");
        activity.ivDeleteCustom = Utils.castView(deleteCustomView, R.id.ivDeleteCustom, "field 'ivDeleteCustom'", ImageView.class);
        this.viewIvDeleteCustom = deleteCustomView;
        deleteCustomView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onDelClick(view);
            }
        });

        activity.themeCustom = Utils.findRequiredViewAsType(view, R.id.themeCustom, "field 'themeCustom'", ImageView.class);
        activity.themePreview = Utils.findRequiredViewAsType(view, R.id.themePreview, "field 'themePreview'", ImageView.class);
        activity.themeNone = Utils.findRequiredView(view, R.id.themeNone, "field 'themeNone'");
        // tvSave and the three layouts below are bound only as click sources, and the activity
        // gets no field for any of them.
        View tvSaveView = Utils.findRequiredView(view, R.id.tvSave, "method 'onThemeClick'");
        this.viewTvSave = tvSaveView;
        tvSaveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onThemeClick(view);
            }
        });
        // layout_light, layout_dark and layout_image share onThemeNewClick, which receives the
        // clicked view and must use it to tell the three apart.
        View lightView = Utils.findRequiredView(view, R.id.layout_light, "method 'onThemeNewClick'");
        this.viewLayoutLight = lightView;
        lightView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onThemeNewClick(view);
            }
        });
        View darkView = Utils.findRequiredView(view, R.id.layout_dark, "method 'onThemeNewClick'");
        this.viewLayoutDark = darkView;
        darkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onThemeNewClick(view);
            }
        });
        View imageView = Utils.findRequiredView(view, R.id.layout_image, "method 'onThemeNewClick'");
        this.viewLayoutImage = imageView;
        imageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onThemeNewClick(view);
            }
        });
        View addPhotoView = Utils.findRequiredView(view, R.id.addPhoto, "method 'onAddClick'");
        this.viewAddPhoto = addPhotoView;
        addPhotoView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onAddClick(view);
            }
        });
    }

    /**
     * These hold every view that received a listener, eleven in all, so that unbind can detach
     * each one.
     */
    private View viewLayoutDark;
    private View viewLayoutUseLater;
    private View viewLayoutLight;
    private View viewLayoutImage;
    private View viewLayoutUse;
    private View viewAddPhoto;
    private View viewIvAddCustom;
    private View viewIvEditCustom;
    private View viewIvDeleteCustom;
    private View viewIvSave;
    private View viewTvSave;
    /**
     * target is non-null from construction until unbind and doubles as the already-unbound flag.
     */
    private ThemeGalleryMDActivity target;

    @Override
    public void unbind() {
        // A null target means unbind already ran, so a second call throws instead of working on a
        // null activity.
        ThemeGalleryMDActivity activity = this.target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before any other step, so even if a later step throws, a repeated
        // unbind still reports the bindings as cleared.
        this.target = null;
        activity.bgCurrent = null;
        activity.bgNext = null;
        activity.mBannerMain = null;
        activity.mIconVip = null;
        activity.mLayoutUse = null;
        activity.mLayoutUseLatter = null;
        activity.mLayoutSlideGroup = null;
        activity.recyclerView = null;
        activity.mToolbar = null;
        activity.previewView = null;
        activity.selectedViewLight = null;
        activity.ivSave = null;
        activity.image_select = null;
        activity.dark_select = null;
        activity.light_select = null;
        activity.ivAddCustom = null;
        activity.ivEditCustom = null;
        activity.ivDeleteCustom = null;
        activity.themeCustom = null;
        activity.themePreview = null;
        activity.themeNone = null;
        // Listeners are removed before the references are dropped. Each anonymous listener
        // captures the activity, and would keep it reachable through any view that outlives this
        // screen.
        this.viewLayoutUse.setOnClickListener(null);
        this.viewLayoutUse = null;
        this.viewLayoutUseLater.setOnClickListener(null);
        this.viewLayoutUseLater = null;
        this.viewIvSave.setOnClickListener(null);
        this.viewIvSave = null;
        this.viewIvAddCustom.setOnClickListener(null);
        this.viewIvAddCustom = null;
        this.viewIvEditCustom.setOnClickListener(null);
        this.viewIvEditCustom = null;
        this.viewIvDeleteCustom.setOnClickListener(null);
        this.viewIvDeleteCustom = null;
        this.viewTvSave.setOnClickListener(null);
        this.viewTvSave = null;
        this.viewLayoutLight.setOnClickListener(null);
        this.viewLayoutLight = null;
        this.viewLayoutDark.setOnClickListener(null);
        this.viewLayoutDark = null;
        this.viewLayoutImage.setOnClickListener(null);
        this.viewLayoutImage = null;
        this.viewAddPhoto.setOnClickListener(null);
        this.viewAddPhoto = null;
    }
}
