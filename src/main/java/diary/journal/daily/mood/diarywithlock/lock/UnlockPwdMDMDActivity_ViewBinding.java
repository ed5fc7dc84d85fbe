/*
 * Fills the activity's two bound fields, imgCustom and viewBg, by looking them up under the given
 * root view, and clears them on unbind. The required lookups fail when an id is missing.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class UnlockPwdMDMDActivity_ViewBinding implements Unbinder {
    private UnlockPwdMDMDActivity target;

    public UnlockPwdMDMDActivity_ViewBinding(UnlockPwdMDMDActivity target, View view) {
        this.target = target;

        target.imgCustom = Utils.findRequiredViewAsType(view, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
        target.viewBg = Utils.findRequiredView(view, R.id.viewBg, "field 'viewBg'");
    }

    @Override
    public void unbind() {
        UnlockPwdMDMDActivity target = this.target;
        // Nulling target makes a second unbind throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgCustom = null;
        target.viewBg = null;
    }
}
