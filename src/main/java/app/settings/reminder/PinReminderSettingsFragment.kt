/*
 * Shows a single pin reminder switch whose state mirrors AppPrefs.isResidentBarEnabled.
 * onCreatePreferences inflates the XML and binds the switch only when an activity is attached.
 * PinSwitchListener then stores each toggle and calls PinReminderNotifier.showPinReminder with the
 * host activity. The fragment listens to SharedPreferences from onResume and unregisters in
 * onDestroy.
 */
package app.settings.reminder

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import diary.journal.daily.mood.diarywithlock.R
import diary.journal.daily.mood.diarywithlock.module.setting.notice.SettingPinReminderMDActivity
import java.util.HashMap
import app.export.PinReminderNotifier
import app.util.AppPrefs

class PinReminderSettingsFragment: PreferenceFragmentCompat(),
        SharedPreferences.OnSharedPreferenceChangeListener {

    /** Cache of looked-up views, cleared when the view is destroyed. */
    var viewCache: HashMap<Int, Any>? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.i)
        val currentActivity = activity
        if (currentActivity != null) {
            // The host is expected to be the pin reminder settings screen.
            currentActivity as SettingPinReminderMDActivity
            bindPreferences()
        }
    }

    fun clearViewCache(){
        viewCache?.clear()
    }

    fun bindPreferences() {
        // The "pinreminder" row must exist and be a SwitchPreference; otherwise the cast throws.
        val preference = findPreference<Preference>("pinreminder") as SwitchPreference
        preference.isChecked = AppPrefs.isResidentBarEnabled()
        preference.onPreferenceChangeListener = PinSwitchListener(this, preference)
    }

    class PinSwitchListener constructor(private val fragment: PinReminderSettingsFragment,
                                        private val preference: SwitchPreference) : Preference.OnPreferenceChangeListener {

        /**
         * A null value rejects the change. Otherwise the switch and the stored flag take the new
         * value before the notifier runs, and returning true accepts it.
         */
        override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
            if (newValue == null)
                return false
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
     * Only "theme" is matched, and its branch is empty.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "theme" -> {
            }
        }
    }

    companion object{}
}
