/*
 * Shows one timer and drives it through the timer service, which the activity binds while started
 * and unbinds when stopped. The fragment calls the TimerServiceBinder methods here; each returns
 * null or does nothing while the service is unbound. Tick and end updates come back through a
 * listener handed to the service. When launched with an active guid, the activity reattaches to
 * that running timer once the service connects.
 */
package com.brimelin.holotimer.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.fragment.TimerFragment;
import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.service.TimerService;
import com.brimelin.holotimer.service.TimerServiceBinder;
import com.brimelin.holotimer.widget.RunningTimerTickListener;
import com.brimelin.holotimer.widget.TimersDidChangeListener;

import java.util.ArrayList;

public class TimerActivity extends BaseActivity implements TimerServiceBinder {
	
	/**
	 * Usable only while mBound is true; after unbinding the reference stays set, but every caller
	 * checks the flag first.
	 */
	TimerService mService;
	boolean mBound = false;
	/**
	 * Read from the launching intent only on a fresh create; it stays null after recreation, so
	 * the restored fragment keeps its own guid.
	 */
	String mActiveGuid;
	TimersDidChangeListener mChangeListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		getActivityHelper().setupActionBar(getResources().getString(R.string.default_timer_label), false);
		
		
		// The intent must carry a timer, since getLabel is called on it below.
		Timer timer = getIntent().getParcelableExtra("timer");
		
		// Check to see if we should start this timer automatically.
		int autostart = getIntent().getIntExtra("autostart", -1);
		
		getActivityHelper().setActionBarTitle(timer.getLabel());
		
		TimerFragment tf = (TimerFragment)getSupportFragmentManager().findFragmentById(R.id.timer_fragment);
		// A fragment restored from saved state keeps its own timer and guid, which may be newer than
		// the intent's.
		if (tf != null && savedInstanceState == null) {
			tf.setTimer(timer);
			// Any autostart value other than the -1 default turns autostart on;
			// CreateTimerActivity passes 1.
			if (autostart != -1)
				tf.shouldAutoStart(true);
		}
		
		mActiveGuid = (savedInstanceState == null) ? getIntent().getStringExtra("active_guid") : null;
		// mBound is still false during onCreate because binding starts in onStart, so this
		// registerForTimer call returns null. The real registration happens in onServiceConnected.
		if (mActiveGuid != null) {
			if (tf != null)
				tf.setActiveGuid(mActiveGuid);
			
			// Now set the timer in the service.
			registerForTimer(mActiveGuid);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Binding in onStart and unbinding in onStop gives each bind exactly one unbind while the
		// activity is visible.
		doBindService();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		doUnbindService();
	}
	
	/**
	 * Bind to the timer service
	 */
	private void doBindService() {
		Intent intent = new Intent(this, TimerService.class);
		
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
	}
	
	/**
	 * Unbind from the timer service.
	 */
	private void doUnbindService() {
		// No onServiceDisconnected follows an unbind, so calls wait for the next connection.
		mBound = false;
		try {
			unbindService(mServiceConnection);
		}
		catch(Exception ex) {
			Log.w("HoloTimer", "Unbinding service got cranky.... " + ex.toString());
		}
	}
	
	@Override
	public RunningTimer runTimer(Timer timer) {
		// Passes mTickListener to the service so that ticks for this timer reach the fragment.
		if (mBound) 
			return mService.startTimer(timer, mTickListener);
		else 
			return null;
	}
	
	@Override
	public void pauseTimer(RunningTimer timer) {
		if (mBound && timer != null) 
			mService.pauseTimer(timer);
	}
	
	@Override
	public RunningTimer resumeTimer(RunningTimer timer) {
		if (mBound && timer != null)
			return mService.resumeTimer(timer);
			
		return null;
	}
	
	@Override
	public void terminateTimer(RunningTimer timer) {
		if (mBound && timer != null) 
			mService.terminateTimer(timer);
	}
	
	@Override
	public void endTimer(RunningTimer timer) {
		// The service ends the backing Timer, not the RunningTimer that wraps it.
		if (mBound && timer != null)
			mService.endTimer(timer.getBackedTimer());
	}

	@Override
	public boolean isServiceConnected() {
		return mBound;
	}
	
	@Override
	public ArrayList<RunningTimer> getRunningTimers() {
		// Returns null rather than an empty list while unbound, so callers must check for null.
		if (mBound) 
			return mService.getRunningTimers();
		else 
			return null;
	}
	
	@Override
	public void setTimersDidChangeListener(
			TimersDidChangeListener listener) {
		mChangeListener = listener;
	}

	@Override
	public RunningTimer registerForTimer(String activeGuid) {
		if (mBound)
			return mService.registerRunningTimer(activeGuid, mTickListener);
		else
			return null;
	}

	@Override
	public void updateTimer(Timer timer) {
		// Forwards a new timer to the fragment and does nothing when there is no fragment.
		TimerFragment tf = (TimerFragment)getSupportFragmentManager().findFragmentById(R.id.timer_fragment);
    	if (tf != null) {
    		tf.setTimer(timer);
    	}
	}
    
    
    /** Defines callbacks for service binding, passed to bindService() */
    ServiceConnection mServiceConnection = new ServiceConnection() {

    	@Override
    	public void onServiceConnected(ComponentName className, IBinder service) {
    		// We've bound to TimerService, cast the IBinder and get the TimerService instance
			TimerService.ServiceBinder binder = (TimerService.ServiceBinder) service;
			mService = binder.getService();
			mBound = true;
			
			// Get the fragment for runtime.
			TimerFragment tf = (TimerFragment)getSupportFragmentManager().findFragmentById(R.id.timer_fragment);
			
    		// If we have the active guid, retrieve the timer and set it.
			if (mActiveGuid != null) {
    			// mBound is already true, so this call reaches the service: it fetches the running
    			// timer and attaches mTickListener.
    			RunningTimer timer = registerForTimer(mActiveGuid);
    			
    			if (tf != null) {
    				tf.setRunningTimer(timer);
    				tf.setActiveGuid(mActiveGuid);
    			}
    		}
			
			
			// The fragment is told last, after any running timer and guid have been set on it.
			if (tf != null)
				tf.onServiceBound();
    	}
    	
    	@Override
    	public void onServiceDisconnected(ComponentName arg0) {
    		// Called only when the connection is lost without an unbind; mService stays set, but
    		// the flag blocks every call.
    		mBound = false;
    	}
    };
    
    RunningTimerTickListener mTickListener = new RunningTimerTickListener() {
    	
		@Override
		public void onTimerTick(RunningTimer timer) {
			// Looked up on each tick rather than cached, so a recreated fragment still gets
			// updates; ticks that arrive with no fragment are dropped.
			TimerFragment tf = (TimerFragment)getSupportFragmentManager().findFragmentById(R.id.timer_fragment);
			if (tf != null)
				tf.updateTimer(timer.getBackedTimer());
			
		}

		@Override
		public void onTimerEnded(RunningTimer timer) {
			TimerFragment tf = (TimerFragment)getSupportFragmentManager().findFragmentById(R.id.timer_fragment);
			if (tf != null) {
				tf.updateTimer(timer.getBackedTimer());
				// Button mode shown once the timer has ended
				tf.setButtons(3);
			}
		}
    };

	
}
