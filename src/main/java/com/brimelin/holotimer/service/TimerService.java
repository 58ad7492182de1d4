package com.brimelin.holotimer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.activity.EndTimerActivity;
import com.brimelin.holotimer.activity.TimerActivity;
import com.brimelin.holotimer.activity.TimerHomeActivity;
import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.util.NotificationHelper;
import com.brimelin.holotimer.widget.CompatNotification;
import com.brimelin.holotimer.widget.RunningTimerTickListener;
import com.brimelin.holotimer.widget.TimersDidChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * This service handles the running of timers so multiple timers can be run
 * in the background. The getRunningTimers() method returns a list of all
 * currently running timers.
 */
public class TimerService extends Service 
{
	/**
	 * Tag for ended-timer notifications, keeping them apart from the untagged ongoing notification
	 * that uses TIMER_NOTIF_ID.
	 */
	public static final String TAG_NOTIFICATION = "com.brimelin.holotimer.tag.TIMER_ENDED";
	public static final int TIMER_NOTIF_ID = 1;

	NotificationManager mNotifManager;
	ArrayList<RunningTimer> mTimers;
	TimersDidChangeListener mTimersChangedListener;
	HashMap<RunningTimer, RunningTimerTickListener> mListeners = new HashMap<RunningTimer, RunningTimerTickListener>();		
	private Ringtone mRingtone; 
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		mNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mTimers = new ArrayList<RunningTimer>();
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Starting the service as well as binding keeps it alive after every client unbinds, so
		// timers keep running in the background.
		startService(new Intent(TimerService.this, TimerService.class));
		return mBinder;
	}
	
	/**
	 * We start sticky so the system restarts the service if it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
	    return START_STICKY;
	}
	
	/**
	 * Set the notification that indicates a timer is running.
	 */
	private void setNotification()
	{
        // Callers only call this with at least one timer in mTimers, so one of the branches below
        // always sets the content.
        NotificationHelper notifHelper = NotificationHelper.createInstance(TimerService.this);
        CompatNotification notification = notifHelper.newNotification();
        notification.setIcon(R.drawable.ic_notification);
        notification.setTickerText(getString(R.string.notif_ticker_text));
        
        notification.setWhen(System.currentTimeMillis());
        
        if(mTimers.size() == 1) {
        	notification.setContentTitle(getString(R.string.notif_content_title_single, mTimers.size()));
        	notification.setContentText(getString(R.string.notif_content_text_single));
        	
        	Intent intent = new Intent(this, TimerActivity.class);
        	intent.putExtra("timer", mTimers.get(0).getBackedTimer());
        	intent.putExtra("active_guid", mTimers.get(0).getBackedTimer().getActiveGuid());
    	    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
    	    // tap opens the current timer.
    	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
        	notification.setIntent(pendingIntent);        	
        }
        else if(mTimers.size() > 1) {
        	notification.setContentTitle(getString(R.string.notif_content_title, mTimers.size()));
        	notification.setContentText(getString(R.string.notif_content_text_multiple));
        	
        	Intent intent = new Intent(this, TimerHomeActivity.class);
        	intent.putExtra("tab", 1);
    	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	
        	notification.setIntent(pendingIntent);       	
        }
	
		// Reusing TIMER_NOTIF_ID replaces the single ongoing notification instead of adding
		// another.
		startForeground(TIMER_NOTIF_ID, notification.createNotification());
	}
	
	/**
	 * Create a notification that the timer is finished.
	 */
	private void createTimerEndedNotification(Timer t)
    {
	    SharedPreferences preferences = 
	                         PreferenceManager.getDefaultSharedPreferences(this);
    	NotificationHelper notifHelper = NotificationHelper.createInstance(TimerService.this);
		CompatNotification notification = notifHelper.newNotification();

		notification.setIcon(R.drawable.ic_notification);
		notification.setTickerText(getString(R.string.notif_ticker_timer_ended));
		notification.setWhen(System.currentTimeMillis());
		notification.setContentTitle(getString(R.string.notif_title_timer_ended, t.getLabel(), t.getFormattedDuration()));
        notification.setContentText(getString(R.string.notif_text_timer_ended));

        // "always" vibrates every time, "silent" vibrates only while the ringer is silent, and the
        // default "never" does not vibrate.
        if (preferences.getString("com.brimelin.holotimer.pref.SHOULD_VIBRATE", "never").equals("always"))
        	notification.setVibrate();
        else if (preferences.getString("com.brimelin.holotimer.pref.SHOULD_VIBRATE", "never").equals("silent")) {
        	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);        	
        	switch (am.getRingerMode()) {
            	case AudioManager.RINGER_MODE_SILENT:
                	notification.setVibrate();
            		break;
        	}
        }
        
        // Tapping the notification opens the end timer dialog. The notification id as request code
        // keeps each ended timer's extras apart.
        Intent intent = new Intent(TimerService.this, EndTimerActivity.class);
        intent.putExtra("timer", t);
        PendingIntent dialogIntent = PendingIntent.getActivity(this, t.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    		    			
		notification.setIntent(dialogIntent);

		String customUri = preferences.getString("com.brimelin.holotimer.pref.CUSTOM_URI", "");
		// An explicit ringtone wins; otherwise the URI cached in CUSTOM_URI is used.
		String uri = preferences.getString("com.brimelin.holotimer.pref.RINGTONE", customUri);

		if (uri.equals("")) {

			try {
				RingtoneManager manager = new RingtoneManager(TimerService.this);
				Cursor cursor = manager.getCursor();
				while (cursor.moveToNext()) {
					if (cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX).equals("Sonar")) {					
						// The ringtone URI is built as the base URI plus "/" plus the row id. It
						// is cached in CUSTOM_URI so later endings skip this search.
						uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
								+ cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
						preferences.edit().putString("com.brimelin.holotimer.pref.CUSTOM_URI", uri).commit();
						break;
					}
				}
				cursor.close();
			} catch (Exception e) {
				Log.w("HoloTimer", "Warning: can't find the default ringtone...." + e.toString());
				// If the ringtone query throws, the system default alarm sound is used.
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
			}
			// It is used as well when no ringtone is called Sonar.
			if (uri.equals(""))
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();

		}
		startTimerSound(uri);
        
        
        Log.d("HoloTimer", "Notification ID: " + t.getNotificationId());
        // Each timer's own notification id gives every ended timer a separate notification.
        mNotifManager.notify(TAG_NOTIFICATION, t.getNotificationId(), notification.createNotification());
    }
	
    /**
     * Receives the ticks and the end of all running timers.
     */
    RunningTimerTickListener mTimerListener = new RunningTimerTickListener() 
    {
		
		@Override
		public void onTimerTick(RunningTimer timer) 
		{
			// Every tick goes to the global change listener first, then to the listener registered
			// for this timer.
			if (mTimersChangedListener != null) {
				mTimersChangedListener.onTimersDidChange(mTimers);
			}
			if (mListeners.containsKey(timer)) {
				RunningTimerTickListener listener = mListeners.get(timer);
				listener.onTimerTick(timer);
			}
		}
		
		@Override
		public void onTimerEnded(RunningTimer timer) {

			// End reports for a paused timer are ignored.
			if(!timer.getBackedTimer().isPaused()) {
				if (mListeners.containsKey(timer)) {
					RunningTimerTickListener listener = mListeners.get(timer);
					// A last tick before onTimerEnded lets the listener show the final state.
					listener.onTimerTick(timer);
					listener.onTimerEnded(timer);
				}

				createTimerEndedNotification(timer.getBackedTimer());

				// The ended timer stays in mTimers until endTimer removes it, so one is subtracted
				// to count only the others.
				if ((mTimers.size() - 1) <= 0) {					
					stopForeground(true);
				}
				
				if ((mTimers.size() - 1) > 0) {
					setNotification();
				}
				
		        if (mListeners.containsKey(timer)) {
		        	mListeners.remove(timer);
				}
		        
		        if (mTimersChangedListener != null) {
		        	mTimersChangedListener.onTimersDidChange(mTimers);
		        }
		        
		    	SharedPreferences preferences = 
		    		        PreferenceManager.getDefaultSharedPreferences(TimerService.this);
		    	// The timer is ended automatically after 30, 60, 120 or 300 seconds. Any other
		    	// value posts nothing, and the timer waits for a manual end.
		    	String timeout = preferences.getString("com.brimelin.holotimer.pref.AUTO_DISMISS", "30seconds");
		    	// The Handler posts to the looper of the thread running this callback.
		    	Handler handler = new Handler();
		    	AutoEndRunnable runnable = new AutoEndRunnable(timer);
		    	if (timeout.equals("30seconds"))
		    		handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(30));
		    	else if (timeout.equals("60seconds"))
		    		handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(60));
		    	else if (timeout.equals("120seconds"))
		    		handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(120));
		    	else if (timeout.equals("300seconds"))
		    		handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(300));
			}
		}
	};
	
	/**
	 * Ends a finished timer after the auto dismiss delay.
	 */
	class AutoEndRunnable implements Runnable {
		RunningTimer mRunningTimer;
		
		public AutoEndRunnable(RunningTimer timer) {
			mRunningTimer = timer;
		}
		
		@Override
		public void run() {
			// A timer already ended by hand is left alone, so another timer's ringtone plays on.
			if (mTimers.contains(mRunningTimer))
				endTimer(mRunningTimer.getBackedTimer());
		}
	}
	
	/**
	 * Starts a new timer with a listener attached.
	 */
	public RunningTimer startTimer(Timer timer, RunningTimerTickListener listener)
    {
	    RunningTimer runningTimer = new RunningTimer(timer);
	    // The backing Timer is reset and its flags set before ticking starts. The service listener
	    // is attached to every timer, and the caller's listener is optional.
	    runningTimer.getBackedTimer().resetTimer();
	    runningTimer.getBackedTimer().isPaused(false);
	    runningTimer.getBackedTimer().isRunning(true);
	    if(listener != null) {
	    	mListeners.put(runningTimer, listener);	    	
	    }
	    runningTimer.setOnTickListener(mTimerListener);
	    mTimers.add(runningTimer);
	    runningTimer.start();
	    // The new timer is added before this call, so the notification count includes it.
	    setNotification();
	    return runningTimer;
    }
	
	/**
	 * Pauses a timer.
	 */
	public void pauseTimer(RunningTimer timer)
    {
		timer.getBackedTimer().isPaused(true);
		// Ticks stop once the timer is cancelled, so the listener gets one manual tick to show the
		// paused state.
		timer.cancel();

        if (mTimersChangedListener != null) {
    		mTimersChangedListener.onTimersDidChange(mTimers);
    	}
		if (mListeners.containsKey(timer)) {
			RunningTimerTickListener listener = mListeners.get(timer);
			listener.onTimerTick(timer);
		}
    }
	
	/**
	 * Resumes a paused timer.  Replaces the timer with a new one and moves
	 * the listener to it.
	 */
	public RunningTimer resumeTimer(RunningTimer timer)
    {
		// A new RunningTimer is built from the same backing Timer. mListeners is keyed by
		// instance, so the listener is moved to the new key. Callers must keep the returned
		// instance.
		Timer backedTimer = timer.getBackedTimer();
    	RunningTimer resumedTimer = new RunningTimer(backedTimer);
    	resumedTimer.getBackedTimer().isPaused(false);
    	resumedTimer.getBackedTimer().isRunning(true);
    	resumedTimer.setOnTickListener(mTimerListener);
    	if (mListeners.containsKey(timer)) {
    		RunningTimerTickListener listener = mListeners.remove(timer);
    		mListeners.put(resumedTimer, listener);
    	}
    	mTimers.remove(timer);
    	mTimers.add(resumedTimer);
    	resumedTimer.start();
    	
    	if (mTimersChangedListener != null) {
    		mTimersChangedListener.onTimersDidChange(mTimers);
    	}
		return resumedTimer;
    }
	
	/**
	 * Stops the ringtone and removes the finished timer from the running timers.
	 * 
	 * @param timer
	 */
    public void endTimer(Timer timer)
    {
    	// The timer is matched by active guid because only the backing Timer is passed in. If
    	// several match, the last one wins. mListeners is left as it is; the ongoing notification
    	// then counts only the timers left.
    	stopTimerSound();
    	
    	RunningTimer runningTimer = null;
    	
    	for(RunningTimer t :  mTimers) {
    		if(t.getBackedTimer().getActiveGuid().equals(timer.getActiveGuid())) {    			
    			runningTimer = t;
    		}
    	}
    	
    	if(runningTimer != null) {
    		mTimers.remove(runningTimer);
    		if(mTimers.size() > 0) {
    			setNotification();
    		} else {
    			stopForeground(true);
    		}
    	}
    	
		if (mTimersChangedListener != null) {
			mTimersChangedListener.onTimersDidChange(mTimers);
		}
    }

    /**
     * Stops a running timer and removes it.
     */
    public void terminateTimer(RunningTimer timer)
    {
    	// The flags are cleared before cancel, so the Timer never stays marked as running or
    	// paused.
    	timer.getBackedTimer().isRunning(false);
    	timer.getBackedTimer().isPaused(false);
    	timer.cancel();
    	cleanupTerminatedTimer(timer);
    }
    
    /**
     * Cleans up terminated timers.
     * 
     * @param timer
     */
    private void cleanupTerminatedTimer(RunningTimer timer)
    {
    	// The timer is removed first, so the notification count and the listeners see only the
    	// remaining timers.
    	mTimers.remove(timer);
    	
    	if(mTimers.size() > 0) {
    		setNotification();
    	}
		if (mTimers.isEmpty()) {
			stopForeground(true);
		}
		if (mTimersChangedListener != null) {
			mTimersChangedListener.onTimersDidChange(mTimers);
		}
		if (mListeners.containsKey(timer)) {
			RunningTimerTickListener listener = mListeners.get(timer);
			// The listener gets onTimerEnded once, and is then dropped.
			listener.onTimerEnded(timer);
			mListeners.remove(timer);
		}
    }
    /**
     * Plays the ringtone for when timer ends
     * @param uri String uri of selected ringtone
     */
    private void startTimerSound(String uri)
    {
    	try {        	
    		// A ringtone still playing for an earlier timer is stopped first, so that ending a
    		// timer stops whatever plays.
    		if (mRingtone != null)
    			mRingtone.stop();
    		mRingtone = RingtoneManager.getRingtone(TimerService.this, Uri.parse(uri));
    		// STREAM_ALARM makes the sound follow the alarm volume. Any failure is only logged,
    		// and nothing plays.
    		mRingtone.setStreamType(AudioManager.STREAM_ALARM);
    		mRingtone.play();
    	} catch (Exception e) {
    		Log.w("HoloTimer", "Warning: could not play ringtone: " + e.toString());
    	}
    }
    /**
     * Stops the ringtone from playing.
     */
    public void stopTimerSound()
    { 
    	try{
    		// If no ringtone has played yet, mRingtone is null, and the exception is only logged.
    		mRingtone.stop();
    	} catch (Exception e){
    		Log.w("HoloTimer", "Warning: could not stop ringtone: " + e.toString());
    	}
    }
    
    /**
     * Registers for a running timer.
     */
	public RunningTimer registerRunningTimer(String activeGuid,
			RunningTimerTickListener listener) {
    	for (RunningTimer timer : mTimers) {
    		// Any listener already registered for the timer is replaced. Returns null when no
    		// running timer has this guid.
    		if(timer.getBackedTimer().getActiveGuid().equals(activeGuid)){
    			if (mListeners.containsKey(timer)) {
    				mListeners.remove(timer);
    			}
    			mListeners.put(timer, listener);
    			return timer;
    		}
    	}
    	return null;
	}
	
	/**
	 * Set a listener for when the running timers change.
	 */
	public void setTimersDidChangeListener(TimersDidChangeListener listener) 
	{
		mTimersChangedListener = listener;
	}

	/**
	 * Get the list of the running timers.
	 */
	public ArrayList<RunningTimer> getRunningTimers()
    {
        // Returns the live list, so callers see later changes and can modify it.
        return mTimers;
    }
	
	/**
	 * The running service binder.
	 */
	public class ServiceBinder extends Binder 
	{
		public TimerService getService() 
		{
			return TimerService.this;
		}
	}

	/**
	 * Field initialisation runs at construction, so mBinder is set before onBind returns it.
	 */
	private final IBinder mBinder = new ServiceBinder();
	
}
