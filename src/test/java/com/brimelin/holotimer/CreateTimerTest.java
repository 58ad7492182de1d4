/*
 * Drives timer creation end to end under Robolectric. Each test opens the create screen from the
 * home menu, sets a duration with arrows, field taps and dial touches, then saves or starts.
 * Hosts.service binds the real TimerService before the screens are built, so the started
 * TimerActivity can hand the timer to it and the tests can count running timers. Saving is checked
 * through the progress dialog, the row count behind the timers URI and the saved list on a new
 * home screen. Starting is checked to store nothing.
 */
package com.brimelin.holotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelin.holotimer.activity.CreateTimerActivity;
import com.brimelin.holotimer.activity.TimerActivity;
import com.brimelin.holotimer.activity.TimerHomeActivity;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.provider.HoloTimerContract;
import com.brimelin.holotimer.service.TimerService;
import com.brimelin.holotimer.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateTimerTest {

    /**
     * Builds the create screen from the exact intent that the home menu started, so any extras the
     * home screen adds reach it; the class-name check fails early if the menu opens some other
     * screen.
     */
    private CreateTimerActivity openCreate() {
        TimerHomeActivity home = Robolectric.buildActivity(TimerHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_new);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateTimerActivity.class.getName(), intent.getComponent().getClassName());
        CreateTimerActivity create = Robolectric.buildActivity(CreateTimerActivity.class, intent).setup().get();
        // Runs any work the screen posted during setup before the test reads its views.
        Hosts.idle();
        return create;
    }

    private static String text(CreateTimerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts every row behind the timers content URI, with no selection.
     */
    static int storedTimers() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(HoloTimerContract.Timers.CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void arrowsFieldsAndDialSetTheTimeAndZeroKeepsSaveAndStartOff() {
        Hosts.service();
        CreateTimerActivity create = openCreate();
        View save = create.findViewById(R.id.create_btn_save);
        View start = create.findViewById(R.id.create_btn_start);
        // A new timer starts at zero, so both buttons begin disabled.
        assertFalse(save.isEnabled());
        assertFalse(start.isEnabled());

        create.findViewById(R.id.timer_second_arrow_up).performClick();
        assertEquals("01", text(create, R.id.timer_text_second));
        // The arrows leave the buttons to the dial's next report, which comes with the next draw.
        View dial = create.findViewById(R.id.timer_view);
        Hosts.draw(dial);
        assertTrue(save.isEnabled());
        assertTrue(start.isEnabled());

        // Tapping a field chooses which unit the arrows change, and only that unit's arrows are
        // shown.
        create.findViewById(R.id.timer_text_minute).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.timer_minute_arrow_up).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.timer_second_arrow_up).getVisibility());
        create.findViewById(R.id.timer_minute_arrow_up).performClick();
        create.findViewById(R.id.timer_minute_arrow_up).performClick();
        assertEquals("02", text(create, R.id.timer_text_minute));

        // A touch at three o'clock sets a quarter turn: 14 of the dial's 60 minutes.
        Hosts.draw(dial);
        dial.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dial.getWidth() - 1, dial.getHeight() / 2, 0));
        Hosts.draw(dial);
        // The minute field, the dial's centre text and its unit label all follow the touch, which
        // replaces the 02 set by the arrows.
        assertEquals("14", text(create, R.id.timer_text_minute));
        assertEquals("14", text(create, R.id.timer_text_view));
        assertEquals("M", text(create, R.id.timer_text_label));
        // A touch on the centre names no direction and leaves the dial as it is.
        dial.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dial.getWidth() / 2, dial.getHeight() / 2, 0));
        Hosts.draw(dial);
        assertEquals("14", text(create, R.id.timer_text_minute));

        // Takes back the one second and the fourteen minutes so every field is zero again; the
        // next draw reports zero and turns both buttons off.
        create.findViewById(R.id.timer_text_second).performClick();
        create.findViewById(R.id.timer_second_arrow_down).performClick();
        create.findViewById(R.id.timer_text_minute).performClick();
        for (int i = 0; i < 14; i++) {
            create.findViewById(R.id.timer_minute_arrow_down).performClick();
        }
        Hosts.draw(dial);
        assertEquals("00", text(create, R.id.timer_text_minute));
        assertFalse(save.isEnabled());
        assertFalse(start.isEnabled());
    }

    @Test
    public void saveStoresTheTimerThenOpensAndStartsIt() throws Exception {
        TimerService service = Hosts.service();
        final CreateTimerActivity create = openCreate();
        // Five clicks on the seconds arrow give 5000 ms, the duration checked later on the started
        // timer.
        for (int i = 0; i < 5; i++) {
            create.findViewById(R.id.timer_second_arrow_up).performClick();
        }
        create.findViewById(R.id.create_btn_save).performClick();
        // Runs the pending show transaction so that the progress fragment can be found by its tag.
        create.getSupportFragmentManager().executePendingTransactions();
        DialogFragment progress = (DialogFragment) create.getSupportFragmentManager().findFragmentByTag("progress_fragment");
        assertTrue(progress.getDialog().isShowing());
        // await polls, idling the main looper between tries, until the save has finished the
        // activity.
        Hosts.await(() -> create.isFinishing());
        assertTrue(create.isFinishing());
        // The progress dialog is gone by the time the activity finishes, and exactly one row has
        // been stored.
        assertNull(create.getSupportFragmentManager().findFragmentByTag("progress_fragment"));
        assertEquals(1, storedTimers());

        Intent intent = shadowOf(create).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), intent.getComponent().getClassName());
        Timer timer = intent.getParcelableExtra("timer");
        // With no label typed, the stored timer carries the label Timer.
        assertEquals("Timer", timer.getLabel());
        assertEquals(5000, timer.getDuration());
        // Building TimerActivity from the started intent is what hands the timer to the bound
        // service.
        Robolectric.buildActivity(TimerActivity.class, intent).setup();
        Hosts.idle();
        assertEquals(1, service.getRunningTimers().size());
        assertEquals(timer.getGuid(), service.getRunningTimers().get(0).getBackedTimer().getGuid());

        // A new home screen reads the stored row; page 0 of the pager is the saved list, found by
        // the tag that FragmentPagerAdapter gives its pages.
        final TimerHomeActivity home = Robolectric.buildActivity(TimerHomeActivity.class).setup().get();
        final ListView saved = (ListView) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.timer_list_pager + ":0").getView()
                .findViewById(android.R.id.list);
        // The list may fill after setup returns, so the test waits for its single row before
        // building the row view.
        Hosts.await(() -> saved.getAdapter().getCount() == 1);
        View row = saved.getAdapter().getView(0, null, saved);
        assertEquals("Timer", ((TextView) row.findViewById(R.id.timer_label_view)).getText().toString());
        assertEquals("00:00:05", ((TextView) row.findViewById(R.id.timer_active_view)).getText().toString());
    }

    @Test
    public void startOpensAndStartsTheTimerWithoutStoringIt() {
        TimerService service = Hosts.service();
        CreateTimerActivity create = openCreate();
        // Selecting the hour field and clicking its up arrow once gives one hour, 3600000 ms.
        create.findViewById(R.id.timer_text_hour).performClick();
        create.findViewById(R.id.timer_hour_arrow_up).performClick();
        create.findViewById(R.id.create_btn_start).performClick();
        Hosts.idle();

        Intent intent = shadowOf(create).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3600000, ((Timer) intent.getParcelableExtra("timer")).getDuration());
        Robolectric.buildActivity(TimerActivity.class, intent).setup();
        Hosts.idle();
        assertEquals(1, service.getRunningTimers().size());
        // Start hands the timer straight to TimerActivity and leaves the provider empty.
        assertEquals(0, storedTimers());
    }

    @Test
    public void durationsShowAsHoursMinutesSeconds() {
        Timer timer = new Timer();
        // 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s.
        timer.setDuration(3725000);
        assertEquals("01:02:05", timer.getFormattedDuration());
        // Hours are not capped at two digits, and the extra 999 ms is dropped rather than rounded
        // up.
        timer.setDuration(100 * 3600000L + 999);
        assertEquals("100:00:00", timer.getFormattedDuration());
        // 59999 ms shows as 59 seconds, so the formatting truncates.
        assertEquals("00:00:59", AppUtils.getFormattedTime(59999));
    }
}
