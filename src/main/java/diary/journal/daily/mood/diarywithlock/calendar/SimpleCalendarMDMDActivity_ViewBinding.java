/*
 * Generated view binding that fills the toolbar, main view and image fields of a
 * SimpleCalendarMDMDActivity from its layout when constructed, and nulls them again in unbind().
 */
package diary.journal.daily.mood.diarywithlock.calendar;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class SimpleCalendarMDMDActivity_ViewBinding implements Unbinder {
  private SimpleCalendarMDMDActivity target;

  public SimpleCalendarMDMDActivity_ViewBinding(SimpleCalendarMDMDActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing view id makes construction fail rather than leave a
    // field null.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.a5_, "field 'mToolbar'", Toolbar.class);
    target.mainView = Utils.findRequiredView(source, R.id.mainView, "field 'mainView'");
    target.imgCustom = Utils.findRequiredViewAsType(source, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
  }

  @Override
  public void unbind() {
    SimpleCalendarMDMDActivity target = this.target;
    // The target is cleared before the fields, so a second unbind() call throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mainView = null;
    target.imgCustom = null;
  }
}
