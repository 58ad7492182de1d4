package com.brimelin.holotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void opensWithTabsEmptyListMenuAndCopiedRingtones() throws Exception {
        Hosts.service();
        final TimerHomeActivity activity = Robolectric.buildActivity(TimerHomeActivity.class).setup().get();
        Hosts.await(() -> PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("com.brimelin.holotimer.pref.COPIED_RINGTONES", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("com.brimelin.holotimer.pref.COPIED_RINGTONES", false));

        android.view.ViewGroup track = (android.view.ViewGroup) activity.findViewById(R.id.track);
        assertEquals(2, track.getChildCount());
        assertEquals("Saved", ((TextView) track.getChildAt(0).findViewById(R.id.track_button_text_view)).getText().toString());
        assertEquals("Running", ((TextView) track.getChildAt(1).findViewById(R.id.track_button_text_view)).getText().toString());

        View savedPage = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.timer_list_pager + ":0").getView();
        ListView list = (ListView) savedPage.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_new));
        assertNotNull(menu.findItem(R.id.menu_settings));
    }
}
