/*
 * Connects the reminder screen's views to fields on ReminderMDActivity and sends taps on two of
 * them to its onAddClick handler. The constructor fills the target's fields from the inflated
 * layout and keeps both clickable views so that unbind can detach their listeners. unbind must run
 * only once; after it, the target's view fields are null.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import diary.journal.daily.mood.diarywithlock.R;

public class ReminderMDActivity_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind, and a null value here marks the bindings as already cleared.
   */
  private ReminderMDActivity target;

  /**
   * Kept only so that unbind can remove this view's click listener. The activity's own field for
   * the same view is cleared separately.
   */
  private View btnAddAlarmView;

  /**
   * Binds the views from source into target and wires both btnAddAlarm and imgCustom to onAddClick.
   * Each required lookup throws if its id is absent from the layout.
   */
  public ReminderMDActivity_ViewBinding(ReminderMDActivity target, View source) {
    this.target = target;

    target.mRVReminder = Utils.findRequiredViewAsType(source, R.id.z8, "field 'mRVReminder'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.a5_, "field 'mToolbar'", Toolbar.class);
    target.imgCustom = Utils.findRequiredViewAsType(source, R.id.imgCustom, "field 'imgCustom'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.btnAddAlarm, "field 'btnAddAlarm' and method 'onAddClick'");
    target.btnAddAlarm = Utils.castView(view, R.id.btnAddAlarm, "field 'btnAddAlarm'", FloatingActionButton.class);
    this.btnAddAlarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });
    target.mainView = Utils.findRequiredView(source, R.id.mainView, "field 'mainView'");
    // imgCustom is looked up again here only to attach a click listener. It is the same view
    // already stored in target.imgCustom.
    view = Utils.findRequiredView(source, R.id.imgCustom, "method 'onAddClick'");
    imgAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddClick(v);
      }
    });

  }

  private View imgAddView;

  @Override
  public void unbind() {
    ReminderMDActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mRVReminder = null;
    target.mToolbar = null;
    target.imgCustom = null;
    target.btnAddAlarm = null;
    target.mainView = null;

    // Removing the listeners drops the anonymous click handlers, which capture the activity, from
    // the views.
    this.btnAddAlarmView.setOnClickListener(null);
    this.btnAddAlarmView = null;

    imgAddView.setOnClickListener(null);
    imgAddView = null;
  }
}
