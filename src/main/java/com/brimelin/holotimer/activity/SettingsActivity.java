/*
 * Legacy settings screen. It loads a flat preference list from XML and turns two of its entries
 * into links, one opening the general settings screen and one the about screen. Each lookup is
 * null-checked, so the screen still loads when the XML lacks that key.
 */
package com.brimelin.holotimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.brimelin.holotimer.R;

public class SettingsActivity extends BasePreferenceActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		getActivityHelper().setupActionBar(getString(R.string.menu_label_settings), false);
		
		// Added after setContentView, so the inflated preferences fill the list in this layout.
		addPreferencesFromResource(R.xml.preferences_legacy);
		
		Preference preferences = findPreference("preference_general_settings");
		if (preferences != null) {
			preferences.setOnPreferenceClickListener(mPreferencesClick);
		}
		
		Preference about = findPreference("preference_about_info");
		if (about != null) {
			about.setOnPreferenceClickListener(mAboutClick);
		}
	}
	
	Preference.OnPreferenceClickListener mPreferencesClick = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent(SettingsActivity.this, GeneralSettingsActivity.class);
			startActivity(intent);
			
			// Returning true marks the click as handled; the same holds for the about link below.
			return true;
		}
	};
	
	Preference.OnPreferenceClickListener mAboutClick = new Preference.OnPreferenceClickListener() {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent about = new Intent(SettingsActivity.this, AboutActivity.class);
			startActivity(about);
			
			return true;
		}
	};
}
