/*
 * Drives a settings screen built from a preference XML resource: it looks up each preference by
 * key, makes this fragment the click listener, and fills in summaries from values read through
 * AppPrefs. Clicks are routed by key in onPreferenceClick, either to other activities or to
 * dialogs owned here. The week-start, date-format and time-format dialogs share one pattern.
 * Opening a dialog copies the saved value into a pending field, the radio listener rewrites only
 * that pending field, and the confirming button copies it back, saves it and refreshes the
 * summary. Deleting Drive backups runs on a background executor, and the result is posted back to
 * the UI thread to close a progress dialog and report the outcome.
 */
package app.settings.reminder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import auth.GoogleAuthHelper;
import editor.style.BaseActivity;
import billing.BillingHelper;
import app.choice.ChoiceItem;
import app.choice.NullChecks;
import diary.journal.daily.mood.diarywithlock.MvpMDApp;
import diary.journal.daily.mood.diarywithlock.R;
import diary.journal.daily.mood.diarywithlock.activity.WidgetMDActivity;
import diary.journal.daily.mood.diarywithlock.alarm.reminder.ReminderMDActivity;
import diary.journal.daily.mood.diarywithlock.drivesync.BackupResponse;
import diary.journal.daily.mood.diarywithlock.drivesync.RestoreResponse;
import diary.journal.daily.mood.diarywithlock.drivesync.SyncMDHelper;
import diary.journal.daily.mood.diarywithlock.entry.utils.FontManager;
import diary.journal.daily.mood.diarywithlock.manager.ThemeWidgetUpdater;
import diary.journal.daily.mood.diarywithlock.module.setting.main.SettingMainMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.notice.SettingNoticeMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.setting.MoodStyleMDActivity;
import diary.journal.daily.mood.diarywithlock.module.setting.tag.TagSettingMDActivity;
import network.NetworkUtils;
import callback.SyncResultCallback;
import drive.GoogleSignOutHelper;
import app.util.AppPrefs;
import app.util.DialogUtils;
import app.util.LocaleUtils;
import app.util.ThreadPools;
import app.util.UiUtils;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as the one click listener for every preference wired in setupPreferences.
 * onCreatePreferences casts the host to SettingMainMDActivity, so any other host type throws
 * ClassCastException there.
 */
