/*
 * Lets the user build a timer duration one unit at a time and then save or start it. The hour,
 * minute and second text fields hold the values as two-digit strings. mSelectedIndex (0 hours, 1
 * minutes, 2 seconds) picks which field the circular dial edits and which maximum the dial uses.
 * The dial, the arrow buttons and taps on a unit all write into those fields, and every path
 * re-parses them with Integer.parseInt. Save inserts a row through the content provider on a
 * TimerSaveTask and reports the parsed Timer afterwards. Start builds a Timer in memory with a
 * fresh GUID and passes it straight to the listener.
 */
package com.brimelin.holotimer.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.provider.HoloTimerContract;
import com.brimelin.holotimer.util.AppUtils;
import com.brimelin.holotimer.view.CircleTimerEditView;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * The dial reports changes back through onTimeChanged because the fragment registers itself as the
 * dial's OnTimeChangeListener in onCreateView.
 */
public class TimerCreateFragment extends DialogFragment implements CircleTimerEditView.OnTimeChangeListener {
	
	/**
	 * onTimerDiscarded comes only from the close button. onTimerCreated comes either directly from
	 * Start or from TimerSaveTask after a successful insert.
	 */
	public interface OnTimerCreatedListener {
		public void onTimerDiscarded();
		public void onTimerCreated(Timer timer);
	}
	
	/**
	 * Must be set before any button is clicked, because the click handler calls it with no null
	 * check.
	 */
	OnTimerCreatedListener mListener;
	
	CircleTimerEditView mTimerEditView;
	TextView mTimerTextView;
	TextView mTimerLabelView;
	
	TextView mHourView;
	TextView mMinuteView;
	TextView mSecondView;
	
	TextView mHourLabelView;
	TextView mMinuteLabelView;
	TextView mSecondLabelView;
	
	ImageView mHourArrowUp;
	ImageView mHourArrowDown;	
	ImageView mMinuteArrowUp;
	ImageView mMinuteArrowDown;	
	ImageView mSecondArrowUp;
	ImageView mSecondArrowDown;	
	
	TextView mSaveButton;
	TextView mStartButton;
	
	View mDialogContainer;
	View mDialogCloseButton;
	
	/**
	 * Starts at seconds, matching the setViewSelection(2) call in onCreateView; it is saved under
	 * "selected" across recreation.
	 */
	int mSelectedIndex = 2;
	
	public void setOnTimerCreatedListener(OnTimerCreatedListener listener) {
		mListener = listener;
	}
	
	/**
	 * Set by the caller before the view is built; on recreation the value saved under "showClose"
	 * replaces it.
	 */
	boolean mShouldShowClose = false;
	
	public void setShouldShowClose(boolean shouldShowClose) {
		mShouldShowClose = shouldShowClose;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate so the dialog style is in place before the dialog and its views are
		// created.
		setStyle(STYLE_NORMAL, R.style.HoloTimer_Dialog);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_timercreate, container, false);
		// Loaded from assets each time the view is created; it is applied only to the large
		// readout and its unit letter.
		Typeface tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
		
		mDialogContainer = rootView.findViewById(R.id.dialog_close_container);
		
		mDialogCloseButton = rootView.findViewById(R.id.dialog_close_button);
		
		
		// Read here rather than in onViewCreated because the close container's visibility is
		// decided just below.
		if(savedInstanceState != null) {
			mShouldShowClose = savedInstanceState.getBoolean("showClose");
		}
		
		// When the layout has no close container, the code neither sets visibility nor attaches a
		// close listener.
		if(mDialogContainer != null) {
			if(mShouldShowClose) {
				mDialogContainer.setVisibility(View.VISIBLE);
			}
			else {
				mDialogContainer.setVisibility(View.GONE);
			}
			
			mDialogCloseButton.setOnClickListener(mButtonListener);
		}
		
		mTimerEditView = (CircleTimerEditView) rootView.findViewById(R.id.timer_view);
		mTimerEditView.setOnTimeChangeListener(this);
		
		mTimerTextView = (TextView) rootView.findViewById(R.id.timer_text_view);
		mTimerLabelView = (TextView) rootView.findViewById(R.id.timer_text_label);
		
