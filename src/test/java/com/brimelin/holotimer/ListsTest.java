/*
 * Drives the home screen's two paged lists through Robolectric: page 0 shows the saved timers from
 * the content provider and page 1 shows the timers the service is running. The static helpers seed
 * rows through the content resolver, find a page's list by the tag the pager gives its fragment,
 * lay rows out so they can be tapped, and pick an entry from whichever context menu dialog opened
 * last. Every test gets the service from Hosts before it builds an activity, then uses
 * Hosts.await, Hosts.idle and Hosts.tick so loads and the countdown move on before any text is
 * read. The third test checks where Up leads from each screen.
 */
package com.brimelin.holotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelin.holotimer.activity.CreateTimerActivity;
import com.brimelin.holotimer.activity.TimerActivity;
import com.brimelin.holotimer.activity.TimerHomeActivity;
import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.provider.HoloTimerContract;
import com.brimelin.holotimer.service.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Writes one timer row straight into the provider, with the columns the saved list reads.
     * TabletTest reuses it. A duration of 420000 ms later shows as 00:07:00.
     */
    static void store(String guid, String label, long millis) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("label", label);
        values.put("duration_millis", millis);
        RuntimeEnvironment.getApplication().getContentResolver().insert(HoloTimerContract.Timers.CONTENT_URI, values);
    }

    /**
     * The pager tags each page's fragment as "android:switcher:" plus the pager id plus ":" plus
     * the page index. A page whose fragment is not attached gives null here, and the getView call
     * then throws a NullPointerException.
     */
    static ListView list(TimerHomeActivity home, int page) {
        return (ListView) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.timer_list_pager + ":" + page).getView()
                .findViewById(android.R.id.list);
    }

    /**
     * Asks the adapter for a fresh row with no recycled view. The text therefore follows the
     * adapter's current data even when the list has never been laid out.
     */
    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lays the list out so that its rows exist as views, then returns the row at the position. */
    static View row(ListView list, int position) {
        // Rows only become child views after a measure and layout pass, so the list is given an
        // exact 480 by 800 size first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Child indexes count from the first visible row, not from the adapter. With the first
        // visible position at 0, position 1 is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Sends a down and an up event at the same time and at height 10, which the view takes as a
     * click at x. In a 480-wide row, x = 1 hits the left region and x = 479 hits the right region.
     */
    static void tap(View view, int x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Picks the item with the title from the context menu that is showing. */
    static void choose(String title) {
        // The cast fails if the newest dialog is not an AlertDialog, so a context menu must be
        // showing when this is called.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles must match exactly, for example "Start" or "Rename".
            if (((MenuItem) adapter.getItem(i)).getTitle().toString().equals(title)) {
                items.performItemClick(null, i, i);
                // Runs the work the chosen action queued, so the caller sees its effect.
                Hosts.idle();
                return;
            }
        }
        // A title that is missing fails the test instead of silently doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Reads the label from the provider rather than from the list, so it shows what was stored. It
     * gives null when no row has that guid.
     */
    static String label(String guid) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(HoloTimerContract.Timers.CONTENT_URI,
                new String[] { "label" }, "guid = ?", new String[] { guid }, null);
        String label = c.moveToNext() ? c.getString(0) : null;
        c.close();
        return label;
    }

    /**
     * Tea lasts 180000 ms and so shows as 00:03:00. Rows keep the order in which they were stored.
     */
    @Test
    public void savedListOpensStartsRenamesAndDeletesTimers() throws Exception {
        TimerService service = Hosts.service();
        store("g-eggs", "Eggs", 420000);
        store("g-tea", "Tea", 180000);
        final TimerHomeActivity home = Robolectric.buildActivity(TimerHomeActivity.class).setup().get();
        final ListView saved = list(home, 0);
        // The saved list fills in asynchronously, so the test waits until both stored rows are
        // there.
        Hosts.await(() -> saved.getAdapter().getCount() == 2);
        assertEquals("Eggs", rowText(saved, 0, R.id.timer_label_view));
        assertEquals("00:07:00", rowText(saved, 0, R.id.timer_active_view));
        assertEquals("00:03:00", rowText(saved, 1, R.id.timer_active_view));

        // A plain click on a saved row starts TimerActivity, with the chosen Timer parcelled under
        // the "timer" extra.
        saved.performItemClick(row(saved, 1), 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("g-tea", ((Timer) open.getParcelableExtra("timer")).getGuid());

        // The row's right region opens the same menu as a long press.
        tap(row(saved, 1), 479);
        choose("Start");
        assertEquals(1, service.getRunningTimers().size());
        assertEquals("Tea", service.getRunningTimers().get(0).getBackedTimer().getLabel());
        // One tick lets the running page pick up the timer that was just started.
        Hosts.tick(1);
        assertEquals(1, list(home, 1).getAdapter().getCount());

        row(saved, 0).performLongClick();
        choose("Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit_field)).setText("Boiled eggs");
        // The rename is stored even when its work starts after the dialog has gone.
        List<Runnable> held = new ArrayList<Runnable>();
        // From here on, AsyncTask work is collected in held instead of being run. The dialog can
        // then be dismissed before the rename's work happens.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        rename.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Hosts.idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("rename_fragment"));
        // Only now does the held rename work run, after the rename fragment is gone.
        held.forEach(Runnable::run);
        Hosts.await(() -> "Boiled eggs".equals(rowText(saved, 0, R.id.timer_label_view)));
        assertEquals("Boiled eggs", label("g-eggs"));

        row(saved, 0).performLongClick();
        choose("Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Boiled eggs", shadowOf(confirm).getTitle().toString());
        // Cancelling the delete confirmation must leave the stored row untouched.
        confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Hosts.idle();
        assertEquals("Boiled eggs", label("g-eggs"));

        row(saved, 0).performLongClick();
        choose("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After a confirmed delete, the list shrinks to Tea alone and the provider no longer has
        // g-eggs.
        Hosts.await(() -> saved.getAdapter().getCount() == 1);
        assertNull(label("g-eggs"));
        assertEquals("Tea", rowText(saved, 0, R.id.timer_label_view));
    }

    /**
     * Gives the resource id that the left-region drawable was built from, which tells the pause
     * icon from the play icon.
     */
    static int icon(ListView list, int position) {
        ImageView view = (ImageView) row(list, position).findViewById(R.id.list_item_left_region);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void runningListTicksPausesResumesOpensTerminatesAndRenames() {
        TimerService service = Hosts.service();
        // Starts two runs, Eggs and then Tea, through another test's helper.
        TimerRunTest.start(service, "Eggs", 420000);
        TimerRunTest.start(service, "Tea", 180000);
        TimerHomeActivity home = Robolectric.buildActivity(TimerHomeActivity.class).setup().get();
        ListView running = list(home, 1);
        // The Tea row's remaining time is read after each tick and drops by one second between
        // reads.
        Hosts.tick(1);
        assertEquals(2, running.getAdapter().getCount());
        assertEquals("Tea", rowText(running, 1, R.id.timer_label_view));
        assertEquals("00:02:58", rowText(running, 1, R.id.timer_active_view));
        Hosts.tick(1);
        assertEquals("00:02:57", rowText(running, 1, R.id.timer_active_view));
        assertEquals(R.drawable.ic_action_pause, icon(running, 0));

        // A tap at x = 1 lands on the row's left region and toggles the pause of that row's timer.
        // A second tap resumes it.
        tap(row(running, 0), 1);
        assertTrue(service.getRunningTimers().get(0).getBackedTimer().isPaused());
        assertEquals(R.drawable.ic_action_play, icon(running, 0));
        tap(row(running, 0), 1);
        assertEquals(R.drawable.ic_action_pause, icon(running, 0));
        // Only the tapped row's timer changes, so the Eggs run at position 1 must still be running
        // and not paused.
        RunningTimer eggs = (RunningTimer) running.getAdapter().getItem(1);
        assertEquals("Eggs", eggs.getBackedTimer().getLabel());
        assertTrue(eggs.getBackedTimer().isRunning() && !eggs.getBackedTimer().isPaused());

        running.performItemClick(row(running, 0), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), open.getComponent().getClassName());
        // Opening the screen from the running list must not start a second run, so the service
        // still holds two runs after a tick.
        TimerActivity timerScreen = Robolectric.buildActivity(TimerActivity.class, open).setup().get();
        Hosts.idle();
        Hosts.tick(1);
        assertEquals(2, service.getRunningTimers().size());
        assertEquals("Pause", ((TextView) timerScreen.findViewById(R.id.btn_left)).getText().toString());
        // It goes on from where the list shows it, not from its full three minutes.
        String left = rowText(running, 0, R.id.timer_active_view);
        assertTrue(left, left.startsWith("00:02:"));
        // Characters from index 6 of "00:02:SS" are the seconds, which must match the screen's
        // seconds field.
        assertEquals(left.substring(6), ((TextView) timerScreen.findViewById(R.id.timer_text_second)).getText().toString());

        // The long-press menu offers Pause for a running timer and Resume for a paused one.
        row(running, 0).performLongClick();
        choose("Pause");
        assertTrue(((RunningTimer) running.getAdapter().getItem(0)).getBackedTimer().isPaused());
        row(running, 0).performLongClick();
        choose("Resume");
        assertTrue(!((RunningTimer) running.getAdapter().getItem(0)).getBackedTimer().isPaused());

        row(running, 1).performLongClick();
        choose("Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit_field)).setText("Soft eggs");
        rename.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idle and then a tick let the new label reach the running row.
        Hosts.idle();
        Hosts.tick(1);
        assertEquals("Soft eggs", rowText(running, 1, R.id.timer_label_view));

        // The right region opens the same menu, and Terminate removes that run, leaving only the
        // renamed Eggs.
        tap(row(running, 0), 479);
        choose("Terminate");
        assertEquals(1, running.getAdapter().getCount());
        assertEquals("Soft eggs", rowText(running, 0, R.id.timer_label_view));
    }

    /**
     * Up on the timer screen starts the home screen with CLEAR_TOP. On the create screen it only
     * finishes. On the home screen itself it does nothing.
     */
    @Test
    public void upGoesHomeFromTheTimerScreenAndBackElsewhere() {
        Hosts.service();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class)
                .putExtra("timer", TimerRunTest.timer("Tea", 60000));
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
        shadowOf(timer).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(timer).getNextStartedActivity();
        assertEquals(TimerHomeActivity.class.getName(), home.getComponent().getClassName());
        // The mask checks just the CLEAR_TOP bit, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        CreateTimerActivity create = Robolectric.buildActivity(CreateTimerActivity.class).setup().get();
        shadowOf(create).clickMenuItem(android.R.id.home);
        assertTrue(create.isFinishing());
        assertNull(shadowOf(create).getNextStartedActivity());

        TimerHomeActivity start = Robolectric.buildActivity(TimerHomeActivity.class).setup().get();
        shadowOf(start).clickMenuItem(android.R.id.home);
        assertTrue(!start.isFinishing());
    }

}