public class SettingFragment extends PreferenceFragmentCompat
  implements Preference.OnPreferenceClickListener {
  public Preference firstDayPref;
  public Preference moodStylePref;
  public Preference timeFormatPref;
  /**
   * Saved week-start value: -1, or Calendar.SUNDAY (1), MONDAY (2) or SATURDAY (7). These are the
   * only values the radio mapping and the summary handle.
   */
  public int firstDayOfWeek;
  /**
   * 0 or 1; other values get no radio check and no summary change.
   */
  public int moodStyle;
  /**
   * 0, 1 (shown as 24-hour) or 2 (shown as 12-hour).
   */
  public int timeFormat;
  /**
   * Index into LocaleUtils.supportedLanguages, shared by showLanguageDialog, which seeds it, and
   * LanguageDialogCallback, which rewrites it on each row tap and reads it on confirm.
   */
  public int languageIndex;
  public AlertDialog firstDayDialog;
  public AlertDialog moodStyleDialog;
  public AlertDialog timeFormatDialog;
  public SettingMainMDActivity mainActivity;
  /**
   * Set once the list divider has been cleared, so later resumes skip the lookup.
   */
  public boolean dividerRemoved = false;
  public GoogleSignInAccount googleAccount;
  /**
   * Unsaved selection inside an open dialog, -1 before that dialog first opens. For week start, -1
   * is also a real choice, so its confirm handler does not test for it.
   */
  private int pendingFirstDay = -1;
  private int pendingMoodStyle = -1;
  private int pendingTimeFormat = -1;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Preferences are inflated first because every findPreference in setupPreferences would
    // otherwise return null, and its first dereference would throw.
    addPreferencesFromResource(R.xml.settings_pref_screen);
    mainActivity = (SettingMainMDActivity) getActivity();
    // Null when no account is signed in; setupPreferences hides the backup-delete entry in that
    // case.
    googleAccount = GoogleAuthHelper.getSignedInAccount(mainActivity);
    setupPreferences();
  }

  /**
   * Runs from onResume so the summary follows a purchase state that changed while the screen was
   * away. Status 1 is the only value treated as purchased, and visibility is not recomputed here.
   */
  void updateRemoveAdTitle() {
    Preference removeAdPref = findPreference("sub_remove_ad");
    int purchaseState = BillingHelper.getPurchaseStatus(mainActivity);
    boolean isPurchased = purchaseState == 1;
    removeAdPref.setSummary(isPurchased ? R.string.purchase : R.string.unpurchase);
  }

  public final void setupMoodSkipSwitch() {
    // Unlike the other lookups, this one tolerates a missing key by skipping the setup.
    SwitchPreference moodSkipSwitch = findPreference("moodskip");
    if (moodSkipSwitch != null) {
      boolean isSkipped = AppPrefs.isMoodSkipped();
      moodSkipSwitch.setChecked(isSkipped);
      moodSkipSwitch.setOnPreferenceChangeListener(new MoodSkipListener());
    }
  }

  /**
   * Needs the inflated resource and a non-null mainActivity, because it reads purchase status
   * against mainActivity.
   */
  public void setupPreferences() {
    findPreference("reminder").setOnPreferenceClickListener(this);
    findPreference("moodstyle").setOnPreferenceClickListener(this);
    findPreference("tagmanagement").setOnPreferenceClickListener(this);

    Preference widgetPref = findPreference("widget");
    widgetPref.setOnPreferenceClickListener(this);
    // The widget entry is removed, not just hidden, when no widget is placed and none can be
    // pinned, so its click case is never reached then.
    if (!ThemeWidgetUpdater.hasWidget(getActivity())) {
      PreferenceGroup parent = widgetPref.getParent();
      if (parent != null) parent.removePreference(widgetPref);
    }

    findPreference("notification").setOnPreferenceClickListener(this);
    firstDayPref = findPreference("weekstart");
    firstDayPref.setOnPreferenceClickListener(this);
    // The key "dateformat" backs moodStylePref and opens showMoodStyleDialog, while the separate
    // "moodstyle" key opens MoodStyleMDActivity.
    moodStylePref = findPreference("dateformat");
    moodStylePref.setOnPreferenceClickListener(this);
    timeFormatPref = findPreference("timeformat");
    timeFormatPref.setOnPreferenceClickListener(this);
    findPreference("rateus").setOnPreferenceClickListener(this);
    findPreference("feedback").setOnPreferenceClickListener(this);
    findPreference("privacypolicy").setOnPreferenceClickListener(this);
    findPreference("language").setOnPreferenceClickListener(this);

    Preference removeAdPref = findPreference("sub_remove_ad");
    removeAdPref.setOnPreferenceClickListener(this);

    boolean isPurchased = BillingHelper.getPurchaseStatus(mainActivity) == 1;
    removeAdPref.setSummary(isPurchased ? R.string.purchase : R.string.unpurchase);
    // The entry is visible only when purchase status is 1, so its click branch is reachable only
    // in that state.
    removeAdPref.setVisible(isPurchased);

    findPreference("deletealldata").setOnPreferenceClickListener(this);
    findPreference("deletealldatabackup").setOnPreferenceClickListener(this);
    // Shown only when onCreatePreferences found a signed-in account.
    findPreference("deletealldatabackup")
      .setVisible(googleAccount != null);

    findPreference("version").setTitle(getString(R.string.rt) + " 85.1");

    // Each field is loaded before its summary update, because the update methods read the field,
    // not AppPrefs.
    firstDayOfWeek = AppPrefs.getWeekStart();
    updateFirstDaySummary();
    moodStyle = AppPrefs.getDiaryDateFormat();
    updateMoodStyleSummary();
    timeFormat = AppPrefs.getDiaryTimeFormat();
    updateTimeFormatSummary();
    setupMoodSkipSwitch();
  }

  public final void showLanguageDialog() {
    // Does nothing once the host is gone or going, because the list dialog is built on the
    // activity.
    if (mainActivity == null || mainActivity.isFinishing() || mainActivity.isDestroyed()) return;

    String currentLang = AppPrefs.getLanguage();
    // A null stored language falls back to index 0, and so does a code not found in
    // supportedLanguages.
    languageIndex = (currentLang != null) ? findLanguageIndex(currentLang) : 0;
    // Captured before the dialog opens because languageIndex changes with every row tap; the
    // confirm handler compares against this copy to tell whether the language really changed.
    int initialLanguageIndex = languageIndex;

    String[] languages = mainActivity.getResources().getStringArray(R.array.d);

    // Rows are matched to codes only by position: row i of R.array.d stands for
    // supportedLanguages.get(i), and that index is what gets saved.
    ArrayList<ChoiceItem> items = new ArrayList<>();
    for (String lang : languages) {
      items.add(new ChoiceItem(lang));
    }
    // Pre-checks the row for the current language so the list opens on it.
    items.get(languageIndex).setChecked(true);

    DialogUtils.showListDialog(
      mainActivity,
      items,
      mainActivity.getString(R.string.q7),
      "",
      mainActivity.getString(R.string.iw),
      new LanguageDialogCallback(mainActivity, initialLanguageIndex)
    );
  }

  public final void showMoodStyleDialog() {
    // Returns early while the dialog is on screen, so repeated taps do not stack copies. A
    // dismissed dialog is rebuilt from the layout on the next call.
    if (moodStyleDialog != null && moodStyleDialog.isShowing()) return;

    moodStyleDialog =
      DialogUtils.createDialogFromLayout(
        getActivity(), R.layout.setting_fragment_dialog,
        R.id.gw,
        R.id.h0,
        new MoodStyleDialogCallback()
      );

    if (moodStyleDialog != null) {
      RadioGroup radioGroup = moodStyleDialog.findViewById(R.id.gz);
      if (radioGroup != null) {
        // Seeded from the saved value, so confirming without touching the radios writes the same
        // value back.
        pendingMoodStyle = moodStyle;
        if (moodStyle == 0) {
          radioGroup.check(R.id.gx);
        } else if (moodStyle == 1) {
          radioGroup.check(R.id.gy);
        }
        radioGroup.setOnCheckedChangeListener(new MoodStyleCheckListener());
      }
      // Accent tinting applies only when the host has a nonzero accent color; otherwise the
      // layout's own colors remain.
      if (mainActivity.accentColor != 0) {
        if (radioGroup != null) {
          ((TextView) moodStyleDialog.findViewById(R.id.h0)).setTextColor(mainActivity.accentColor);
          ((TextView) moodStyleDialog.findViewById(R.id.gw)).setTextColor(mainActivity.accentColor);
          int uncheckedColor = UiUtils.getColorAttr(mainActivity, R.attr.g1);
          int checkedColor = mainActivity.accentColor;
          // A ColorStateList takes the first entry whose states match, so a checked button skips
          // the unchecked entry and gets the accent. The tint goes to children 0 and 1 by index,
          // so the two buttons must be the group's first children.
          ColorStateList colorStateList = new ColorStateList(
            new int[][] {
              { -android.R.attr.state_checked },
              { android.R.attr.state_checked },
            },
            new int[] { uncheckedColor, checkedColor }
          );
          ((RadioButton) radioGroup.getChildAt(0)).setButtonTintList(colorStateList);
          ((RadioButton) radioGroup.getChildAt(1)).setButtonTintList(colorStateList);
        }
      }
    }
  }

  public final void openPrivacyPolicy() {
    try {
      // startActivity throws when no app can handle the view intent; the catch logs it and the
      // click has no other effect.
      Intent openAppSettings = new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("https://app-policy.example/privacy")
      );

      startActivity(openAppSettings);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void showTimeFormatDialog() {
    if (timeFormatDialog != null && timeFormatDialog.isShowing()) return;

    timeFormatDialog = DialogUtils.createDialogFromLayout(
      getActivity(),
      R.layout.setting_fragment_dialog_time_format,
      R.id.a4s,
      R.id.a4x,
      new TimeFormatDialogCallback()
    );

    if (timeFormatDialog != null) {
      RadioGroup radioGroup = timeFormatDialog.findViewById(R.id.a4w);
      if (radioGroup != null) {
        // Both radio labels are built from the same unit string that updateTimeFormatSummary uses,
        // so the dialog and the summary read alike.
        String hour = getString(R.string.wnum_ih);
        ((RadioButton) radioGroup.findViewById(R.id.a4u)).setText(
          "24 " + hour
        );
        ((RadioButton) radioGroup.findViewById(R.id.a4t)).setText(
          "12 " + hour
        );
        // Mapping: 0 checks a4v, 1 checks a4u (the 24-hour label), 2 checks a4t (the 12-hour
        // label).
        pendingTimeFormat = timeFormat;
        if (timeFormat == 0) {
          radioGroup.check(R.id.a4v);
        } else if (timeFormat == 1) {
          radioGroup.check(R.id.a4u);
        } else if (timeFormat == 2) {
          radioGroup.check(R.id.a4t);
        }
        radioGroup.setOnCheckedChangeListener(new TimeFormatCheckListener());

        // This tint block sits inside the radio-group check and covers three children by index.
        if (mainActivity.accentColor != 0) {
          ((TextView) timeFormatDialog.findViewById(R.id.a4s)).setTextColor(
            mainActivity.accentColor
          );
          ((TextView) timeFormatDialog.findViewById(R.id.a4x)).setTextColor(
            mainActivity.accentColor
          );
          int uncheckedColor = UiUtils.getColorAttr(mainActivity, R.attr.g1);
          int checkedColor = mainActivity.accentColor;
          ColorStateList colorStateList = new ColorStateList(
            new int[][] {
              { -android.R.attr.state_checked },
              { android.R.attr.state_checked },
            },
            new int[] { uncheckedColor, checkedColor }
          );
          ((RadioButton) radioGroup.getChildAt(0)).setButtonTintList(colorStateList);
          ((RadioButton) radioGroup.getChildAt(1)).setButtonTintList(colorStateList);
          ((RadioButton) radioGroup.getChildAt(2)).setButtonTintList(colorStateList);
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Any exception, such as getView returning null or no view having that id, is swallowed. The
    // flag then stays false, so the next resume tries again.
    if (!dividerRemoved) {
      try {
        ListView listView = getView().findViewById(android.R.id.list);
        listView.setDivider(null);
        dividerRemoved = true;
      } catch (Exception e) {
        /*ignore*/
      }
    }
    // Refreshes the purchase summary on every resume, not just the first.
    updateRemoveAdTitle();
  }

  public final void showFirstDayDialog() {
    // Same guard as the other dialogs: no second copy while one is showing.
    if (firstDayDialog != null && firstDayDialog.isShowing()) return;

    firstDayDialog =
      DialogUtils.createDialogFromLayout(
        getActivity(), R.layout.setting_fragment_dialog_first_day_of_week,
        R.id.a9u,
        R.id.a_0,
        new FirstDayDialogCallback()
      );

    // Declared outside the block so the accent code below can use it. It stays null when the
    // dialog or group is missing, which also keeps that block from running.
    RadioGroup radioGroup = null;
    if (firstDayDialog != null) {
      radioGroup = firstDayDialog.findViewById(R.id.a9w);
      if (radioGroup != null) {
        pendingFirstDay = firstDayOfWeek;
        // Mapping: -1 checks a9v, 2 (MONDAY) checks a9x, 1 (SUNDAY) checks a9z, 7 (SATURDAY)
        // checks a9y.
        if (firstDayOfWeek == -1) {
          radioGroup.check(R.id.a9v);
        } else if (firstDayOfWeek == 2) {
          radioGroup.check(R.id.a9x);
        } else if (firstDayOfWeek == 1) {
          radioGroup.check(R.id.a9z);
        } else if (firstDayOfWeek == 7) {
          radioGroup.check(R.id.a9y);
        }
        radioGroup.setOnCheckedChangeListener(new FirstDayCheckListener());
      }
    }
    // Tints four children by index, one per week-start choice.
    if (mainActivity.accentColor != 0) {
      if (radioGroup != null) {
        ((TextView) firstDayDialog.findViewById(R.id.a_0)).setTextColor(
          mainActivity.accentColor
        );
        ((TextView) firstDayDialog.findViewById(R.id.a9u)).setTextColor(
          mainActivity.accentColor
        );
        int uncheckedColor = UiUtils.getColorAttr(mainActivity, R.attr.g1);
        int checkedColor = mainActivity.accentColor;
        ColorStateList colorStateList = new ColorStateList(
          new int[][] {
            { -android.R.attr.state_checked },
            { android.R.attr.state_checked },
          },
          new int[] { uncheckedColor, checkedColor }
        );
        ((RadioButton) radioGroup.getChildAt(0)).setButtonTintList(colorStateList);
        ((RadioButton) radioGroup.getChildAt(1)).setButtonTintList(colorStateList);
        ((RadioButton) radioGroup.getChildAt(2)).setButtonTintList(colorStateList);
        ((RadioButton) radioGroup.getChildAt(3)).setButtonTintList(colorStateList);
      }
    }
  }

  public final void openNotificationSettings() {
    startActivity(new Intent(getActivity(), SettingNoticeMDActivity.class));
  }

  public final void openTagSettings() {
    Intent intent = new Intent(getActivity(), TagSettingMDActivity.class);
    startActivity(intent);
  }

  /**
   * Reads the field, so callers must update moodStyle first. Values other than 0 or 1 leave the
   * previous summary.
   */
  public final void updateMoodStyleSummary() {
    if (moodStylePref == null) return;
    int moodStyle = this.moodStyle;
    if (moodStyle == 0) {
      moodStylePref.setSummary(R.string.i9);
    } else if (moodStyle == 1) {
      moodStylePref.setSummary(R.string.i_);
    }
  }

  /**
   * Every branch returns false. "reminder" and "sub_remove_ad" are handled before the switch, and
   * keys not listed reach the final return with no action.
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    String key = preference.getKey();

    if (key.equals("reminder")) {
      Intent intentReminder = new Intent(getActivity(), ReminderMDActivity.class);
      startActivity(intentReminder);
      return false;
    }

    if (key.equals("sub_remove_ad")) {
      // Read fresh on each click. Only a purchased state gets the informational dialog; any other
      // state just returns.
      int purchaseState = BillingHelper.getPurchaseStatus(mainActivity);
      boolean isPurchased = purchaseState == 1;
      if (isPurchased) {
        DialogUtils.showTitledDialog(
          mainActivity,
          getString(R.string.billingclient_disable_message),
          "",
          getString(R.string.ok),
          new CancelDialogCallback()
        );
      }
      return false;
    }

    switch (key) {
      case "moodstyle":
        Intent moodStyleIntent = new Intent(getActivity(), MoodStyleMDActivity.class);
        startActivity(moodStyleIntent);
        break;

      case "widget":
        // getActivity is null once the fragment is detached, so the widget screen opens only while
        // attached.
        Context context = getActivity();
        if (context != null) {
          Intent widgetIntent = new Intent(context, WidgetMDActivity.class);
          context.startActivity(widgetIntent);
        }
        return false;

      case "tagmanagement":
        openTagSettings();
        return false;

      case "notification":
        openNotificationSettings();
        return false;

      case "weekstart":
        showFirstDayDialog();
        return false;

      case "dateformat":
        showMoodStyleDialog();
        return false;

      case "timeformat":
        showTimeFormatDialog();
        return false;

      case "privacypolicy":
        openPrivacyPolicy();
        return false;

      case "feedback":
        DialogUtils.sendFeedbackEmail(mainActivity);
        return false;

      case "rateus":
        DialogUtils.showRatingDialog(mainActivity, R.string.rate_dialog_title);
        return false;

      case "language":
        showLanguageDialog();
        return false;

      case "deletealldatabackup":
        SyncMDHelper.getInstance();
        // While a Drive sync is running, the delete is refused with a toast and no confirmation is
        // shown.
        if (SyncMDHelper.isSyncing()) {
          ViewUtils.showToastSafe(mainActivity, R.string.data_restoring_msg);
          return false;
        }
        DialogUtils.showDefaultDialog(
          mainActivity, R.string.delete_all_data_mess_backup,
          new DeleteAllDataCallback()
        );
        break;

      case "deletealldata":
        // The host activity handles local data deletion, including any confirmation.
        mainActivity.confirmDeleteAllData();
        break;
    }

    return false;
  }

  /**
   * Example: timeFormat 1 gives "24 " followed by the unit string, 2 gives "12 " and the same
   * string, and 0 uses a fixed resource string.
   */
  public final void updateTimeFormatSummary() {
    if (timeFormatPref == null) return;
    int mTimeFormat = this.timeFormat;
    if (mTimeFormat == 0) {
      timeFormatPref.setSummary(R.string.q6);
    } else if (mTimeFormat == 1) {
      timeFormatPref.setSummary("24 " + getString(R.string.wnum_ih));
    } else if (mTimeFormat == 2) {
      timeFormatPref.setSummary("12 " + getString(R.string.wnum_ih));
    }
  }

  /**
   * Example: firstDayOfWeek 2, which is Calendar.MONDAY, shows R.string.sy; -1 shows R.string.i0.
   */
  public final void updateFirstDaySummary() {
    if (firstDayPref == null) return;
    int i = this.firstDayOfWeek;
    if (i == -1) {
      firstDayPref.setSummary(R.string.i0);
    } else if (i == 2) {
      firstDayPref.setSummary(R.string.sy);
    } else if (i == 1) {
      firstDayPref.setSummary(R.string.t0);
    } else if (i == 7) {
      firstDayPref.setSummary(R.string.sz);
    }
  }

  /**
   * Linear search over the supported codes. An unknown code returns 0, so the first language is
   * pre-checked, and confirming then saves that first code.
   */
  public final int findLanguageIndex(String languageCode) {
    for (int i = 0; i < LocaleUtils.supportedLanguages.size(); i++) {
      if (LocaleUtils.supportedLanguages.get(i).equals(languageCode)) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Holds the activity and the index at open time; the live selection stays in the fragment's
   * languageIndex.
   */
  public class LanguageDialogCallback extends DialogUtils.DialogCallback {
    public final FragmentActivity activity;
    public final int initialIndex;

    public LanguageDialogCallback(FragmentActivity context, int currentIndex) {
      this.activity = context;
      this.initialIndex = currentIndex;
    }

    @Override
    public void onDialogButtonClick(AlertDialog dialog, int which) {
      // Dismissed first, so the dialog closes whichever button was pressed.
      DialogUtils.dismissSafely(activity, dialog);

      // Only button 0 saves. The code is stored even when unchanged, but the locale switch and
      // restart run only when the index moved, for example from 0 to 3.
      if (which == 0) {
        String languageCode = LocaleUtils.supportedLanguages.get(languageIndex);
        AppPrefs.setLanguage(languageCode);

        if (initialIndex != languageIndex) {
          // The locale is applied to the application object before the main activity is reopened;
          // fonts and widgets are refreshed after that.
          Locale locale = LocaleUtils.parseLocale(languageCode);
          LocaleUtils.wrapContextLocale(MvpMDApp.getInstance(), locale);
          LocaleUtils.setAppLocale(MvpMDApp.getInstance(), locale);

          BaseActivity.openMainActivityClearTop(MvpMDApp.getInstance());
          FontManager.getInstance().updateLanguageChange();
          ThemeWidgetUpdater.updateWidgets(MvpMDApp.getInstance());
        }
      }
    }

    @Override
    public void onItemSelected(int position) {
      // Only records the tapped row; nothing is saved until the confirming button.
      languageIndex = position;
    }
  }

  /**
   * Only closes the informational dialog shown for the purchased state.
   */
  public class CancelDialogCallback extends DialogUtils.DialogCallback {
    @Override
    public void onDialogButtonClick(AlertDialog dialog, int which) {
      DialogUtils.dismissSafely(mainActivity, dialog);
    }
  }

  /**
   * Handles the confirmation for deleting Drive backups, then starts the background delete and
   * shows its progress.
   */
  public class DeleteAllDataCallback extends DialogUtils.DialogCallback {
    @Override
    public void onDialogButtonClick(AlertDialog dialog, int which) {
      DialogUtils.dismissSafely(mainActivity, dialog);
      // Button 0 confirms; any other button just closes the confirmation.
      if (which == 0) {
        // Without a network the delete is not attempted; a toast explains why.
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(mainActivity);
        if (!hasNetwork) {
          ViewUtils.showToastSafe(mainActivity, R.string.mn);
          return;
        }
        AlertDialog progressDialog = DialogUtils.showLoadingDialog(
          mainActivity,
          getString(R.string.deleting)
        );
        // If no loading dialog could be shown, the delete is not started at all.
        if (progressDialog == null) return;
        TextView messageView = progressDialog.findViewById(R.id.xn);
        messageView.setVisibility(View.GONE);
        NullChecks.checkNotNull(dialog);
        // The progress dialog cannot be cancelled; only the delete result dismisses it.
        progressDialog.setCancelable(false);
        // Starting the delete is the last step; everything shown before it belongs to this one
        // delete. It runs on the Drive backup executor, after a backup already queued there, and
        // its result goes to this listener only.
        ThreadPools.singleExecutor3.execute(new DeleteBackupTask(new DeleteSyncListener(progressDialog)));
      }
    }

    /**
     * Runs off the UI thread and reports exactly one result to its listener, whether the deletes
     * succeed or throw.
     */
    class DeleteBackupTask implements Runnable {
      private final SyncResultCallback listener;

      DeleteBackupTask(SyncResultCallback listener) {
        this.listener = listener;
      }

      @Override
      public void run() {
        BackupResponse response;
        try {
          // The config goes first, so a failure part way never leaves a config naming deleted zips.
          GoogleSignOutHelper drive = GoogleSignOutHelper.getInstance();
          // Each named file is looked up first and deleted only when found, so an absent file does
          // not count as a failure.
          for (String name : new String[]{SyncMDHelper.CONFIG_FILE_NAME, SyncMDHelper.ACHIEVE_FILE_NAME}) {
            com.google.api.services.drive.model.File file = GoogleSignOutHelper.findFile(name);
            if (file != null) drive.deleteFile(file.getId());
          }
          // Deletes every file that listBackupFiles returns, one id at a time.
          for (com.google.api.services.drive.model.File zip : drive.listBackupFiles()) {
            drive.deleteFile(zip.getId());
          }
          response = new BackupResponse(true, "");
        } catch (Exception e) {
          response = new BackupResponse(false, e.getMessage());
        }
        // Called on the executor thread, which is why the listener posts to the UI thread.
        listener.onBackupResult(response, 0);
      }
    }

    /**
     * Only onBackupResult does work. The progress and restore callbacks stay empty because
     * DeleteBackupTask never calls them.
     */
    class DeleteSyncListener implements SyncResultCallback {
      private final AlertDialog progressDialog;

      DeleteSyncListener(AlertDialog dialog) {
        this.progressDialog = dialog;
      }

      @Override
      public void onBackupProgress(int progress) {}

      @Override
      public void onRestoreProgress(int progress) {}

      @Override
      public void onRestoreResult(RestoreResponse result) {}

      @Override
      public boolean isAttached() {
        // Not read: DeleteBackupTask hands its result to this listener directly.
        return true;
      }

      @Override
      public void onBackupResult(BackupResponse res, int status) {
        // Moves the result onto the UI thread, since it arrives on the executor thread and dialogs
        // and toasts must be handled on the main thread.
        mainActivity.runOnUiThread(new DeleteResultRunnable(res));
      }

      class DeleteResultRunnable implements Runnable {
        private final BackupResponse result;

        DeleteResultRunnable(BackupResponse result) {
          this.result = result;
        }

        @Override
        public void run() {
          // The progress dialog closes first, on either outcome.
          DialogUtils.dismissSafely(mainActivity, progressDialog);
          if (!result.success) {
            // The failure dialog is skipped when the activity is finishing or destroyed, since a
            // dialog is not shown on it then. Success goes through showToastSafe instead.
            if (!(mainActivity.isFinishing() || mainActivity.isDestroyed())) {
              DialogUtils.showTitleMessageDialog(
                mainActivity, R.string.delete_fail,
                0,
                R.string.ig,
                new RetryCloseCallback()
              );
            }
          } else {
            ViewUtils.showToastSafe(mainActivity, R.string.delete_success);
          }
        }

        /**
         * Its only action is to close the failure dialog; no retry is started from it.
         */
        class RetryCloseCallback extends DialogUtils.DialogCallback {
          @Override
          public void onDialogButtonClick(AlertDialog dialog, int which) {
            DialogUtils.dismissSafely(mainActivity, dialog);
          }
        }
      }
    }
  }

  /**
   * Commits or discards the week-start choice when a dialog button is pressed.
   */
  public class FirstDayDialogCallback extends DialogUtils.DialogCallback {
    @Override
    public void onDialogButtonClick(AlertDialog dialog, int which) {
      // No -1 check here because -1 is a valid week-start choice, and showFirstDayDialog seeds
      // pendingFirstDay before the listener is attached.
      if (which == 0) {
        firstDayOfWeek = pendingFirstDay;
        AppPrefs.setWeekStart(firstDayOfWeek);
        updateFirstDaySummary();
      }
      // The dialog closes on any button, but only while the host activity is alive and the dialog
      // is still showing.
      Activity activity = getActivity();
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      }
    }
  }

  /**
   * Persists the switch value itself and returns true so the preference accepts the change.
   */
  public class MoodSkipListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      // Rejecting a non-Boolean value keeps the switch in its current state.
      if (!(newValue instanceof Boolean)) {
        return false;
      }
      Boolean isEnabled = (Boolean) newValue;
      AppPrefs.setMoodSkip(isEnabled);
      return true;
    }
  }

  /**
   * Maps the checked radio id to a pending week-start value; it saves nothing.
   */
  public class FirstDayCheckListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      if (checkedId == R.id.a9v) {
        pendingFirstDay = -1;
      } else if (checkedId == R.id.a9x) {
        // Calendar.MONDAY is 2, SUNDAY is 1 and SATURDAY is 7, the same values showFirstDayDialog
        // and updateFirstDaySummary check.
        pendingFirstDay = Calendar.MONDAY;
      } else if (checkedId == R.id.a9z) {
        pendingFirstDay = Calendar.SUNDAY;
      } else if (checkedId == R.id.a9y) {
        pendingFirstDay = Calendar.SATURDAY;
      }
    }
  }

  public class TimeFormatDialogCallback extends DialogUtils.DialogCallback {
    @Override
    public void onDialogButtonClick(AlertDialog dialog, int which) {
      // The -1 check skips the save if the dialog was confirmed before pendingTimeFormat was ever
      // seeded.
      if (which == 0 && pendingTimeFormat != -1) {
        timeFormat = pendingTimeFormat;
        AppPrefs.setDiaryTimeFormat(timeFormat);
        updateTimeFormatSummary();
      }
      Activity activity = getActivity();
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
        if (dialog.isShowing()) dialog.dismiss();
      }
    }
  }

  public class MoodStyleDialogCallback extends DialogUtils.DialogCallback {
    @Override
    public void onDialogButtonClick(AlertDialog dialog, int which) {
      // Only button 0 commits, and only when a pending value exists; other buttons just close the
      // dialog.
      if (which == 0) {
        if (pendingMoodStyle != -1) {
          moodStyle = pendingMoodStyle;
          AppPrefs.setDiaryDateFormat(moodStyle);
          updateMoodStyleSummary();
        }
      }
      Activity activity = getActivity();
      if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
        if (dialog.isShowing()) dialog.dismiss();
      }
    }
  }

  /**
   * Maps a9-style ids for this dialog: gx to 0 and gy to 1. Other ids leave the pending value
   * unchanged.
   */
  public class MoodStyleCheckListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      if (checkedId == R.id.gx) {
        pendingMoodStyle = 0;
      } else if (checkedId == R.id.gy) {
        pendingMoodStyle = 1;
      }
    }
  }

  /**
   * Maps a4v to 0, a4u to 1 and a4t to 2, mirroring the mapping that showTimeFormatDialog uses to
   * pre-check a button.
   */
  public class TimeFormatCheckListener implements RadioGroup.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      if (checkedId == R.id.a4v) {
        pendingTimeFormat = 0;
      } else if (checkedId == R.id.a4u) {
        pendingTimeFormat = 1;
      } else if (checkedId == R.id.a4t) {
        pendingTimeFormat = 2;
      }
    }
  }
}
