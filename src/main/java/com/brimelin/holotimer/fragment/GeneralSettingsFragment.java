package com.brimelin.holotimer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.util.Log;

import com.brimelin.holotimer.R;

/**
 * Each list listener below saves the value itself and returns false, so the Preference does not
 * store newValue a second time. The ringtone listener leaves the saving to the preference.
 */
public class GeneralSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences_general);

        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        Preference vibratePreference;
        // Only devices with a vibrator get the listener and summary. Otherwise the option is
        // removed, and findPreference no longer returns it.
        if (vibrator.hasVibrator()) {
            updateVibratePreference();
        } else {
            // If the device doesn't have a vibrator, remove the option
            vibratePreference = findPreference("com.brimelin.holotimer.pref.SHOULD_VIBRATE");
            PreferenceCategory notificationsCategory =
                    (PreferenceCategory) findPreference("com.brimelin.holotimer.pref.category.NOTIFICATIONS");
            // The vibrate preference must be a direct child of the notifications category for this
            // removal to find it.
            notificationsCategory.removePreference(vibratePreference);
        }

        updateRingtoneDefault();
        updateDismissDefault();
    }

    Preference.OnPreferenceChangeListener mVibrateListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ListPreference list = (ListPreference) preference;
            String newVibrate = newValue.toString();
            int valueIndex = list.findIndexOfValue(newVibrate);
            // newValue must be one of the list's values; the index is used directly to pick the
            // summary entry.
            list.setSummary(list.getEntries()[valueIndex]);
            list.setValue(newVibrate);
            // Return false because we've already updated the value
            return false;
        }
    };

    Preference.OnPreferenceChangeListener mRingtoneListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            RingtonePreference ringtonePreference = (RingtonePreference) preference;
            // The picked ringtone may arrive as a Uri or as its string form, so parse the
            // string form.

            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(),
                    Uri.parse(newValue.toString()));
            // The summary shows the picked ringtone's title. No choice has no ringtone to show.
            if (ringtone != null)
                ringtonePreference.setSummary(ringtone.getTitle(getActivity()));

            // TimerRingtonePreference stores the choice under the RINGTONE key, "silent" for none.
            return true;
        };
    };

    Preference.OnPreferenceChangeListener mDismissListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            ListPreference list = (ListPreference) preference;
            String newDismiss = newValue.toString();
            int valueIndex = list.findIndexOfValue(newDismiss);
            list.setSummary(list.getEntries()[valueIndex]);
            list.setValue(newDismiss);
            // Return false because we've already updated the value
            return false;
        }
    };

    /**
     * The stored value, or "never" when unset, must be among the list's values, because the
     * summary lookup indexes the entries directly.
     */
    private void updateVibratePreference() {
        SharedPreferences sharedPrefs = getPreferenceManager().getSharedPreferences();
        String vibrateValue = sharedPrefs.getString("com.brimelin.holotimer.pref.SHOULD_VIBRATE",
                "never");
        ListPreference vibratePreference = (ListPreference) findPreference("com.brimelin.holotimer.pref.SHOULD_VIBRATE");
        vibratePreference.setOnPreferenceChangeListener(mVibrateListener);
        int valueIndex = vibratePreference.findIndexOfValue(vibrateValue);
        vibratePreference.setSummary(vibratePreference.getEntries()[valueIndex]);
    }

    private void updateRingtoneDefault() {
        RingtonePreference ringtonePreference = (RingtonePreference) findPreference("com.brimelin.holotimer.pref.RINGTONE");
        ringtonePreference.setOnPreferenceChangeListener(mRingtoneListener);

        // Start from the stored default ringtone URI; the "Sonar" ringtone replaces it if found.
        String defaultRingtone = getPreferenceManager().getSharedPreferences().getString(
                "com.brimelin.holotimer.pref.CUSTOM_URI", "");

        try {
            RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
            Cursor ringtones = ringtoneManager.getCursor();

            // The scan stops at the first ringtone whose title equals "Sonar" exactly. That match
            // becomes the default and is stored under CUSTOM_URI, so it stays stored even if a
            // later step throws.
            while (ringtones.moveToNext()) {
                String title = ringtones.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                if (title.equals("Sonar")) {
                    // The base URI and the row id, so ".../media" and 17 give ".../media/17".
                    defaultRingtone = ringtones.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
                            + ringtones.getString(RingtoneManager.ID_COLUMN_INDEX);
                    getPreferenceManager().getSharedPreferences().edit()
                            .putString("com.brimelin.holotimer.pref.CUSTOM_URI", defaultRingtone).commit();
                    break;
                }
            }

            // A ringtone the user has stored takes precedence; the default is shown only when none
            // is stored.
            String selectedRingtone = getPreferenceManager().getSharedPreferences().getString(
                    "com.brimelin.holotimer.pref.RINGTONE", defaultRingtone);
            if (defaultRingtone != null) {
                ringtonePreference.setDefaultValue(defaultRingtone);
            }

            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(selectedRingtone));
            ringtonePreference.setSummary(ringtone.getTitle(getActivity()));
        } catch (Exception e) {
            Log.w("HoloTimer", "Warning: error getting Ringtone from Manager... " + e.toString());
            // Any exception in the lookup shows the literal title "Sonar" and leaves the stored
            // prefs as they are.
            ringtonePreference.setSummary("Sonar");
        }
    }
    
    private void updateDismissDefault() {
        ListPreference dismissPreference = (ListPreference) findPreference("com.brimelin.holotimer.pref.AUTO_DISMISS");
        dismissPreference.setOnPreferenceChangeListener(mDismissListener);
        String value = getPreferenceManager().getSharedPreferences().getString(
                "com.brimelin.holotimer.pref.AUTO_DISMISS", "30seconds");
        int valueIndex = dismissPreference.findIndexOfValue(value);
        dismissPreference.setSummary(dismissPreference.getEntries()[valueIndex]);
    }
}
