/*
 * Connects a ThemeMDActivity to its layout. The constructor fills the activity's view fields by
 * id: a toolbar, a preview, three ColorPickerMDView pickers, a ColorExtraMDView with its
 * container, a line and a RecyclerView. Clicks on btn_color_extra go through a debounced listener
 * to onColorExtra. unbind nulls those fields and detaches the listener, and it may run only once.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.view.ColorExtraMDView;
import diary.journal.daily.mood.diarywithlock.view.ColorPickerMDView;
import diary.journal.daily.mood.diarywithlock.view.ThemeMDPreviewView;

public class ThemeMDActivity_ViewBinding implements Unbinder {
    public ThemeMDActivity_ViewBinding(final ThemeMDActivity activity, View view) {
        this.target = activity;


        activity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);

        activity.previewView = Utils.findRequiredViewAsType(view, R.id.previewView, "field 'previewView'", ThemeMDPreviewView.class);

        activity.mColorPickerBg = Utils.findRequiredViewAsType(view, R.id.colorPickerBg, "field 'mColorPickerBg'", ColorPickerMDView.class);

        activity.mColorPickerHl = Utils.findRequiredViewAsType(view, R.id.colorPickerHl, "field 'mColorPickerHl'", ColorPickerMDView.class);

        activity.mColorPickerHl2 = Utils.findRequiredViewAsType(view, R.id.colorPickerHl_2, "field 'mColorPickerHl2'", ColorPickerMDView.class);

        // parentView, frColorExtraView and lineView are kept as plain View, so no type check is
        // made for them. The other lookups throw at bind time if the id names a view of a
        // different class.
        activity.parentView = Utils.findRequiredView(view, R.id.mainLayout, "field 'parentView'");
        activity.frColorExtraView = Utils.findRequiredView(view, R.id.frColorExtraView, "field 'frColorExtraView'");
        activity.colorExtraMDView = Utils.findRequiredViewAsType(view, R.id.colorExtraMDView, "field 'colorExtraMDView'", ColorExtraMDView.class);

        activity.lineView = Utils.findRequiredView(view, R.id.v_line, "field 'lineView'");
        activity.rvTheme = Utils.findRequiredViewAsType(view, R.id.rvTheme, "field 'rvTheme'", RecyclerView.class);
        // This button is the only view that gets a listener, so it is the only view the binding
        // keeps for unbind.
        View colorExtraButton = Utils.findRequiredView(view, R.id.btn_color_extra, "method 'onColorExtra'");
        this.viewBtnColorExtra = colorExtraButton;
        colorExtraButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onColorExtra(view);
            }
        });
    }

    private View viewBtnColorExtra;
    private ThemeMDActivity target;

    @Override
    public void unbind() {
        ThemeMDActivity activity = this.target;
        // A null target means unbind already ran, and a second call throws.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        activity.mToolbar = null;
        activity.previewView = null;
        activity.mColorPickerBg = null;
        activity.mColorPickerHl = null;
        activity.mColorPickerHl2 = null;
        activity.parentView = null;
        activity.frColorExtraView = null;
        activity.colorExtraMDView = null;
        activity.lineView = null;
        activity.rvTheme = null;
        // Detaching the listener drops the reference to the activity that the anonymous class
        // captured.
        this.viewBtnColorExtra.setOnClickListener(null);
        this.viewBtnColorExtra = null;
    }
}
