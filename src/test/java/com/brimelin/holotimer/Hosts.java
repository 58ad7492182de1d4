package com.brimelin.holotimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.brimelin.holotimer.service.TimerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Idles the main looper until the condition holds, for work that runs on other threads. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(5);
            idle();
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