		mTimerTextView.setTypeface(tfLight);
		mTimerLabelView.setTypeface(tfLight);
		
		mHourView = (TextView) rootView.findViewById(R.id.timer_text_hour);
		mMinuteView = (TextView) rootView.findViewById(R.id.timer_text_minute);
		mSecondView = (TextView) rootView.findViewById(R.id.timer_text_second);
		
		mHourLabelView = (TextView) rootView.findViewById(R.id.indicator_view_hour);
		mMinuteLabelView = (TextView) rootView.findViewById(R.id.indicator_view_minute);
		mSecondLabelView = (TextView) rootView.findViewById(R.id.indicator_view_second);
		
		mHourArrowUp = (ImageView) rootView.findViewById(R.id.timer_hour_arrow_up);
		mHourArrowDown = (ImageView) rootView.findViewById(R.id.timer_hour_arrow_down);
		mMinuteArrowUp = (ImageView) rootView.findViewById(R.id.timer_minute_arrow_up);
		mMinuteArrowDown = (ImageView) rootView.findViewById(R.id.timer_minute_arrow_down);
		mSecondArrowUp = (ImageView) rootView.findViewById(R.id.timer_second_arrow_up);
		mSecondArrowDown = (ImageView) rootView.findViewById(R.id.timer_second_arrow_down);
		
		mHourArrowUp.setOnClickListener(mArrowListener);
		mHourArrowDown.setOnClickListener(mArrowListener);
		mMinuteArrowUp.setOnClickListener(mArrowListener);
		mMinuteArrowDown.setOnClickListener(mArrowListener);
		mSecondArrowUp.setOnClickListener(mArrowListener);
		mSecondArrowDown.setOnClickListener(mArrowListener);

		// The fields must always hold integer text, since isTimeSelected and every click handler
		// parse them.
		mHourView.setText("00");
		mMinuteView.setText("00");
		mSecondView.setText("00");
		
		mHourView.setOnClickListener(mTextListener);
		mMinuteView.setOnClickListener(mTextListener);
		mSecondView.setOnClickListener(mTextListener);
		
		mHourLabelView.setOnClickListener(mTextListener);
		mMinuteLabelView.setOnClickListener(mTextListener);
		mSecondLabelView.setOnClickListener(mTextListener);
		
		mTimerEditView.setMaxDuration(CircleTimerEditView.MAX_SECONDS);
		
		mSaveButton = (TextView) rootView.findViewById(R.id.create_btn_save);
		mSaveButton.setOnClickListener(mButtonListener);
		
		mStartButton = (TextView) rootView.findViewById(R.id.create_btn_start);
		mStartButton.setOnClickListener(mButtonListener);
		
		// Highlights seconds, shows only the second arrows and sets the dial maximum for seconds.
		setViewSelection(2);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs after onCreateView, so the saved strings overwrite the "00" defaults. The dial then
		// gets the selected unit's value; for example, a saved minute "05" with selected 1 gives
		// setTime(5).
		if(savedInstanceState != null) {
			mHourView.setText(savedInstanceState.getString("hour"));
			mMinuteView.setText(savedInstanceState.getString("minute"));
			mSecondView.setText(savedInstanceState.getString("second"));
			
			mSelectedIndex = savedInstanceState.getInt("selected");

            Log.d("HoloTimer", "Minutes: "+savedInstanceState.getString("minute"));
			
			// Gives the dial the unit's maximum before its value is set in the switch below.
			setViewSelection(mSelectedIndex);
			
			switch(mSelectedIndex) {
			case 0:
                mTimerEditView.setTime(Integer.parseInt(savedInstanceState.getString("hour")));
				break;
			case 1:
                mTimerEditView.setTime(Integer.parseInt(savedInstanceState.getString("minute")));
				break;
			case 2:
                mTimerEditView.setTime(Integer.parseInt(savedInstanceState.getString("second")));
				break;
			}
		}
		
		// Save and Start stay disabled while all three fields read zero, both on first show and
		// after a restore.
		setButtonsEnabled(isTimeSelected());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the displayed strings as they are; onViewCreated restores them and parses them
		// back to ints.
		outState.putString("hour", mHourView.getText().toString());
		outState.putString("minute", mMinuteView.getText().toString());
		outState.putString("second", mSecondView.getText().toString());

