/*
 * Checks a first launch of the home screen with the service bound through Hosts. It expects the
 * ringtone-copy flag set in the default preferences, two tab buttons named Saved and Running, an
 * empty saved list showing its empty view, the new and settings menu items, and unbinding once the
 * activity stops.
 */
package com.brimelin.holotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelin.holotimer.activity.TimerHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void opensWithTabsEmptyListMenuAndCopiedRingtones() throws Exception {
        Hosts.service();
        ActivityController<TimerHomeActivity> controller = Robolectric.buildActivity(TimerHomeActivity.class).setup();
        final TimerHomeActivity activity = controller.get();
        // The flag may be set after setup returns, so the test polls for it before asserting.
        Hosts.await(() -> PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("com.brimelin.holotimer.pref.COPIED_RINGTONES", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("com.brimelin.holotimer.pref.COPIED_RINGTONES", false));

        android.view.ViewGroup track = (android.view.ViewGroup) activity.findViewById(R.id.track);
        assertEquals(2, track.getChildCount());
        assertEquals("Saved", ((TextView) track.getChildAt(0).findViewById(R.id.track_button_text_view)).getText().toString());
        assertEquals("Running", ((TextView) track.getChildAt(1).findViewById(R.id.track_button_text_view)).getText().toString());

        // Page 0 of the pager, found by the FragmentPagerAdapter tag, is the saved timers list.
        View savedPage = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.timer_list_pager + ":0").getView();
        ListView list = (ListView) savedPage.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

        // A RoboMenu lets the test call the activity's onCreateOptionsMenu directly and look the
        // items up by id.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_new));
        assertNotNull(menu.findItem(R.id.menu_settings));

        // Once stopped it is unbound, and asks the service nothing until it binds again.
        assertTrue(activity.isServiceConnected());
        // Pause comes before stop, the same order the lifecycle follows when the screen is left.
        controller.pause().stop();
        assertFalse(activity.isServiceConnected());
        assertNull(activity.getRunningTimers());
    }
}
