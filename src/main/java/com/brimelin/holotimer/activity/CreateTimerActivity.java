/*
 * Hosts the timer creation fragment and, once it reports a new timer, replaces itself with the
 * timer screen set to start that timer at once. On a fresh start the fragment is added under a
 * tag. After recreation the fragment manager already holds one, which is found by that same tag.
 * Either way this activity registers as its listener.
 */
package com.brimelin.holotimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.fragment.TimerCreateFragment;
import com.brimelin.holotimer.model.Timer;

public class CreateTimerActivity extends BaseActivity implements TimerCreateFragment.OnTimerCreatedListener {
	
	private static final String TAG_CREATE_FRAGMENT = "fragment_create";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createtimer);
		getActivityHelper().setupActionBar(getResources().getString(R.string.menu_label_new), false);
		
		TimerCreateFragment tcf = null;
		// The tag lookup keeps a recreated activity from stacking a second fragment over the one
		// the fragment manager restored.
		if (getSupportFragmentManager().findFragmentByTag(TAG_CREATE_FRAGMENT) == null) {
            // Create new fragment to add
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            tcf = (TimerCreateFragment)Fragment.instantiate(this, TimerCreateFragment.class.getName());
            ft.add(R.id.create_fragment_container, tcf, TAG_CREATE_FRAGMENT);
            ft.commit();
        }
		else {
			tcf = (TimerCreateFragment)getSupportFragmentManager().findFragmentByTag(TAG_CREATE_FRAGMENT);
		}
		
		if (tcf != null) {
			// Set on every create, including after recreation, so the fragment reports to the
			// current activity instance.
			tcf.setOnTimerCreatedListener(this);
			Log.d("HoloTimer", "Set timer created listener...");
		}
	}

	
	@Override
	public void onTimerCreated(Timer timer) {
		// finish() only schedules teardown, so the intent below still starts. Any autostart value
		// other than -1 makes TimerActivity start the timer; 1 is passed here.
		finish();
		Intent intent = new Intent(this, TimerActivity.class);
		intent.putExtra("timer", timer);
		intent.putExtra("autostart", 1);
		startActivity(intent);
	}
	
	/**
	 * The timer wasn't created; nothing to do.
	 */
	@Override
	public void onTimerDiscarded() {
	}
}
