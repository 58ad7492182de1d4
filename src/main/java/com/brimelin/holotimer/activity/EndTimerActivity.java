package com.brimelin.holotimer.activity;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.brimelin.holotimer.fragment.EndTimerFragment;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.service.TimerService;

/**
 * Shows the end-of-timer dialog and cancels its notification. When the dialog is dismissed or
 * clicked, it stops the sound and ends the timer through the bound service.
 */
public class EndTimerActivity extends BaseActivity {

	private TimerService mService;
	private boolean mBound = false;

	private Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		// Binding here pairs with the unbind in onStop.
		super.onStart();

		// Bind to the service
		doBindService();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requires a "timer" extra. getExtras() is null when the intent has no extras, and this
		// line then throws.
		final Timer timer = getIntent().getExtras().getParcelable(
				"timer");
		mTimer = timer;

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The tag and id must match the ones used to post the notification, or it stays visible.
		nm.cancel("com.brimelin.holotimer.tag.TIMER_ENDED", timer.getNotificationId());
		Log.d("HoloTimer", "Notification ID: " + timer.getNotificationId());

		// A dialog shown on an earlier resume, or restored, is kept and given this activity's
		// listeners.
		EndTimerFragment fragment = (EndTimerFragment) getSupportFragmentManager().findFragmentByTag("TimerEnded");
		boolean isNew = (fragment == null);
		if (isNew)
			fragment = new EndTimerFragment();
		fragment.setOnDismissListener(mListener);
		fragment.setOnClickListener(mClickListener);

		if (isNew) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("timer", timer);
			fragment.setArguments(bundle);
			fragment.show(getSupportFragmentManager(), "TimerEnded");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		doUnbindService();
	}

	public DialogInterface.OnDismissListener mListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// If the service is not bound yet, the sound and the timer are left alone, but the
			// activity still finishes.
			if (mBound) {
				mService.stopTimerSound();
				mService.endTimer(mTimer);
			}
			finish();
		}
	};

	public DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mBound) {
				mService.stopTimerSound();
				mService.endTimer(mTimer);
			}
			finish();

		}
	};

	/** Defines callbacks for service binding, passed to bindService() */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to TimerService, cast the IBinder and get
			// the TimerService instance
			TimerService.ServiceBinder binder = (TimerService.ServiceBinder) service;
			mService = binder.getService();
			// Both dialog listeners check this flag before touching mService.
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
			Log.d("HoloTimer", "Warning: we disconnected biatch.");
		}
	};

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
		// unbindService throws when this connection was never bound. The exception is logged and
		// ignored. No onServiceDisconnected follows, so the flag is cleared here.
		mBound = false;
		try {
			unbindService(mServiceConnection);
		} catch (Exception e) {
			Log.w("HoloTimer",
					"Warning: Unable to unbind from the service... "
							+ e.toString());
		}
	}
}
