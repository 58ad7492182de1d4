/*
 * Base for the settings screens. It gives each preference activity an ActivityHelper and lets the
 * helper finish setup in onPostCreate. It hides the standard options menu and routes action bar
 * items: Home goes through the helper, and the settings item opens SettingsHoloActivity when
 * AppUtils.isHoneycomb() is true or SettingsActivity otherwise. Every other item falls through to
 * PreferenceActivity.
 */
package com.brimelin.holotimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.util.ActivityHelper;
import com.brimelin.holotimer.util.AppUtils;

public class BasePreferenceActivity extends PreferenceActivity {

	/**
	 * Created during field initialization with this activity, so it exists before onCreate runs;
	 * subclasses reach it through getActivityHelper().
	 */
	final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, so any content view and action bar setup done by a
        // subclass is already in place when the helper runs.
        mActivityHelper.onPostCreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no standard options menu is shown for these screens.
        return false;
    }

	public boolean onCreateActionBarMenu(Menu menu) {
		return false;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so both handled cases report the item as consumed; only the default
        // branch takes the superclass's answer.
        boolean retValue = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
            	mActivityHelper.goHome();
                break;
                
            case R.id.menu_settings:
            	if(AppUtils.isHoneycomb()) {
            		Intent settings = new Intent(this, SettingsHoloActivity.class);
            		startActivity(settings);
            	}
            	else {
            		Intent settings = new Intent(this, SettingsActivity.class);
            		startActivity(settings);
            	}
            	break;
         
            default:
            	retValue = super.onOptionsItemSelected(item);
            	break;
        }
        return retValue;
    }
    
    /**
     * Returns the {@link ActivityHelper} object associated with this activity.
     */
    protected ActivityHelper getActivityHelper() {
        return mActivityHelper;
    }
}
