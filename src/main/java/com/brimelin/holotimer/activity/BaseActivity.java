package com.brimelin.holotimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.util.ActivityHelper;
import com.brimelin.holotimer.util.AppUtils;

/**
 * Base for the fragment screens, the counterpart of BasePreferenceActivity. Adds the default menu
 * items and routes the Home button and the settings menu item.
 */
public class BaseActivity extends FragmentActivity {

    final ActivityHelper mActivityHelper = ActivityHelper.createInstance(this);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActivityHelper.onPostCreate();
    }

    /**
     * Subclasses add the items of the compat action bar here and return true to show them.
     */
    public boolean onCreateActionBarMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mActivityHelper.onCreateOptionsMenu(menu) | super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mActivityHelper.goHome();
                return true;

            case R.id.menu_settings:
                // Honeycomb and later get the header-based settings screen.
                startActivity(new Intent(this,
                        AppUtils.isHoneycomb() ? SettingsHoloActivity.class : SettingsActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the {@link ActivityHelper} object associated with this activity.
     */
    protected ActivityHelper getActivityHelper() {
        return mActivityHelper;
    }
}