		outState.putInt("selected", mSelectedIndex);
        outState.putBoolean("showClose", mShouldShowClose);

        Log.d("HoloTimer", "Saved state..."+mMinuteView.getText().toString());
	}
	
	@Override
	public void onTimeChanged(int value) {
		// Pads to two digits, so 7 becomes "07". The same string goes to the large readout and to
		// whichever field is selected, with H, M or S as the readout label.
		String timeString = String.format("%02d", value);
		mTimerTextView.setText(timeString);
		
		switch(mSelectedIndex) {
		case 0:
			mHourView.setText(timeString);
			mTimerLabelView.setText("H");
			break;
		case 1:
			mMinuteView.setText(timeString);
			mTimerLabelView.setText("M");
			break;
		case 2:
			mSecondView.setText(timeString);
			mTimerLabelView.setText("S");
			break;
		}
		
		// Rechecked on every dial change, so moving the only nonzero unit back to 0 disables both
		// buttons again.
		setButtonsEnabled(isTimeSelected());
	}
	
	/**
	 * Marks one unit as active: its field and label get the selected colour, only its arrows are
	 * shown, and the dial gets that unit's maximum. Values other than 0 to 2 change nothing.
	 */
	private void setViewSelection(int selected) {
		
		switch(selected) {
		case 0:
			mHourView.setTextColor(getResources().getColor(R.color.timer_selected_text));
			mMinuteView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			mSecondView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			
			mHourLabelView.setTextColor(getResources().getColor(R.color.timer_selected_text));
			mMinuteLabelView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			mSecondLabelView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			
			mHourArrowUp.setVisibility(View.VISIBLE);
			mHourArrowDown.setVisibility(View.VISIBLE);	
			mMinuteArrowUp.setVisibility(View.GONE);
			mMinuteArrowDown.setVisibility(View.GONE);	
			mSecondArrowUp.setVisibility(View.GONE);
			mSecondArrowDown.setVisibility(View.GONE);	
			
			mTimerEditView.setMaxDuration(CircleTimerEditView.MAX_HOURS);
			break;
		case 1:
			mHourView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			mMinuteView.setTextColor(getResources().getColor(R.color.timer_selected_text));
			mSecondView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			
			mHourLabelView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			mMinuteLabelView.setTextColor(getResources().getColor(R.color.timer_selected_text));
			mSecondLabelView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			
			mMinuteArrowUp.setVisibility(View.VISIBLE);
			mMinuteArrowDown.setVisibility(View.VISIBLE);	
			mHourArrowUp.setVisibility(View.GONE);
			mHourArrowDown.setVisibility(View.GONE);	
			mSecondArrowUp.setVisibility(View.GONE);
			mSecondArrowDown.setVisibility(View.GONE);	
			
			mTimerEditView.setMaxDuration(CircleTimerEditView.MAX_MINUTES);
			break;
		case 2:
			mSecondView.setTextColor(getResources().getColor(R.color.timer_selected_text));
			mHourView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			mMinuteView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			
			mHourLabelView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			mMinuteLabelView.setTextColor(getResources().getColor(R.color.timer_unselected_text));
			mSecondLabelView.setTextColor(getResources().getColor(R.color.timer_selected_text));
			
			mSecondArrowUp.setVisibility(View.VISIBLE);
			mSecondArrowDown.setVisibility(View.VISIBLE);	
			mHourArrowUp.setVisibility(View.GONE);
			mHourArrowDown.setVisibility(View.GONE);	
			mMinuteArrowUp.setVisibility(View.GONE);
			mMinuteArrowDown.setVisibility(View.GONE);	
			
			mTimerEditView.setMaxDuration(CircleTimerEditView.MAX_SECONDS);
			break;
		}
	}
	
	/**
	 * Save and Start are always enabled or disabled together.
	 */
	private void setButtonsEnabled(boolean enabled) {
		if(enabled) {
			mSaveButton.setEnabled(true);
			mStartButton.setEnabled(true);
		}
		else {
			mSaveButton.setEnabled(false);
			mStartButton.setEnabled(false);
		}
	}
	
	/**
	 * True when at least one field parses to a nonzero value; for example 00:00:05 gives true and
	 * 00:00:00 gives false.
	 */
	private boolean isTimeSelected() {
        int hours = Integer.parseInt(mHourView.getText().toString());
        int minutes = Integer.parseInt(mMinuteView.getText().toString());
        int seconds = Integer.parseInt(mSecondView.getText().toString());

        boolean isSelected = false;

        if(hours != 0)
            isSelected = true;
        if(minutes != 0)
            isSelected = true;
        if(seconds != 0)
            isSelected = true;
		
		return isSelected;
	}
	
	/**
	 * Shared by the close, save and start buttons; the view id decides which path runs.
	 */
	View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			if(view.getId() == R.id.dialog_close_button) {
				mListener.onTimerDiscarded();
			}
			else {	
				// Built before the button is known; only the save path executes it, and the start
				// path returns first.
				TimerSaveTask task = new TimerSaveTask(getActivity(), mListener);
				
				// The L suffixes make the products long. For example 01:02:03 gives 3600000 +
				// 120000 + 3000 = 3723000 ms.
				long millisFromHours = Integer.parseInt(mHourView.getText().toString()) * 3600000L;
				long millisFromMinutes = Integer.parseInt(mMinuteView.getText().toString()) * 60000L;
				long millisFromSeconds = Integer.parseInt(mSecondView.getText().toString()) * 1000L;
				
				// The progress dialog opened here stays up until TimerSaveTask.onPostExecute
				// dismisses it.
				if(view.getId() == R.id.create_btn_save) {
					ProgressFragment.createAndShow(getActivity().getSupportFragmentManager(), getString(R.string.progress_saving));
					task.setShouldSave(true);
				}
				// Start does not use the provider here: the Timer is built with the default label,
				// the summed duration and a new GUID, and is handed over at once. The progress
				// dialog is shown and then dismissed right away.
				if(view.getId() == R.id.create_btn_start) {
					ProgressFragment.createAndShow(getActivity().getSupportFragmentManager(), getString(R.string.progress_starting));
					String guid = UUID.randomUUID().toString();
					Timer timer = new Timer();
					timer.setLabel(getString(R.string.default_timer_label));
					timer.setDuration(millisFromHours + millisFromMinutes + millisFromSeconds);
					timer.setGuid(guid);
					mListener.onTimerCreated(timer);
					ProgressFragment.dismissFragment();
					return;
				}
				
				// Only the save button reaches this line, because close is handled above and start
				// returns early.
				task.execute(millisFromHours + millisFromMinutes + millisFromSeconds);
			}
		}
	};
	
	/**
	 * Steps the visible unit by one within 0 to its maximum and updates both the dial and the
	 * text. For example, an hour of "09" becomes 10 and "10". An up press at the maximum or a down
	 * press at 0 leaves everything unchanged.
	 */
	View.OnClickListener mArrowListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.timer_hour_arrow_up:
				int hourUp = Integer.parseInt(mHourView.getText().toString());
				if(hourUp < CircleTimerEditView.MAX_HOURS) {
					hourUp++;
					
					mTimerEditView.setTime(hourUp);
					mHourView.setText(String.format("%02d", hourUp));
				}
				break;
			case R.id.timer_hour_arrow_down:
				int hourDown = Integer.parseInt(mHourView.getText().toString());
				if(hourDown > 0) {
					hourDown--;
					
					mTimerEditView.setTime(hourDown);
					mHourView.setText(String.format("%02d", hourDown));
				}
				break;
			case R.id.timer_minute_arrow_up:
				int minuteUp = Integer.parseInt(mMinuteView.getText().toString());
				if(minuteUp < CircleTimerEditView.MAX_MINUTES) {
					minuteUp++;
					
					mTimerEditView.setTime(minuteUp);
					mMinuteView.setText(String.format("%02d", minuteUp));
				}
				break;
			case R.id.timer_minute_arrow_down:
				int minuteDown = Integer.parseInt(mMinuteView.getText().toString());
				if(minuteDown > 0) {
					minuteDown--;
					
					mTimerEditView.setTime(minuteDown);
					mMinuteView.setText(String.format("%02d", minuteDown));
				}
				break;
			case R.id.timer_second_arrow_up:
				int secondUp = Integer.parseInt(mSecondView.getText().toString());
				if(secondUp < CircleTimerEditView.MAX_SECONDS) {
					secondUp++;
					
					mTimerEditView.setTime(secondUp);
					mSecondView.setText(String.format("%02d", secondUp));
				}
				break;
			case R.id.timer_second_arrow_down:
				int secondDown = Integer.parseInt(mSecondView.getText().toString());
				if(secondDown > 0) {
					secondDown--;
					
					mTimerEditView.setTime(secondDown);
					mSecondView.setText(String.format("%02d", secondDown));
				}
				break;
			}
		}
	};
	
	/**
	 * Tapping a unit's number or its label makes that unit active. The dial gets the unit's
	 * maximum and current value, and setViewSelection then repaints the highlight and the arrows.
	 */
	View.OnClickListener mTextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Stays 0 if the clicked id matches none of the three units; the dial is then set to 0
			// while the selection stays unchanged.
			int time = 0;
			
			if(view.getId() == R.id.timer_text_second || view.getId() == R.id.indicator_view_second) {
				mSelectedIndex = 2;
				time = Integer.parseInt(mSecondView.getText().toString());
				mTimerEditView.setMaxDuration(CircleTimerEditView.MAX_SECONDS);
			}

			if(view.getId() == R.id.timer_text_minute || view.getId() == R.id.indicator_view_minute) {
				mSelectedIndex = 1;
				time = Integer.parseInt(mMinuteView.getText().toString());
				mTimerEditView.setMaxDuration(CircleTimerEditView.MAX_MINUTES);
			}

			if(view.getId() == R.id.timer_text_hour || view.getId() == R.id.indicator_view_hour) {
				mSelectedIndex = 0;
				time = Integer.parseInt(mHourView.getText().toString());
				mTimerEditView.setMaxDuration(CircleTimerEditView.MAX_HOURS);
			}
			
			// Called after setMaxDuration in the matching branch, so the value is applied with the
			// new unit's range.
			mTimerEditView.setTime(time);
			setViewSelection(mSelectedIndex);
		}
	};

    /**
     * Static and holds only weak references, so a pending task keeps neither the activity nor the
     * listener alive. If the context is gone, nothing is inserted. If only the listener is gone,
     * the row is still inserted but not reported.
     */
    static class TimerSaveTask extends AsyncTask<Long, Void, Timer> {

        boolean mShouldSave = false;

        public void setShouldSave(boolean shouldSave) {
            mShouldSave = shouldSave;
        }

        final WeakReference<Context> mContextRef;
        final WeakReference<OnTimerCreatedListener> mListenerRef;

        public TimerSaveTask(Context context, OnTimerCreatedListener listener) {
            mContextRef = new WeakReference<Context>(context);
            mListenerRef = new WeakReference<OnTimerCreatedListener>(listener);
        }

        /**
         * Expects the duration in milliseconds in longs[0]. It inserts a row with the default
         * label, a new GUID and that duration, then reads the row back from the URI the insert
         * returned. It returns null if the context is gone, the insert returns null, or the query
         * yields no row.
         */
        @Override
        protected Timer doInBackground(Long... longs) {
            // Get context
            Context context = mContextRef.get();
            Timer timer = null;

            if(context != null) {

                // Get content resolver
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();

                String guid = UUID.randomUUID().toString();

                values.put("label", context.getString(R.string.default_timer_label));
                values.put("guid", guid);
                values.put("duration_millis", longs[0]);

                Uri uri = resolver.insert(HoloTimerContract.Timers.CONTENT_URI, values);

                if(uri != null) {
                    Cursor cursor = resolver.query(uri, null, null, null, null);

                    // On a fresh cursor, moveToNext moves to the first row, so only the first row
                    // returned is parsed.
                    if(cursor != null && cursor.moveToNext()) {
                        timer = AppUtils.parseTimer(cursor);
                    }
                    // The cursor is closed whether or not a row was found.
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            }

            return timer;
        }

        @Override
        protected void onPostExecute(Timer timer) {

            OnTimerCreatedListener listener = mListenerRef.get();

            ProgressFragment.dismissFragment();

            if(listener != null && timer != null) {
                listener.onTimerCreated(timer);
            }
        }
    }
}
