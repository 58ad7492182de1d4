/*
 * Shows the general settings screen and keeps each preference's summary in step with its stored
 * value. On create it loads the preferences from XML. Then, for vibration, ringtone and
 * auto-dismiss, it attaches a change listener and writes the current value's label as the summary.
 * The two list listeners store the new value themselves and return false. The ringtone listener
 * only updates the summary and returns true, so the preference saves the choice.
 */
package com.brimelin.holotimer.activity;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.util.Log;

import com.brimelin.holotimer.R;

public class GeneralSettingsActivity extends BasePreferenceActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityHelper().setupActionBar(getString(R.string.preference_header_general), false);
		addPreferencesFromResource(R.xml.preferences_general);
		
		updateVibratePreference();
		updateRingtoneDefault();
		updateDismissDefault();
	}
	
	private void updateVibratePreference() {
		// Default of "never".
		String setting = getPreferenceManager().getSharedPreferences().getString("com.brimelin.holotimer.pref.SHOULD_VIBRATE", "never");
		
		ListPreference preference = (ListPreference)findPreference("com.brimelin.holotimer.pref.SHOULD_VIBRATE");
		preference.setOnPreferenceChangeListener(mVibrateListener);
		
		// Now set the summary to the key in the list that matches the setting
		// that we set above.
		int index = preference.findIndexOfValue(setting);
		// The stored value must be one of the list's entry values, because findIndexOfValue gives
		// -1 when nothing matches.
		preference.setSummary(preference.getEntries()[index]);

	}
	
	private void updateRingtoneDefault() {
		RingtonePreference preference = (RingtonePreference)findPreference("com.brimelin.holotimer.pref.RINGTONE");
		preference.setOnPreferenceChangeListener(mRingtoneListener);
		
		
		// Starts from any custom URI saved earlier; a device ringtone titled Sonar replaces it
		// below.
		String uri = getPreferenceManager().getSharedPreferences().getString("com.brimelin.holotimer.pref.CUSTOM_URI", "");
		
		try {
			RingtoneManager rm = new RingtoneManager(this);
			Cursor tones = rm.getCursor();
			while(tones.moveToNext()) {
				if (tones.getString(RingtoneManager.TITLE_COLUMN_INDEX).equals("Sonar")) {
					uri = tones.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + tones.getString(RingtoneManager.ID_COLUMN_INDEX);
					
					getPreferenceManager().getSharedPreferences().edit().putString("com.brimelin.holotimer.pref.CUSTOM_URI", uri).commit();
					
					break;
				}
			}
			// A stored ringtone choice wins; the Sonar or custom URI is used only when none has
			// been saved.
			String setting = getPreferenceManager().getSharedPreferences().getString("com.brimelin.holotimer.pref.RINGTONE", uri);
			if (uri != null)
				preference.setDefaultValue(uri);
			
			// If no ringtone can be resolved, getTitle throws and the catch below shows the title
			// Sonar instead.
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(setting));
			preference.setSummary(ringtone.getTitle(this));
		}
		catch(Exception ex) {
			Log.w("HoloTimer", "Warning: error getting Ringtone from Manager... " + ex.toString());
			preference.setSummary("Sonar");
		}
		
	}
	
	private void updateDismissDefault() {
		ListPreference preference = (ListPreference)findPreference("com.brimelin.holotimer.pref.AUTO_DISMISS");
		preference.setOnPreferenceChangeListener(mDismissListener);
		
		// Falls back to 30seconds when nothing is stored, and that default must also be one of the
		// list's entry values.
		String dismiss = getPreferenceManager().getSharedPreferences().getString("com.brimelin.holotimer.pref.AUTO_DISMISS", "30seconds");
		int index = preference.findIndexOfValue(dismiss);
		preference.setSummary(preference.getEntries()[index]);
	}
	
	Preference.OnPreferenceChangeListener mVibrateListener = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ListPreference pref = (ListPreference)preference;
			
			String value = newValue.toString();
			int index = pref.findIndexOfValue(value);
			pref.setSummary(pref.getEntries()[index]);
			// Returning false tells the preference not to apply the change itself, since setValue
			// has already stored it and the summary was set by hand.
			pref.setValue(value);
			return false;
		}
	};
	
	Preference.OnPreferenceChangeListener mRingtoneListener = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			RingtonePreference pref = (RingtonePreference)preference;
			
			Ringtone ringtone = RingtoneManager.getRingtone(GeneralSettingsActivity.this, Uri.parse(newValue.toString()));
			// No choice has no ringtone to show.
			if (ringtone != null)
				pref.setSummary(ringtone.getTitle(GeneralSettingsActivity.this));
			
			// TimerRingtonePreference stores the choice under the RINGTONE key, "silent" for none.
			return true;
		}
	};
	
	Preference.OnPreferenceChangeListener mDismissListener = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue){
			ListPreference pref = (ListPreference)preference;
			
			String value = newValue.toString();
			int index = pref.findIndexOfValue(value);
			pref.setSummary(pref.getEntries()[index]);
			// Works the same way as the vibrate listener: the summary and value are set here, and
			// returning false keeps the preference from applying the change again.
			pref.setValue(value);
			
			return false;
			
		}
	};
}
