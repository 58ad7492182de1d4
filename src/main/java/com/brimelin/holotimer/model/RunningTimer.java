package com.brimelin.holotimer.model;

import android.os.CountDownTimer;

import com.brimelin.holotimer.widget.RunningTimerTickListener;

import java.util.Random;

public class RunningTimer extends CountDownTimer {

    public static final int TIMER_INTERVAL = 1000; // Thousand MS

    private Timer mTimer;

    private RunningTimerTickListener mListener;

    /**
     * Configures a timer whose properties are updated on each tick.
     *
     * @param timer the timer configuration
     */
    public RunningTimer(Timer timer) {
        // Counts down from the remaining time rather than the full duration, so a timer whose
        // current value is below its duration continues from there.
        super(timer.getCurrent(), TIMER_INTERVAL);

        mTimer = timer;

        // Assign the timer a notification ID
        Random random = new Random();
        // A new random ID is drawn per instance, so another RunningTimer built on the same Timer
        // replaces its notification ID.
        mTimer.setNotificationId(Math.abs(random.nextInt()));
    }

    /**
     * Sets the listener to be notified of each tick and when it has finished.
     * @param listener the listener to be notified
     */
    public void setOnTickListener(RunningTimerTickListener listener) {
        mListener = listener;
    }


    /**
     * Returns the main information for the timer.
     *
     * @return the timer associated with this running timer
     */
    public Timer getBackedTimer() {
        return mTimer;
    }

    /** {@inheritDoc} */
    @Override
    public void onTick(long millisUntilFinished) {
        mTimer.setCurrent(millisUntilFinished);

        if (mListener != null) {
            mListener.onTimerTick(this);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onFinish() {
        // CountDownTimer's last tick can arrive above zero, so the finish sets zero explicitly.
        mTimer.setCurrent(0);

        if (mListener != null) {
            mListener.onTimerEnded(this);
        }
    }
}
