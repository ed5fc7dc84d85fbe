/*
 * Copies four required views from a root view into the activity's fields, checking each one's type
 * by class, and clears them again on unbind.
 */
package diary.journal.daily.mood.diarywithlock.lock;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public final class PrivateGetPwdMDMDActivity_ViewBinding implements Unbinder {

    private PrivateGetPwdMDMDActivity target;

    public PrivateGetPwdMDMDActivity_ViewBinding(PrivateGetPwdMDMDActivity privateGetPwdMDActivity, View view) {
        this.target = privateGetPwdMDActivity;

        privateGetPwdMDActivity.imgCustom = Utils.findRequiredViewAsType(view, R.id.imgCustom, "field 'imgCustom'", ImageView.class);

        privateGetPwdMDActivity.tvQuestion = Utils.findRequiredViewAsType(view, R.id.xz, "field 'tvQuestion'", TextView.class);
        privateGetPwdMDActivity.tvConfirm = Utils.findRequiredViewAsType(view, R.id.y0, "field 'tvConfirm'", TextView.class);
        privateGetPwdMDActivity.editText = Utils.findRequiredViewAsType(view, R.id.y1, "field 'editText'", EditText.class);
    }

    @Override
    public void unbind() {
        PrivateGetPwdMDMDActivity privateGetPwdMDActivity = this.target;
        if (privateGetPwdMDActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        privateGetPwdMDActivity.imgCustom = null;
        privateGetPwdMDActivity.tvQuestion = null;
        privateGetPwdMDActivity.tvConfirm = null;
        privateGetPwdMDActivity.editText = null;
    }
}
