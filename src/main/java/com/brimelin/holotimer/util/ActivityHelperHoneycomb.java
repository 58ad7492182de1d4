/*
 * Uses the platform ActionBar on API 11 and later, where ActivityHelper.createInstance returns
 * this class. The view-built bar of the base class is not used here: setup only chooses display
 * options, and the title is read from and written to the platform bar.
 */
package com.brimelin.holotimer.util;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;

@TargetApi(11)
@SuppressWarnings("unused")
public class ActivityHelperHoneycomb extends ActivityHelper
{
    protected ActivityHelperHoneycomb(Activity activity)
    {
        super(activity);
    }

    @Override
    public void setupActionBar(CharSequence title, boolean isHomeActivity)
    {
        // setDisplayOptions changes only the bits named in its second argument, so the non-home
        // branch turns on the up affordance and the logo and leaves the title setting as it was.
        if (isHomeActivity)
        {
            mActivity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO,
                    ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO);
        }
        else
            mActivity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO);
    }

    @Override
    public void setActionBarTitle(CharSequence title)
    {
        // The platform bar keeps the title, so there is no need to look up a view.
        mActivity.getActionBar().setTitle(title);
    }

    @Override
    public String getActionBarTitle()
    {
        return mActivity.getActionBar().getTitle().toString();
    }
}
