/*
 * Implements ButterKnife's Unbinder for the alarm row holder, and ButterKnife.bind(this, itemView)
 * in AlarmViewHolder creates it. The constructor finds each row view in the source view by id and
 * stores it in the holder's matching field. unbind later clears those same fields, and it can run
 * only once.
 */
package diary.journal.daily.mood.diarywithlock.alarm.reminder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import diary.journal.daily.mood.diarywithlock.R;

public class ReminderMDActivity$AlarmRecyclerViewAdapter$AlarmViewHolder_ViewBinding implements Unbinder {
  private ReminderMDActivity.AlarmRecyclerViewAdapter.AlarmViewHolder target;

  /**
   * Each required lookup fails with an exception if the view is missing or has the wrong type. The
   * quoted field text names the holder field in that error.
   */
  public ReminderMDActivity$AlarmRecyclerViewAdapter$AlarmViewHolder_ViewBinding(
      ReminderMDActivity.AlarmRecyclerViewAdapter.AlarmViewHolder target, View source) {
    this.target = target;

    target.alarmTime = Utils.findRequiredViewAsType(source, R.id.item_alarm_time, "field 'alarmTime'", TextView.class);
    target.alarmRecurring = Utils.findRequiredViewAsType(source, R.id.item_alarm_recurring, "field 'alarmRecurring'", ImageView.class);
    target.alarmRecurringDays = Utils.findRequiredViewAsType(source, R.id.item_alarm_recurringDays, "field 'alarmRecurringDays'", TextView.class);
    target.alarmTitle = Utils.findRequiredViewAsType(source, R.id.item_alarm_title, "field 'alarmTitle'", TextView.class);
    target.alarmStarted = Utils.findRequiredViewAsType(source, R.id.item_alarm_started, "field 'alarmStarted'", Switch.class);
    target.deleteAlarm = Utils.findRequiredViewAsType(source, R.id.item_alarm_recurring_delete, "field 'deleteAlarm'", ImageButton.class);
    target.alarmDay = Utils.findRequiredViewAsType(source, R.id.item_alarm_day, "field 'alarmDay'", TextView.class);
    // The holder's own itemView field is set here to the view with that id, which is not the root
    // passed to the ViewHolder constructor.
    target.itemView = Utils.findRequiredView(source, R.id.itemView, "field 'itemView'");
  }

  @Override
  public void unbind() {
    // The target is copied and the field is nulled before the views are released, so a second
    // unbind call hits the check and throws instead of clearing again.
    ReminderMDActivity.AlarmRecyclerViewAdapter.AlarmViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alarmTime = null;
    target.alarmRecurring = null;
    target.alarmRecurringDays = null;
    target.alarmTitle = null;
    target.alarmStarted = null;
    target.deleteAlarm = null;
    target.alarmDay = null;
    target.itemView = null;
  }
}
