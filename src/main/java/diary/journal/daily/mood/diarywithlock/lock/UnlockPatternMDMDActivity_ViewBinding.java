/*
 * Binds the three annotated views of UnlockPatternMDMDActivity by id from the given root view, and
 * unbind sets them back to null. A second unbind throws IllegalStateException because the activity
 * reference has already been cleared.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class UnlockPatternMDMDActivity_ViewBinding implements Unbinder {
    private UnlockPatternMDMDActivity activity;

    public UnlockPatternMDMDActivity_ViewBinding(UnlockPatternMDMDActivity activity, View view) {
        this.activity = activity;
        activity.imgCustom = Utils.findRequiredViewAsType(view, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
        activity.viewBg = Utils.findRequiredView(view, R.id.viewBg, "field 'viewBg'");
        activity.imgApp = Utils.findRequiredViewAsType(view, R.id.ab4, "field 'imgApp'", ImageView.class);
    }

    @Override
    public void unbind() {
        UnlockPatternMDMDActivity mainPatternView = this.activity;
        if (mainPatternView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            mainPatternView.imgCustom = null;
            mainPatternView.viewBg = null;
            mainPatternView.imgApp = null;
        }
    }
}
