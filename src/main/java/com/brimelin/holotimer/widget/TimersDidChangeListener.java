package com.brimelin.holotimer.widget;

import com.brimelin.holotimer.model.RunningTimer;

import java.util.ArrayList;

/**
 * Receives the current list of {@link RunningTimer}s whenever it changes.
 */
public interface TimersDidChangeListener {

    public void onTimersDidChange(ArrayList<RunningTimer> runningTimers);

}
