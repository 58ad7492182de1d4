/*
 * Shows one timer as hours, minutes and seconds around a circular view, with two buttons that
 * start, pause, resume, end or stop it through the hosting activity, which is cast to
 * TimerServiceBinder. Each run is identified by an active guid: the fragment registers with the
 * binder under that guid when it is restored, attached to a multi-pane activity, when its view is
 * created, and when the service binds. Incoming timer updates are shown only if their guid matches
 * the held timer's. The timer, guid and auto-start flags are saved and restored across recreation.
 */
package com.brimelin.holotimer.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.activity.BaseMultiPaneActivity;
import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.service.TimerServiceBinder;
import com.brimelin.holotimer.util.AppUtils;
import com.brimelin.holotimer.view.CircleTimerView;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class TimerFragment extends Fragment {
	
	Timer mTimer;
	RunningTimer mRunningTimer;
	
	/**
	 * Guid of the run this fragment follows; it is set by runTimer or from arguments or saved
	 * state, and it is the key passed to registerForTimer.
	 */
	String mActiveGuid;
	
	/**
	 * mShouldAutoStart asks for one automatic run; mAutoStarted is saved with it so that a
	 * recreated fragment does not start the timer a second time.
	 */
	boolean mShouldAutoStart = false;
	boolean mAutoStarted = false;
	
	CircleTimerView mTimerView;
	TextView mTimerTextView;
	TextView mTimerLabelView;
	
	TextView mHourView;
	TextView mMinuteView;
	TextView mSecondView;
	
	TextView mHourLabelView;
	TextView mMinuteLabelView;
	TextView mSecondLabelView;
	
	TextView mButtonLeft;
	TextView mButtonRight;
	View mButtonDivider;
	
	/**
	 * The left button's action depends on its current label, which setButtons sets: Start runs a
	 * new timer, Resume resumes, End clears the finished notification and ends the timer, and any
	 * other label, meaning Pause, pauses. The right button always terminates.
	 */
	View.OnClickListener mButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TimerServiceBinder binder = (TimerServiceBinder) getActivity();
			
			// Returns when the fragment has no activity, so no service call is made.
			if(binder == null)
				return;
			
			switch(v.getId()) {
			case R.id.btn_left:
				if(mButtonLeft.getText().toString().equals(getString(R.string.btn_start)) ||
						mButtonLeft.getText().toString().equals(getString(R.string.btn_resume))) {
					
					// runTimer resets the timer again and assigns a fresh guid, so the run is
					// registered under the guid set there.
					if(mButtonLeft.getText().toString().equals(getString(R.string.btn_start))) {
						mTimer.setActiveGuid(UUID.randomUUID().toString());
						mTimer.resetTimer();
						runTimer();
					}
					
					if(mButtonLeft.getText().toString().equals(getString(R.string.btn_resume))) {
						mRunningTimer = binder.resumeTimer(mRunningTimer);
					}
					
					setButtons(1);
					
				} else if(mButtonLeft.getText().toString().equals(getString(R.string.btn_end))) {
					// Cancels the timer-ended notification by tag and the timer's notification id
					// before telling the service to end the timer.
					NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel("com.brimelin.holotimer.tag.TIMER_ENDED", mTimer.getNotificationId());
					binder.endTimer(mRunningTimer);
					setButtons(0);
				} else {
					Log.d("HoloTimer", "Pausing timer: " + mRunningTimer);
					binder.pauseTimer(mRunningTimer);
					setButtons(2);
				}
				break;
			case R.id.btn_right:
				binder.terminateTimer(mRunningTimer);
				setButtons(0);
				break;
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		// Restored state takes priority over arguments. Note the different guid keys: "activeGuid"
		// is used when saving, while "active_guid" is the argument key.
		if (savedInstanceState != null) {
			mTimer = savedInstanceState.getParcelable("timer");
			mActiveGuid = savedInstanceState.getString("activeGuid");
			mShouldAutoStart = savedInstanceState.getBoolean("shouldAutoStart");
			mAutoStarted = savedInstanceState.getBoolean("didAutoStart");
			
			TimerServiceBinder binder = (TimerServiceBinder)getActivity();
			// The activity is already attached in onCreate, so the running timer can be fetched
			// again here for the restored guid.
			mRunningTimer = binder.registerForTimer(mActiveGuid);
			
		} else if (args != null) {
			mTimer = args.getParcelable("timer");
			mActiveGuid = args.getString("active_guid");
			
			// Auto-start is requested by any "autostart" int other than -1; an absent key leaves
			// it false.
			if(args.containsKey("autostart") && args.getInt("autostart") != -1)
				mShouldAutoStart = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_timer, container, false);
		
		// The light font is loaded from assets each time the view is created and is applied only
		// to the large readout and its unit label.
		Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		
		if(AppUtils.isTablet(getActivity()))
			v.setBackgroundColor(getResources().getColor(R.color.bg_timer_tablet));
		
		mTimerView = (CircleTimerView) v.findViewById(R.id.timer_view);
		
		mTimerTextView = (TextView) v.findViewById(R.id.timer_text_view);
		mTimerLabelView = (TextView) v.findViewById(R.id.timer_text_label);
		
		mTimerTextView.setTypeface(tfLight);
		mTimerLabelView.setTypeface(tfLight);
		
		mHourView = (TextView) v.findViewById(R.id.timer_text_hour);
		mMinuteView = (TextView) v.findViewById(R.id.timer_text_minute);
		mSecondView = (TextView) v.findViewById(R.id.timer_text_second);
		
		mHourLabelView = (TextView) v.findViewById(R.id.indicator_view_hour);
		mMinuteLabelView = (TextView) v.findViewById(R.id.indicator_view_minute);
		mSecondLabelView = (TextView) v.findViewById(R.id.indicator_view_second);
		
		mButtonLeft = (TextView) v.findViewById(R.id.btn_left);
		mButtonRight = (TextView) v.findViewById(R.id.btn_right);
		mButtonDivider = v.findViewById(R.id.btn_divider);
		
		mButtonLeft.setOnClickListener(mButtonListener);
		mButtonRight.setOnClickListener(mButtonListener);
		
		// Starts out showing zeros and the Start button; the real duration is shown once setTimer
		// runs in onViewCreated, when mTimerView exists.
		setValues(0, 0, 0);
		setButtons(0);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The arguments hold the timer as it was opened; restored state keeps the later one.
		if(savedInstanceState == null && getArguments() != null && getArguments().containsKey("timer")) {
			setTimer(getArguments().getParcelable("timer"));
		}
		
		if(savedInstanceState == null && getArguments() != null && getArguments().containsKey("active_guid")) {
			mActiveGuid = getArguments().getString("active_guid");
		}
		
		// This waits until the views exist, because runTimer calls setButtons.
		if(mShouldAutoStart && !mAutoStarted) {
			runTimer();
			mAutoStarted = true;
		}
		
		if(mActiveGuid != null) {
			TimerServiceBinder binder = (TimerServiceBinder) getActivity();
			mRunningTimer = binder.registerForTimer(mActiveGuid);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Only a multi-pane host is told about the replacement, and registration here happens only
		// for that host.
		if(activity instanceof BaseMultiPaneActivity) {
			((BaseMultiPaneActivity) activity).onFragmentReplaced(this);
			
			if(mActiveGuid != null) {
				TimerServiceBinder binder = (TimerServiceBinder)getActivity();
				mRunningTimer = binder.registerForTimer(mActiveGuid);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("timer", mTimer);
		outState.putBoolean("shouldAutoStart", mShouldAutoStart);
		outState.putBoolean("didAutoStart", mAutoStarted);
		outState.putString("activeGuid", mActiveGuid);
	}
	
	public void setTimer(Timer timer) {
		this.mTimer = timer;
		if(mTimerView != null)
			updateViews();
	}
	
	/**
	 * The call is ignored while no running timer is held yet, so the first one must come from
	 * registerForTimer or runTimer.
	 */
	public void setRunningTimer(RunningTimer runningTimer) {
		if(mRunningTimer != null) {
			mRunningTimer = runningTimer;
			updateTimer(mRunningTimer.getBackedTimer());
		}
	}
	
	public void setActiveGuid(String guid) {
		this.mActiveGuid = guid;
	}
	
	public void updateTimer(Timer t) {
		// An update is applied only when both guids are non-null and equal, so updates for other
		// runs or stale runs are dropped. The button state is then chosen as follows: paused and
		// running gives 2 (Resume), running gives 1 (Pause), and otherwise 0 (Start); state 3 is
		// never chosen here.
		if(mTimer != null && mTimer.getActiveGuid() != null && t.getActiveGuid() != null && mTimer.getActiveGuid().equals(t.getActiveGuid())) {
			mTimer = t;
			updateTimer(mTimer.getCurrent());
			if(mTimer.isPaused() && mTimer.isRunning()) {
				setButtons(2);
			} else if(!mTimer.isPaused() && mTimer.isRunning()) {
				setButtons(1);
			} else {
				setButtons(0);
			}
		}
	}
	
	/**
	 * Set whether this fragment should auto start the timer when it is
	 * displayed.
	 */
	public void shouldAutoStart(boolean autostart) {
		mShouldAutoStart = autostart;
	}
	
	/**
	 * Called once the activity's service is bound. It registers first, then auto-starts if that is
	 * still pending, then syncs the display from the service's copy of the timer.
	 */
	public void onServiceBound() {
		if(mActiveGuid != null) {
			TimerServiceBinder binder = (TimerServiceBinder) getActivity();
			mRunningTimer = binder.registerForTimer(mActiveGuid);
		}
		
		if(mShouldAutoStart && !mAutoStarted) {
			runTimer();
			mAutoStarted = true;
		}
		
		if(mTimer != null && mRunningTimer != null) {
			updateTimer(mRunningTimer.getBackedTimer());
		}
	}
	
	/**
	 * Shows the full configured duration rather than the time left. The milliseconds are split
	 * into units by subtracting each whole unit. For example, 3,725,000 ms gives 1 h, which leaves
	 * 125,000 ms; that gives 2 min, which leaves 5,000 ms, or 5 s.
	 */
	public void updateViews() {
		long currentTime = mTimer.getDuration();
		
		mTimerView.setDuration(currentTime);
		long hours = TimeUnit.MILLISECONDS.toHours(currentTime);
		currentTime = currentTime - TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(currentTime);
		currentTime = currentTime - TimeUnit.MINUTES.toMillis(minutes);
		long secs = TimeUnit.MILLISECONDS.toSeconds(currentTime);
		
		setValues(hours, minutes, secs);
	}
	
	private void setValues(long hours, long minutes, long secs) {
		mHourView.setText(String.format("%02d", hours));
		mMinuteView.setText(String.format("%02d", minutes));
		mSecondView.setText(String.format("%02d", secs));
		
		// Each unit and its label use the selected colour only when that unit is above zero.
		int selected = getResources().getColor(R.color.timer_selected_text);
		int unselected = getResources().getColor(R.color.timer_unselected_text);
		
		if(hours > 0) {
			mHourLabelView.setTextColor(selected);
			mHourView.setTextColor(selected);
		} else {
			mHourLabelView.setTextColor(unselected);
			mHourView.setTextColor(unselected);
		}
		
		if(minutes > 0) {
			mMinuteLabelView.setTextColor(selected);
			mMinuteView.setTextColor(selected);
		} else {
			mMinuteLabelView.setTextColor(unselected);
			mMinuteView.setTextColor(unselected);
		}
		
		if(secs > 0) {
			mSecondLabelView.setTextColor(selected);
			mSecondView.setTextColor(selected);
		} else {
			mSecondLabelView.setTextColor(unselected);
			mSecondView.setTextColor(unselected);
		}
		
		// The large readout shows only the largest non-zero unit with its letter, so 0 h 2 min 5 s
		// shows "02" and "M". When all units are zero it shows "00" and leaves the previous letter
		// in place.
		if(hours > 0) {
			mTimerTextView.setText(String.format("%02d", hours));
			mTimerLabelView.setText("H");
		} else if(minutes > 0) {
			mTimerTextView.setText(String.format("%02d", minutes));
			mTimerLabelView.setText("M");
		} else if(secs > 0) {
			mTimerTextView.setText(String.format("%02d", secs));
			mTimerLabelView.setText("S");
		} else {
			mTimerTextView.setText("00");
		}
	}
	
	/**
	 * The codes are 0 for Start alone, 1 for Pause with Terminate, 2 for Resume with Terminate,
	 * and 3 for End alone. Any other value is treated as 0. The divider may be absent from the
	 * layout, so it is null-checked.
	 */
	public void setButtons(int buttons) {
		if(buttons == 1) {
			mButtonLeft.setText(R.string.btn_pause);
			mButtonRight.setText(R.string.btn_terminate);
			mButtonRight.setVisibility(View.VISIBLE);
			if(mButtonDivider != null)
				mButtonDivider.setVisibility(View.VISIBLE);
		} else if(buttons == 2) {
			mButtonLeft.setText(R.string.btn_resume);
			mButtonRight.setText(R.string.btn_terminate);
			mButtonRight.setVisibility(View.VISIBLE);
			if(mButtonDivider != null)
				mButtonDivider.setVisibility(View.VISIBLE);
		} else if(buttons == 3){
			mButtonLeft.setText(R.string.btn_end);
			mButtonRight.setVisibility(View.GONE);
			if(mButtonDivider != null)
				mButtonDivider.setVisibility(View.GONE);
		} else {
			mButtonLeft.setText(R.string.btn_start);
			mButtonRight.setVisibility(View.GONE);
			if(mButtonDivider != null)
				mButtonDivider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A value of -1 means there is no current time, and nothing is redrawn. Otherwise the time
	 * left goes to the circle's current value and to the units display, split the same way as in
	 * updateViews.
	 */
	private void updateTimer(long currentTime) {
		if(currentTime != -1) {
			mTimerView.setCurrent(currentTime);
			long hours = TimeUnit.MILLISECONDS.toHours(currentTime);
			currentTime = currentTime - TimeUnit.HOURS.toMillis(hours);
			long minutes = TimeUnit.MILLISECONDS.toMinutes(currentTime);
			currentTime = currentTime - TimeUnit.MINUTES.toMillis(minutes);
			long secs = TimeUnit.MILLISECONDS.toSeconds(currentTime);
			
			setValues(hours, minutes, secs);
		}
	}
	
	private void runTimer() {
		TimerServiceBinder binder = (TimerServiceBinder) getActivity();
		
		// Each run gets a reset timer and a fresh random guid. The fragment adopts the guid from
		// the service's backed timer and registers under it only when the binder returns a running
		// timer.
		mTimer.resetTimer();
		mTimer.setActiveGuid(UUID.randomUUID().toString());
		
		if(binder != null) {
			mRunningTimer = binder.runTimer(mTimer);
			if(mRunningTimer != null) {
				mActiveGuid = mRunningTimer.getBackedTimer().getActiveGuid();
				binder.registerForTimer(mActiveGuid);
			}
		}
		// The buttons switch to Pause even when no binder is available or the service returned no
		// running timer.
		setButtons(1);
	}
}
