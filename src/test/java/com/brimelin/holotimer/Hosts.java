package com.brimelin.holotimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.brimelin.holotimer.service.TimerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.concurrent.Callable;

/** Plays the system's part for the tests: binds the real TimerService and waits on background work. */
final class Hosts {

    private Hosts() {}

    /** Creates the service and hands its binder to every bindService for it. */
    static TimerService service() {
        Application app = RuntimeEnvironment.getApplication();
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, TimerService.class),
                new ComponentName(app, TimerService.class), service.onBind(null));
        return service;
    }

    /** Chooses a bundled sound as the ringtone in the settings, playable for a minute at an audible alarm volume. */
    static void chooseRingtone(TimerService service) {
        Uri uri = Uri.parse("android.resource://com.brimelin.holotimer/raw/sonar_timer");
        playable(service, uri);
        PreferenceManager.getDefaultSharedPreferences(service).edit()
                .putString("com.brimelin.holotimer.pref.RINGTONE", uri.toString()).commit();
    }

    /** Lets the sound at the uri play for a minute at an audible alarm volume. */
    static void playable(Context context, Uri uri) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    }

    /** The ringtone the service played last, or null. */
    static Ringtone ringtone(TimerService service) throws Exception {
        return (Ringtone) field(service, "mRingtone");
    }

    /** Reads a private field that a test looks through, such as the sound a view plays. */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Idles the main looper until the condition holds, for work that runs on other threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(5);
            idle();
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, which is where countdown ticks come from. */
    static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Draws the view once, as a frame would; the dial reports its value when it draws. */
    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }
}
