package com.brimelin.holotimer.util;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.activity.BaseActivity;
import com.brimelin.holotimer.activity.TimerActivity;
import com.brimelin.holotimer.activity.TimerHomeActivity;

/**
 * Base activity helper to add compatibility ActionBar functionality to
 * pre-Honeycomb devices.
 */
@SuppressWarnings("unused")
public class ActivityHelper
{
    protected Activity mActivity;

    /**
     * Factory method for creating new ActivityHelper objects.
     * 
     * @param activity
     *            The base activity that will handle the action bar.
     * @return An appropriate ActivityHelper instance for the device's version
     *         of Android.
     */
    public static ActivityHelper createInstance(Activity activity)
    {
        // On API 11 and up the native action bar is used through the subclass; older devices get
        // the layout-based compat bar.
        return AppUtils.isHoneycomb() ? new ActivityHelperHoneycomb(activity) : new ActivityHelper(activity);
    }

    protected ActivityHelper(Activity activity)
    {
        mActivity = activity;
    }

    public void onPostCreate()
    {
        // The Honeycomb subclass does not override this, so it also runs there. Buttons are only
        // added if the layout contains the compat bar view.
        onCreateActionBarMenu();
    }

    public void onCreateActionBarMenu()
    {
        // Create the action items in a big SimpleMenu
        SimpleMenu menu = new SimpleMenu(mActivity);

        // Let the lowly Activity add its own items
        if (mActivity instanceof BaseActivity)
        {
            BaseActivity activity = (BaseActivity) mActivity;
            boolean shouldAddButtons = activity.onCreateActionBarMenu(menu);

            // If we added items, then actually add them to the action bar
            if (shouldAddButtons)
            {
                // Buttons are appended in menu order, after whatever views the bar already holds.
                for (int i = 0; i < menu.size(); i++)
                    addActionButtonCompatFromMenuItem(menu.getItem(i));
            }
        }
    }

    /**
     * Inflates the default menu items into the options menu.
     * 
     * @see Activity#onCreateOptionsMenu(Menu)
     * @see Activity#getMenuInflater()
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        mActivity.getMenuInflater().inflate(R.menu.default_menu_items, menu);

        return true;
    }

    /**
     * Sends the user back to the home activity.
     */
    public void goHome()
    {
        // The home activity does nothing. TimerActivity relaunches home. Every other screen
        // behaves like the back key.
        if (!(mActivity instanceof TimerHomeActivity))
        {
            if (!(mActivity instanceof TimerActivity))
                mActivity.onBackPressed();
            else
            {
                Intent intent = new Intent(mActivity, TimerHomeActivity.class);
                // CLEAR_TOP reuses an existing home instance and finishes the activities above it,
                // so the back stack does not grow.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * @return A LinearLayout that can serve as an action bar.
     */
    public ViewGroup getActionBarCompat()
    {
        // This is null when the current layout has no actionbar_compat view. Every caller checks
        // for that before touching the bar.
        return (ViewGroup) mActivity.findViewById(R.id.actionbar_compat);
    }

    /**
     * Simple helper method to idempotently set the text of the action bar
     * title.
     * 
     * @param title
     *            The title to apply to the action bar.
     */
    public void setActionBarTitle(CharSequence title)
    {
        ViewGroup actionBar = getActionBarCompat();
        // If the bar or its title view is missing, the call silently does nothing.
        if (actionBar != null)
        {
            TextView titleText = (TextView) actionBar.findViewById(R.id.actionbar_compat_text);
            if (titleText != null)
                titleText.setText(title);
        }
    }

    /**
     * Simple helper to get the title of the action bar.
     * 
     * @return The title of the action bar.
     */
    public String getActionBarTitle()
    {
        String title = null;
        ViewGroup actionBar = getActionBarCompat();
        if (actionBar != null)
        {
            TextView titleText = (TextView) actionBar.findViewById(R.id.actionbar_compat_text);
            if (titleText != null)
                title = titleText.getText().toString();
        }

        // This is null when there is no compat bar or title view.
        return title;
    }

    public void setupActionBar(CharSequence title, final boolean isHomeActivity)
    {
        ViewGroup actionBar = getActionBarCompat();
        // Without a compat bar in the layout, neither the home button nor the title is added.
        if (actionBar == null)
        {
            // Short circuit everything
            return;
        }

        // The title text stretches to fill the remaining space
        LinearLayout.LayoutParams springParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 lets the title take all leftover width, which pushes later buttons to the right
        // edge.
        springParams.weight = 1;

        // Add 'home' button
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                goHome();
            }
        };
        // Passing ic_launcher is what makes addActionBarCompat use the logo style and wrap_content
        // size.
        addActionBarCompat(R.drawable.ic_launcher, R.string.app_name, onClickListener);

        // Add title text
        TextView titleText = new TextView(mActivity, null, R.attr.actionbarCompatTextStyle);
        titleText.setLayoutParams(springParams);
        if (title != null)
            titleText.setText(title);
        else
            titleText.setText(R.string.app_name);
        actionBar.addView(titleText);
    }

    private void addActionButtonCompatFromMenuItem(final MenuItem item)
    {
        ViewGroup actionBar = getActionBarCompat();
        if (actionBar == null)
        {
            // Short circuit everything
            return;
        }

        // Add the button to the action bar
        ImageButton actionButton = new ImageButton(mActivity, null, R.attr.actionbarCompatButtonStyle);
        // The width comes from a dimension resource, and the height fills the bar.
        actionButton.setLayoutParams(new ViewGroup.LayoutParams((int) mActivity.getResources().getDimension(R.dimen.actionbar_compat_button_width),
                ViewGroup.LayoutParams.FILL_PARENT));
        // The view gets the menu item's id, so it can be found by that same id.
        actionButton.setId(item.getItemId());
        actionButton.setImageDrawable(item.getIcon());
        actionButton.setBackgroundResource(R.drawable.track_indicator);
        actionButton.setScaleType(ImageView.ScaleType.CENTER);
        actionButton.setContentDescription(item.getTitle());
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Routing through FEATURE_OPTIONS_PANEL makes the activity handle the tap in
                // onOptionsItemSelected, like a real menu selection.
                mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        });
        actionBar.addView(actionButton);
    }

    private void addActionBarCompat(int iconResId, int textResId, View.OnClickListener onClickListener)
    {
        ViewGroup actionBar = getActionBarCompat();
        if (actionBar == null)
        {
            // Short circuit everything
            return;
        }

        // Default parameters
        int buttonStyle = R.attr.actionbarCompatButtonStyle;
        int width = (int) mActivity.getResources().getDimension(R.dimen.actionbar_compat_button_width);
        int height = ViewGroup.LayoutParams.FILL_PARENT;

        // Set appropriate 'home' parameters
        if (iconResId == R.drawable.ic_launcher)
        {
            buttonStyle = R.attr.actionbarCompatLogoStyle;
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Add the button to the action bar
        ImageButton actionButton = new ImageButton(mActivity, null, buttonStyle);
        actionButton.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        actionButton.setImageResource(iconResId);
        actionButton.setContentDescription(mActivity.getResources().getString(textResId));
        actionButton.setOnClickListener(onClickListener);
        actionBar.addView(actionButton);
    }
}
