/*
 * Declares the timer operations that callers can be typed against instead of a concrete service:
 * run, update, pause, resume, terminate or end a timer, watch for changes to the running set, list
 * the running timers, check the connection, and register for a running timer by its active guid.
 */
package com.brimelin.holotimer.service;

import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.widget.TimersDidChangeListener;

import java.util.ArrayList;

/**
 * Interface to avoid coupling the TimerService with the main activity class.
 */
public interface TimerServiceBinder {
    RunningTimer runTimer(Timer timer);
    void updateTimer(Timer timer);
    
    void pauseTimer(RunningTimer timer);
    
    void terminateTimer(RunningTimer timer);

    RunningTimer resumeTimer(RunningTimer timer);

    void endTimer(RunningTimer timer);

    void setTimersDidChangeListener(TimersDidChangeListener listener);

    ArrayList<RunningTimer> getRunningTimers();
 
    boolean isServiceConnected();

    RunningTimer registerForTimer(String activeTimerGuid);
    
}
