/*
 * Runs the home screen under the sw600dp qualifier, where the lists and a timer pane sit side by
 * side and New opens a dialog instead of a new activity. timerPane flushes fragment transactions
 * and finds the TimerFragment by its tag. newDialog clicks New, checks that no activity started,
 * and returns the dialog's root view. The first test moves saved and running timers into the pane
 * through start, pause, resume, stop, running to the end, and recreation. The second covers
 * closing, starting and saving from the dialog.
 */
package com.brimelin.holotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelin.holotimer.activity.TimerHomeActivity;
import com.brimelin.holotimer.fragment.TimerFragment;
import com.brimelin.holotimer.service.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class TabletTest {


    /**
     * A click replaces the pane's fragment through a transaction, so pending transactions run
     * before the lookup. The result is null while no timer is shown.
     */
    private static TimerFragment timerPane(TimerHomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return (TimerFragment) home.getSupportFragmentManager().findFragmentByTag("timer-fragment");
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Opens the New dialog and returns its view. */
    private static View newDialog(TimerHomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.menu_new);
        // On this screen size, New must not start an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("create_dialog")).getDialog();
        assertTrue(dialog.isShowing());
        View close = dialog.findViewById(R.id.dialog_close_container);
        assertEquals(View.VISIBLE, close.getVisibility());
        // The close control only shows in the dialog form. The root view holds all of the create
        // screen's controls.
        return close.getRootView();
    }

    @Test
    public void listsAndTimerSideBySideWithTheSavedTimerInTheRightPane() throws Exception {
        TimerService service = Hosts.service();
        ListsTest.store("g-tea", "Tea", 120000);
        ListsTest.store("g-eggs", "Eggs", 420000);
        ActivityController<TimerHomeActivity> controller = Robolectric.buildActivity(TimerHomeActivity.class).setup();
        final TimerHomeActivity home = controller.get();
        ViewGroup pane = (ViewGroup) home.findViewById(R.id.timer_fragment_container);
        // Before any timer is picked, the pane holds a single placeholder reading "No timers yet".
        assertEquals(1, pane.getChildCount());
        assertEquals("No timers yet", ((TextView) ((ViewGroup) pane.getChildAt(0)).getChildAt(0)).getText().toString());

        final ListView saved = ListsTest.list(home, 0);
        Hosts.await(() -> saved.getAdapter().getCount() == 2);
        // Saved row 0 is Tea, stored first with 120000 ms. Clicking it fills the pane instead of
        // starting an activity, showing minute 02.
        saved.performItemClick(ListsTest.row(saved, 0), 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        TimerFragment timer = timerPane(home);
        assertEquals(pane, timer.getView().getParent());
        assertEquals("02", text(timer, R.id.timer_text_minute));
        assertEquals("Start", text(timer, R.id.btn_left));

        timer.getView().findViewById(R.id.btn_left).performClick();
        assertEquals(1, service.getRunningTimers().size());
        // Two ticks take 2:00 down to 1:58.
        Hosts.tick(2);
        assertEquals("01", text(timer, R.id.timer_text_minute));
        assertEquals("58", text(timer, R.id.timer_text_second));
        // The left button cycles Pause, Resume and Pause. The right button stops the run, which
        // resets the left button to Start and leaves the service empty.
        timer.getView().findViewById(R.id.btn_left).performClick();
        assertEquals("Resume", text(timer, R.id.btn_left));
        timer.getView().findViewById(R.id.btn_left).performClick();
        assertEquals("Pause", text(timer, R.id.btn_left));
        timer.getView().findViewById(R.id.btn_right).performClick();
        assertEquals("Start", text(timer, R.id.btn_left));
        assertTrue(service.getRunningTimers().isEmpty());

        timer.getView().findViewById(R.id.btn_left).performClick();
        // 121 ticks run past the 120 seconds, the left button reads End, and clicking it clears
        // the run.
        Hosts.tick(121);
        assertEquals("End", text(timer, R.id.btn_left));
        timer.getView().findViewById(R.id.btn_left).performClick();
        assertTrue(service.getRunningTimers().isEmpty());

        // A running timer opens in the pane too, going on where it is.
        saved.performItemClick(ListsTest.row(saved, 1), 1, 1);
        timerPane(home).getView().findViewById(R.id.btn_left).performClick();
        Hosts.tick(3);
        ListView running = ListsTest.list(home, 1);
        // After 3 ticks, the 7-minute Eggs run shows minute 06 in the pane. Opening it there does
        // not start a second run.
        running.performItemClick(ListsTest.row(running, 0), 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        Hosts.tick(1);
        assertEquals(1, service.getRunningTimers().size());
        assertEquals("06", text(timerPane(home), R.id.timer_text_minute));
        assertEquals("Pause", text(timerPane(home), R.id.btn_left));

        // Started again, then turned: the pane follows the new run.
        timerPane(home).getView().findViewById(R.id.btn_right).performClick();
        timerPane(home).getView().findViewById(R.id.btn_left).performClick();
        // Recreating the activity rebuilds the pane, which follows the run started just before.
        // After 2 more ticks it still shows minute 06, and its left button pauses that run.
        TimerHomeActivity rotated = controller.recreate().get();
        Hosts.idle();
        Hosts.tick(2);
        assertEquals("06", text(timerPane(rotated), R.id.timer_text_minute));
        timerPane(rotated).getView().findViewById(R.id.btn_left).performClick();
        assertTrue(service.getRunningTimers().get(0).getBackedTimer().isPaused());
    }

    @Test
    public void newOpensADialogWhoseStartRunsTheTimerInTheRightPaneAndWhoseCloseDiscardsIt() throws Exception {
        TimerService service = Hosts.service();
        final TimerHomeActivity home = Robolectric.buildActivity(TimerHomeActivity.class).setup().get();

        // Closing the dialog discards it: no dialog fragment is left and no timer pane appears.
        newDialog(home).findViewById(R.id.dialog_close_button).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("create_dialog"));
        assertNull(timerPane(home));

        View create = newDialog(home);
        // One second up and then Start runs a timer and closes the dialog, and the pane shows the
        // run with Pause.
        create.findViewById(R.id.timer_second_arrow_up).performClick();
        create.findViewById(R.id.create_btn_start).performClick();
        Hosts.idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("create_dialog"));
        assertEquals(1, service.getRunningTimers().size());
        assertEquals("Pause", text(timerPane(home), R.id.btn_left));

        create = newDialog(home);
        // Save both stores the timer and starts it, giving two runs. Only this timer is stored,
        // since the earlier Start did not store one.
        create.findViewById(R.id.timer_text_minute).performClick();
        create.findViewById(R.id.timer_minute_arrow_up).performClick();
        create.findViewById(R.id.create_btn_save).performClick();
        Hosts.await(() -> home.getSupportFragmentManager().findFragmentByTag("create_dialog") == null);
        assertEquals(2, service.getRunningTimers().size());
        assertEquals("59", text(timerPane(home), R.id.timer_text_second));
        assertEquals(1, CreateTimerTest.storedTimers());
    }
}
