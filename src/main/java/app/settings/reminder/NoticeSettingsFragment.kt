/*
 * Shows the diary reminder settings screen and keeps its reminder switch, reminder time row,
 * reminder phrase row and an optional pin switch in step with AppPrefs. onCreatePreferences
 * inflates the XML and, only when an activity is attached, stores it in noticeActivity and calls
 * bindPreferences. bindPreferences makes this fragment the click listener, fills summaries and
 * switch states from AppPrefs and installs the change listeners. Clicking the time or phrase row
 * opens a time picker or a text dialog. The nested listeners write the chosen value back to
 * AppPrefs and refresh the row's summary; the reminder switch and the time picker also call
 * AlarmMDManager.restoreAlarms.
 */
package app.settings.reminder

import android.app.Activity
import android.app.TimePickerDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import diary.journal.daily.mood.diarywithlock.R
import diary.journal.daily.mood.diarywithlock.alarm.AlarmMDManager
import diary.journal.daily.mood.diarywithlock.module.setting.notice.SettingNoticeMDActivity
import java.text.DecimalFormat
import java.util.Calendar
import java.util.HashMap
import app.export.PinReminderNotifier
import app.util.AppPrefs
import app.util.DialogUtils

/**
 * The fragment handles clicks on the reminder rows itself, and it listens to SharedPreferences
 * from onResume until onDestroy.
 */
