package com.brimelin.holotimer.widget;

import com.brimelin.holotimer.model.RunningTimer;

/**
 * Receives callbacks when a {@link RunningTimer} ticks or ends.
 */
public interface RunningTimerTickListener {

    public void onTimerTick(RunningTimer rt);
    public void onTimerEnded(RunningTimer rt);

}
