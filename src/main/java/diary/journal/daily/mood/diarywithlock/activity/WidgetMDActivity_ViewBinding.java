/*
 * ButterKnife binding for WidgetMDActivity: the constructor fills mainView, tvMess and imgCustom
 * from the source view, and unbind nulls them again so the activity stops holding the views.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class WidgetMDActivity_ViewBinding implements Unbinder {
    private WidgetMDActivity target;

    /**
     * The findRequired calls throw if an id is missing from the layout or has the wrong type. The
     * quoted text names the field in that error.
     */
    public WidgetMDActivity_ViewBinding(WidgetMDActivity target, View source) {
        this.target = target;
        target.mainView = Utils.findRequiredView(source, R.id.mainView, "field 'mainView'");
        target.tvMess = Utils.findRequiredViewAsType(source, R.id.tvMess, "field 'tvMess'", TextView.class);
        target.imgCustom = Utils.findRequiredViewAsType(source, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
    }

    @Override
    public void unbind() {
        WidgetMDActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mainView = null;
        target.tvMess = null;
        target.imgCustom = null;
    }
}
