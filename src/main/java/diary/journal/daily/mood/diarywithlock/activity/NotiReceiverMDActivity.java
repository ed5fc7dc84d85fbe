/*
 * A transient activity opened from notification taps. It reads the notification type, title, URL
 * and button extras and does a type-specific step: for diary reminders it logs an analytics event
 * and removes notification 41. It then hands the URL to BaseActivity.handleDeepLink and finishes
 * itself, so it never shows its own UI.
 */
package diary.journal.daily.mood.diarywithlock.activity;

import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.UiUtils;
import editor.style.BaseActivity;

public class NotiReceiverMDActivity extends AppCompatActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. The portrait lock is not applied on API
    // 26 and 27.
    if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
      setRequestedOrientation(1);
    }

    String type = this.getIntent().getStringExtra("noti_type");
    String title = this.getIntent().getStringExtra("noti_title");
    String url = this.getIntent().getStringExtra("noti_url");
    String button = this.getIntent().getStringExtra("button");
    if ("writediaryreminder".equals(type)) {
      String eventKey = this.getIntent().getStringExtra("noti_event_key");
      // The event key comes straight from the intent and may be null if the extra is missing.
      UiUtils.logEvent(eventKey);
      NotificationManager nm;
      try {
        // The "go" and "cancel" buttons both remove the same notification id. Any exception is
        // swallowed, so the deep-link step and finish still run.
        if ("diary_reminder_go".equals(button)) {
          // The "notification" string is Context.NOTIFICATION_SERVICE. The null check covers a
          // missing service.
          nm = (NotificationManager)this.getSystemService("notification");
          if (nm != null) {
            nm.cancel(41);
          }
        } else if ("diary_reminder_cancel".equals(button)) {
          nm = (NotificationManager)this.getSystemService("notification");
          if (nm != null) {
            nm.cancel(41);
          }
        }
      } catch (Exception ignored) {
      }
    } else if (!"backupreminder".equals(type) && !"diaryhabit".equals(type) && !"diaryfcm".equals(type)) {
      if (!"pinreminder".equals(type)) {
        "stickernew".equals(type);
      } else if (!"pin_reminder_edit".equals(button) && !"pin_reminder_record".equals(button)
          && !"pin_reminder_setting".equals(button) && "quote".equals(type)) {
        this.finish();
        return;
      }
    }

    // Runs for every type that does not return early, passing the raw noti_url extra.
    BaseActivity.handleDeepLink(this, url, null);
    // The activity ends right after dispatching, so it does not stay in the back stack.
    this.finish();
  }
}
