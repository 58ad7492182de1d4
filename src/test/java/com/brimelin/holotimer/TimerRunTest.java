/*
 * Drives the timer screen, the ended-timer dialog and the timer service together under
 * Robolectric, checking what the user sees, which timers the service holds, which notifications
 * are posted and whether the ringtone plays. Each test gets a service from Hosts, starts timers
 * through a TimerActivity intent or the start helper, then moves time on with Hosts.tick and runs
 * pending work with Hosts.idle before asserting. Settings go into the default shared preferences,
 * so a setting call must come before the timer it should affect. Notifications are looked up by
 * the service tag and a timer's notification id, and their saved content intents are reused to
 * open the matching screens.
 */
package com.brimelin.holotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.brimelin.holotimer.activity.EndTimerActivity;
import com.brimelin.holotimer.activity.TimerActivity;
import com.brimelin.holotimer.activity.TimerHomeActivity;
import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.service.TimerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TimerRunTest {

    /**
     * Each timer gets a fresh random guid, so timers built in one test never share a guid even
     * when their labels repeat.
     */
    static Timer timer(String label, long millis) {
        Timer timer = new Timer();
        timer.setGuid(UUID.randomUUID().toString());
        timer.setLabel(label);
        timer.setDuration(millis);
        return timer;
    }

    /**
     * The active guid set here is a second random value; the ongoing notification later carries it
     * back to the timer screen as the active_guid extra. The returned RunningTimer is the handle
     * tests use to find a timer's notification id.
     */
    static RunningTimer start(TimerService service, String label, long millis) {
        Timer timer = timer(label, millis);
        timer.setActiveGuid(UUID.randomUUID().toString());
        timer.resetTimer();
        return service.startTimer(timer, null);
    }


    /**
     * Casts the found view to TextView, so the id must name a TextView in the activity's layout.
     */
    private static String text(TimerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Callers pass only the short key, such as SHOULD_VIBRATE, and the prefix is added here.
     * commit writes synchronously, so the value is stored before the next timer starts.
     */
    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.brimelin.holotimer.pref." + key, value).commit();
    }

    @Test
    public void timerScreenStartsTicksPausesResumesTerminatesAndEnds() throws Exception {
        TimerService service = Hosts.service();
        // No ringtone is chosen and none is called Sonar, so the system's default alarm plays.
        Hosts.playable(service, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class)
                .putExtra("timer", timer("Tea", 65000)).putExtra("autostart", 1);
        TimerActivity activity = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
        // Runs pending work before the title, the service list and the buttons are read.
        Hosts.idle();
        assertEquals("Tea", activity.getActionBar().getTitle().toString());
        assertEquals(1, service.getRunningTimers().size());
        assertEquals("Pause", text(activity, R.id.btn_left));
        assertEquals("Terminate", text(activity, R.id.btn_right));

        // A countdown shows whole seconds left, cut down: 1:02.9 reads 01:02.
        Hosts.tick(2);
        assertEquals("01", text(activity, R.id.timer_text_minute));
        assertEquals("02", text(activity, R.id.timer_text_second));
        assertEquals("M", text(activity, R.id.timer_text_label));

        activity.findViewById(R.id.btn_left).performClick();
        assertEquals("Resume", text(activity, R.id.btn_left));
        assertTrue(service.getRunningTimers().get(0).getBackedTimer().isPaused());
        // Three more ticks pass while paused, yet the seconds still read 02: pausing freezes the
        // remaining time.
        Hosts.tick(3);
        assertEquals("02", text(activity, R.id.timer_text_second));

        activity.findViewById(R.id.btn_left).performClick();
        assertEquals("Pause", text(activity, R.id.btn_left));
        // One tick after resuming lowers 02 to 01, so the paused time was not counted against the
        // timer.
        Hosts.tick(1);
        assertEquals("01", text(activity, R.id.timer_text_second));

        // Terminate drops the timer from the service entirely and the left button goes back to
        // Start.
        activity.findViewById(R.id.btn_right).performClick();
        assertEquals("Start", text(activity, R.id.btn_left));
        assertTrue(service.getRunningTimers().isEmpty());

        activity.findViewById(R.id.btn_left).performClick();
        assertEquals(1, service.getRunningTimers().size());
        // 66 seconds exceed the 65-second duration, so the timer ends; it stays in the service
        // list, with its notification posted and the alarm ringing, until End is pressed.
        Hosts.tick(66);
        assertEquals("End", text(activity, R.id.btn_left));
        assertEquals("00", text(activity, R.id.timer_text_view));
        int id = service.getRunningTimers().get(0).getBackedTimer().getNotificationId();
        assertNotNull(shadowOf(notifications()).getNotification(TimerService.TAG_NOTIFICATION, id));
        assertTrue(Hosts.ringtone(service).isPlaying());

        // One press of End removes the timer, cancels its notification and stops the ringtone.
        activity.findViewById(R.id.btn_left).performClick();
        assertEquals("Start", text(activity, R.id.btn_left));
        assertTrue(service.getRunningTimers().isEmpty());
        assertNull(shadowOf(notifications()).getNotification(TimerService.TAG_NOTIFICATION, id));
        assertFalse(Hosts.ringtone(service).isPlaying());

        // The ring takes the size its parent sets.
        View ring = activity.findViewById(R.id.timer_view);
        // Asking for 300 by 200 exactly gives back 300 by 200: the ring does not force itself
        // square.
        ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(300, ring.getMeasuredWidth());
        assertEquals(200, ring.getMeasuredHeight());
    }

    @Test
    public void timerScreenFollowsARestartedTimerAfterRotation() {
        TimerService service = Hosts.service();
        start(service, "Soup", 600000);
        // A copy, as the system hands it over: later notifications leave it as it was.
        Intent open = new Intent(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
        ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class, open).setup();
        Hosts.idle();
        // Terminate then Start restarts the same timer before the activity is recreated.
        controller.get().findViewById(R.id.btn_right).performClick();
        controller.get().findViewById(R.id.btn_left).performClick();

        TimerActivity rotated = controller.recreate().get();
        Hosts.idle();
        Hosts.tick(2);
        // 600000 ms is 10:00; two ticks later the minutes read 09, so the recreated screen shows
        // the restarted countdown, and its Pause button still acts on that timer.
        assertEquals("09", text(rotated, R.id.timer_text_minute));
        rotated.findViewById(R.id.btn_left).performClick();
        assertTrue(service.getRunningTimers().get(0).getBackedTimer().isPaused());
    }

    @Test
    public void serviceRunsSeveralTimersWithOngoingAndEndedNotifications() throws Exception {
        // Set before any timer starts so the ended notification below is built with vibration.
        setting("SHOULD_VIBRATE", "always");
        TimerService service = Hosts.service();
        Hosts.chooseRingtone(service);
        RunningTimer first = start(service, "Eggs", 3000);
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // With one timer the title is singular and the notification opens that timer's own screen,
        // identified by its active guid.
        assertEquals("1 timer running", shadowOf(ongoing).getContentTitle().toString());
        Intent open = shadowOf(ongoing.contentIntent).getSavedIntent();
        assertEquals(TimerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getBackedTimer().getActiveGuid(), open.getStringExtra("active_guid"));

        // A second timer changes the title to the plural and points the notification at the home
        // screen instead.
        start(service, "Pasta", 600000);
        ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("2 timers running", shadowOf(ongoing).getContentTitle().toString());
        open = shadowOf(ongoing.contentIntent).getSavedIntent();
        assertEquals(TimerHomeActivity.class.getName(), open.getComponent().getClassName());
        TimerHomeActivity home = Robolectric.buildActivity(TimerHomeActivity.class, open).setup().get();
        // The home screen built from that intent shows the pager page at index 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.timer_list_pager)).getCurrentItem());

        // Four ticks pass Eggs' 3000 ms, so Eggs ends while Pasta keeps running; the ended
        // notification is posted separately under Eggs' own notification id.
        Hosts.tick(4);
        Notification ended = shadowOf(notifications()).getNotification(TimerService.TAG_NOTIFICATION,
                first.getBackedTimer().getNotificationId());
        // The duration in the title is hours, minutes and seconds: 3000 ms reads 00:00:03.
        assertEquals("Eggs (00:00:03) ended", shadowOf(ended).getContentTitle().toString());
        assertNotNull(ended.vibrate);
        Intent dialog = shadowOf(ended.contentIntent).getSavedIntent();
        assertEquals(EndTimerActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Eggs", ((Timer) dialog.getParcelableExtra("timer")).getLabel());
        // An ended timer still counts among the running timers until it is dismissed.
        assertEquals(2, service.getRunningTimers().size());
        assertTrue(Hosts.ringtone(service).isPlaying());
        assertEquals("sonar_timer", Hosts.ringtone(service).getTitle(service));

        // The ended timer is dismissed by itself after the default 30 seconds.
        Hosts.tick(30);
        // After the dismissal only Pasta remains, so the ongoing notification goes back to the
        // singular title and opens TimerActivity again.
        assertEquals(1, service.getRunningTimers().size());
        assertEquals("Pasta", service.getRunningTimers().get(0).getBackedTimer().getLabel());
        ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("1 timer running", shadowOf(ongoing).getContentTitle().toString());
        assertEquals(TimerActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachEndedTimerKeepsItsOwnDialogAndOnlyTheLatestSoundPlays() throws Exception {
        TimerService service = Hosts.service();
        Hosts.chooseRingtone(service);
        RunningTimer first = start(service, "Eggs", 1000);
        RunningTimer second = start(service, "Tea", 4000);
        start(service, "Rice", 10000);
        // Two ticks end Eggs (1 s); the sound it started is kept so it can be checked later.
        Hosts.tick(2);
        Ringtone firstSound = Hosts.ringtone(service);
        // At five seconds in total Tea (4 s) has ended too: the earlier sound has stopped and a
        // new one plays.
        Hosts.tick(3);
        assertFalse(firstSound.isPlaying());
        assertTrue(Hosts.ringtone(service).isPlaying());
        // Each ended notification keeps an intent holding its own timer, so the dialog for Eggs
        // never shows Tea; both are then ended through the service directly.
        for (RunningTimer ended : new RunningTimer[] { first, second }) {
            Intent dialog = shadowOf(shadowOf(notifications()).getNotification(TimerService.TAG_NOTIFICATION,
                    ended.getBackedTimer().getNotificationId()).contentIntent).getSavedIntent();
            assertEquals(ended.getBackedTimer().getLabel(), ((Timer) dialog.getParcelableExtra("timer")).getLabel());
            service.endTimer(ended.getBackedTimer());
        }

        // The first two were dismissed by hand; their auto-dismiss delays pass while the third rings.
        Hosts.tick(31);
        // Rice (10 s) ended after 10 of the 36 ticks so far, only 26 seconds ago, which is short
        // of the 30-second auto-dismiss; it is still listed and ringing.
        assertTrue(Hosts.ringtone(service).isPlaying());
        assertEquals("Rice", service.getRunningTimers().get(0).getBackedTimer().getLabel());
    }

    @Test
    public void vibrateFollowsTheSettingAndTheRingerMode() {
        TimerService service = Hosts.service();
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Each pair is a vibrate setting and a ringer mode: never never vibrates, silent vibrates
        // only when the ringer is silent, and always always vibrates.
        String[][] cases = { { "never", "silent" }, { "silent", "normal" }, { "silent", "silent" }, { "always", "normal" } };
        boolean[] vibrates = { false, false, true, true };
        for (int i = 0; i < cases.length; i++) {
            setting("SHOULD_VIBRATE", cases[i][0]);
            audio.setRingerMode(cases[i][1].equals("silent") ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
            // Each case uses a new 1-second timer that two ticks are enough to end, with its own
            // label so its notification stays distinct.
            RunningTimer timer = start(service, "T" + i, 1000);
            Hosts.tick(2);
            Notification ended = shadowOf(notifications()).getNotification(TimerService.TAG_NOTIFICATION,
                    timer.getBackedTimer().getNotificationId());
            // The failure message names the setting and the ringer mode of the case that failed.
            assertEquals(cases[i][0] + "/" + cases[i][1], vibrates[i], ended.vibrate != null);
        }
    }

    @Test
    public void autoDismissEndsTheTimerAfterTheChosenDelayOrNever() {
        TimerService service = Hosts.service();
        String[] choices = { "60seconds", "120seconds", "300seconds", "never" };
        // Delays are in seconds to match the choices; -1 marks never.
        int[] delays = { 60, 120, 300, -1 };
        for (int i = 0; i < choices.length; i++) {
            setting("AUTO_DISMISS", choices[i]);
            start(service, choices[i], 1000);
            // One tick ends the 1000 ms timer. For 60seconds, 59 more ticks leave it one second
            // short and still present, and the 60th tick after the end removes it.
            Hosts.tick(1);
            if (delays[i] > 0) {
                Hosts.tick(delays[i] - 1);
                assertEquals(choices[i], 1, service.getRunningTimers().size());
                Hosts.tick(1);
            } else {
                // With never, a full hour passes and the timer is still there.
                Hosts.tick(3600);
            }
            // A dismissed case leaves the service empty, so the next case starts from no timers;
            // never is last, so the timer it leaves behind affects no later case.
            assertEquals(choices[i], delays[i] > 0 ? 0 : 1, service.getRunningTimers().size());
        }
    }

    @Test
    public void endedDialogShowsTheTimerAndEndStopsIt() throws Exception {
        TimerService service = Hosts.service();
        Hosts.chooseRingtone(service);
        RunningTimer running = start(service, "Bread", 2000);
        // Three ticks end the 2-second timer.
        Hosts.tick(3);
        Intent intent = shadowOf(shadowOf(notifications()).getNotification(TimerService.TAG_NOTIFICATION,
                running.getBackedTimer().getNotificationId()).contentIntent).getSavedIntent();

        EndTimerActivity activity = Robolectric.buildActivity(EndTimerActivity.class, intent).setup().get();
        Hosts.idle();
        // Opening the dialog cancels the ended notification, while the sound keeps playing until
        // End.
        assertNull(shadowOf(notifications()).getNotification(TimerService.TAG_NOTIFICATION,
                running.getBackedTimer().getNotificationId()));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("TimerEnded")).getDialog();
        assertEquals("Bread", shadowOf(dialog).getTitle().toString());
        // The dialog shows the full duration: 2000 ms reads 00:00:02.
        assertEquals("00:00:02", ((TextView) dialog.findViewById(R.id.timer_text_view)).getText().toString());

        assertTrue(Hosts.ringtone(service).isPlaying());
        // The neutral button is End; it stops the sound, finishes the activity and removes the
        // timer.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Hosts.idle();
        assertFalse(Hosts.ringtone(service).isPlaying());
        assertTrue(activity.isFinishing());
        assertTrue(service.getRunningTimers().isEmpty());

        // Back closes the dialog without End, and ends the timer all the same.
        running = start(service, "Rolls", 2000);
        Hosts.tick(3);
        intent = shadowOf(shadowOf(notifications()).getNotification(TimerService.TAG_NOTIFICATION,
                running.getBackedTimer().getNotificationId()).contentIntent).getSavedIntent();
        activity = Robolectric.buildActivity(EndTimerActivity.class, intent).setup().get();
        Hosts.idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TimerEnded")).getDialog().cancel();
        Hosts.idle();
        assertFalse(Hosts.ringtone(service).isPlaying());
        assertTrue(activity.isFinishing());
        assertTrue(service.getRunningTimers().isEmpty());
    }
}