class NoticeSettingsFragment() : PreferenceFragmentCompat(),
        Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Host activity, cast in onCreatePreferences and null until then; the nested listeners pass it
     * to AlarmMDManager, DialogUtils and the dialog factory.
     */
    var noticeActivity: SettingNoticeMDActivity? = null

    /**
     * Pads hour and minute to two digits, so 9 and 5 become "09" and "05"; TimeSetListener uses it
     * too.
     */
    val timeFormat = DecimalFormat("00")

    /** Cache of looked-up views, cleared when the view is destroyed. */
    var viewCache: HashMap<Int, Any>? = null

    /**
     * If the host is not a SettingNoticeMDActivity the cast throws; with no attached activity
     * nothing is bound.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.h)
        val currentActivity = activity
        if (currentActivity != null) {
            noticeActivity = currentActivity as SettingNoticeMDActivity
            bindPreferences()
        }
    }

    fun clearViewCache(){
        viewCache?.clear()
    }


    /**
     * Each of the three rows must exist, or it returns before any summary is set; this early
     * return is what keeps the !! dereferences at the end from failing.
     */
    fun bindPreferences() {
        var preference: Preference? = findPreference("diaryreminder")
        if (preference == null){
            return
        }
        preference.onPreferenceClickListener = this
        preference = findPreference("remindertime")
        if (preference == null){
            return
        }
        preference.onPreferenceClickListener = this
        preference = findPreference("reminderphrase")
        if (preference == null) {
            return
        }
        preference.onPreferenceClickListener = this

        val timePreference: Preference? = findPreference("remindertime")
        timePreference?.let {
            if (it.context != null) {
                val hour = AppPrefs.getReminderHour()
                val minute = AppPrefs.getReminderMinute()
                // The stored hour and minute are strings, so "7" and "30" show as "07:30"; an
                // empty hour shows the fallback string instead.
                val summary = if (!TextUtils.isEmpty(hour)) {
                        timeFormat.format(hour.toInt().toLong()) + ":" + timeFormat.format(minute.toInt().toLong())
                    } else {
                        noticeActivity?.getString(R.string.i0) ?: ""
                    }
                it.setSummary(summary)
            }
        }
        val phrasePreference: Preference? = findPreference("reminderphrase")
        phrasePreference?.let {
            if (it.context != null) {
                val phrase = AppPrefs.getReminderPhrase()
                if (!TextUtils.isEmpty(phrase)) {
                    it.setSummary(phrase)
                } else {
                    it.setSummary(getString(R.string.i0))
                }
            }
        }
        val reminderPreference: Preference? = findPreference("diaryreminder")
        reminderPreference?.let {
            val checkPreference = it as SwitchPreference
            checkPreference.isChecked = AppPrefs.isReminderEnabled()
            checkPreference.onPreferenceChangeListener = DiaryReminderListener(this, checkPreference)
            // The pin switch is optional and is bound only inside the reminder switch block.
            val pinPreference: Preference? = findPreference("pinreminder")
            pinPreference?.let { pin ->
                val pinCheckPreference = pin as SwitchPreference
                pinCheckPreference.isChecked = AppPrefs.isResidentBarEnabled()
                pinCheckPreference.onPreferenceChangeListener = PinReminderListener(this, pinCheckPreference)
            }
        }
        reminderPreference!!.isIconSpaceReserved = false
        phrasePreference!!.isIconSpaceReserved = false
        timePreference!!.isIconSpaceReserved = false
    }

    class DiaryReminderListener constructor(private val fragment: NoticeSettingsFragment,
                                            private val preference: SwitchPreference) : Preference.OnPreferenceChangeListener {

        /**
         * A null value rejects the change. Otherwise the switch and the stored flag are updated
         * first, then restoreAlarms runs with the host activity.
         */
        override fun onPreferenceChange(preference: Preference?, o: Any?): Boolean {
            if (o != null) {
                val state = o as Boolean
                this.preference.isChecked = state
                AppPrefs.setReminderEnabled(state)
                AlarmMDManager.getInstance().restoreAlarms(fragment.noticeActivity)
                return true
            }
            return false
        }

    }

    class ReminderPhraseDialogListener constructor(private val fragment: NoticeSettingsFragment) : DialogUtils.DialogCallback() {

        override fun onDialogButtonClick(dialog: AlertDialog?, id: Int) {
            // Only button id 0 saves the text; any other id just dismisses. An empty phrase is
            // still stored, but it leaves the current summary as it was.
            if (dialog != null && id == 0) {
                val et = dialog.findViewById<EditText>(R.id.im)
                val reminderPhrase = et?.text.toString()
                AppPrefs.setReminderPhrase(reminderPhrase)
                val preference = fragment.findPreference<Preference>("reminderphrase")
                if (preference != null && preference.context != null) {
                    if (!TextUtils.isEmpty(reminderPhrase)) {
                        preference.setSummary(reminderPhrase)
                    }
                }
            }
            // Dismisses for every button id, whether or not the text was saved.
            DialogUtils.dismissSafely(fragment.noticeActivity, dialog)
        }

    }

    class PinReminderListener constructor(private val fragment: NoticeSettingsFragment,
                                          private val preference: SwitchPreference) : Preference.OnPreferenceChangeListener {

        /**
         * Both branches give the switch and AppPrefs the new value, and showPinReminder then runs
         * for either state.
         */
        override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
            val state = newValue as Boolean
            if (!state) {
                this.preference.isChecked = false
                AppPrefs.setResidentBarEnabled(false)
            } else {
                this.preference.isChecked = true
                AppPrefs.setResidentBarEnabled(true)
            }
            PinReminderNotifier.showPinReminder(fragment.activity)
            return true
        }

    }


    /**
     * Opens the phrase editor and prefills its EditText with the stored phrase; saving is done by
     * ReminderPhraseDialogListener.
     */
    fun showReminderPhraseDialog() {
        val dialog = DialogUtils.createDialogFromLayout(noticeActivity, R.layout.setting_notice_fragment, R.id.ik, R.id.il, ReminderPhraseDialogListener(this))
        if (dialog != null) {
            val et = dialog.findViewById<EditText>(R.id.im)
            if (et != null) {
                et.setText(AppPrefs.getReminderPhrase())
            }
        }
    }


    class TimeSetListener constructor(private val fragment: NoticeSettingsFragment) : TimePickerDialog.OnTimeSetListener {

        /**
         * Does nothing if the time row is missing or detached. Otherwise it saves the time and
         * shows, for example, hour 8 and minute 5 as "08:05".
         */
        override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
            val preference = fragment.findPreference<Preference>("remindertime")
            if (preference != null && preference.context != null) {
                AppPrefs.saveReminderTime(hour, minute)
                // Re-arms the daily reminder at the new time.
                AlarmMDManager.getInstance().restoreAlarms(fragment.noticeActivity)
                preference.summary = fragment.timeFormat.format(hour.toLong()) + ":" + fragment.timeFormat.format(minute.toLong())
            }
        }

    }

    /**
     * Starts at the stored time, with each field falling back to the current time when its stored
     * value is empty. Any exception, such as an unparsable stored value, is swallowed, and then no
     * picker appears.
     */
    fun showTimePicker() {
        try {
            if (activity != null) {
                val strHour = AppPrefs.getReminderHour()
                val strMinute = AppPrefs.getReminderMinute()
                val calendar = Calendar.getInstance()
                var hour = calendar.get(Calendar.HOUR_OF_DAY)
                var minute = calendar.get(Calendar.MINUTE)
                if (!TextUtils.isEmpty(strHour)) {
                    hour = Integer.valueOf(strHour)!!
                }
                if (!TextUtils.isEmpty(strMinute)) {
                    minute = Integer.valueOf(strMinute)!!
                }
                val pickerDialog = activity?.let { timePickerDialog(it, hour, minute, TimeSetListener(this)) }
                pickerDialog?.show()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Tries the styled constructor first and falls back to the default theme if that throws; both
     * use the 24-hour setting from AppPrefs.
     */
    fun timePickerDialog(activity: Activity, hour: Int, minute: Int, listener: TimePickerDialog.OnTimeSetListener?): TimePickerDialog {
        var timePickerDialog: TimePickerDialog?
        try {
            timePickerDialog = TimePickerDialog(activity, R.style.pv, listener, hour, minute, AppPrefs.is24HourFormat())
        } catch (ex: Exception) {
            timePickerDialog = TimePickerDialog(activity, listener, hour, minute, AppPrefs.is24HourFormat())
        }

        return timePickerDialog
    }


    /**
     * Removes the listener added in onResume; the !! throws if the screen has no
     * SharedPreferences.
     */
    override fun onDestroy() {
        val screen = preferenceScreen
        screen.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        val screen = preferenceScreen
        screen.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Only the "theme" key is matched, and its branch is empty, so no change has any effect here.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "theme" -> {
            }
        }
    }

    /**
     * A null key returns false at once. The switch row needs no click handling because its change
     * listener does the work. Returning false leaves the click unconsumed.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key ?: return false) {
            "diaryreminder" -> {
            }
            "remindertime" -> showTimePicker()
            "reminderphrase" -> showReminderPhraseDialog()
        }
        return false
    }

    companion object{}
}
