/*
 * Header-based settings screen. It sets the action bar title, paints the header list with the
 * content background color, and builds its headers from an XML resource.
 */
package com.brimelin.holotimer.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.brimelin.holotimer.R;

import java.util.List;

public class SettingsHoloActivity extends BasePreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivityHelper().setupActionBar(getString(R.string.menu_label_settings), false);

        // The header list already exists here because super.onCreate has set it up.
        ListView lv = getListView();
        lv.setBackgroundColor(getResources().getColor(R.color.bg_content));
    }
		   
	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
	        loadHeadersFromResource(R.xml.preference_headers, target);
	 }
}
