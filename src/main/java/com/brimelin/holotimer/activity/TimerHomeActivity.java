/*
 * Hosts the timer home screen and carries out the TimerServiceBinder calls by forwarding them to
 * TimerService. It binds to the service in onStart and unbinds in onStop, and while unbound each
 * binder method returns null or does nothing. On tablets, onSubstituteFragmentForActivityLaunch
 * offers a TimerFragment in timer_fragment_container instead of an activity launch.
 * onFragmentReplaced then loads that fragment's timer and autostart flag from its arguments, and
 * service tick and end callbacks refresh the fragment, which is found by the tag "timer-fragment".
 * onCreate also starts background ringtone-copy and upgrade tasks and selects the pager tab given
 * by the "tab" extra.
 */
package com.brimelin.holotimer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.fragment.TimerCreateFragment;
import com.brimelin.holotimer.fragment.TimerFragment;
import com.brimelin.holotimer.fragment.TimerPagerFragment;
import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.service.TimerService;
import com.brimelin.holotimer.service.TimerServiceBinder;
import com.brimelin.holotimer.util.AppUtils;
import com.brimelin.holotimer.widget.RunningTimerTickListener;
import com.brimelin.holotimer.widget.TimersDidChangeListener;

import java.util.ArrayList;

public class TimerHomeActivity extends BaseMultiPaneActivity implements TimerServiceBinder
{
    // Our service object
    TimerService mService;
    
    // flag to determine active service state binding status
    boolean mBound = false;
    
    /**
     * The listener handed over last. onServiceConnected passes it to the service each time the
     * binding completes.
     */
    TimersDidChangeListener mChangeListener;
    
    /**
     * The same instance is passed to bindService and unbindService; unbinding only matches a
     * connection object that was bound.
     */
    ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // We've bound to TimerService, cast the IBinder and get the TimerService instance
            TimerService.ServiceBinder binder = (TimerService.ServiceBinder) service;
            // The cast only works when the IBinder is TimerService's own ServiceBinder, so the
            // service must return that class from its binding.
            mService = binder.getService();
            mBound = true;
            
            // The timer fragment may already be on screen before the binding finishes, for example
            // right after a tablet substitution, so it is told that the service is now usable.
            TimerFragment timerFrag = (TimerFragment) getSupportFragmentManager()
                    .findFragmentByTag("timer-fragment");
            if (timerFrag != null)
            {
                timerFrag.onServiceBound();
            }
            
            // The listener saved by setTimersDidChangeListener is handed over again here, so it
            // reaches the service even if it was set before the first binding or before a rebind
            // after onStop.
            if (mChangeListener != null)
            {
                mService.setTimersDidChangeListener(mChangeListener);
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; mService keeps its old reference but is not used, because
            // every binder method checks mBound first.
            mBound = false;
            Log.d("HoloTimer", "Warning: we disconnected biatch.");
        }
    };
    
    // A callback to implement for listening to specific timer ticks. Register and unregister
    // as needed.
    RunningTimerTickListener mTickListener = new RunningTimerTickListener()
    {
        // Each tick pushes the running timer's backing Timer into the fragment. Nothing happens
        // when no fragment with that tag is attached.
        @Override
        public void onTimerTick(RunningTimer timer)
        {
            // Get our main timer fragment.
            TimerFragment timerFrag = (TimerFragment) getSupportFragmentManager()
                    .findFragmentByTag("timer-fragment");
            
            if (timerFrag != null)
            {
                timerFrag.updateTimer(timer.getBackedTimer());
            }
        }
        
        @Override
        public void onTimerEnded(RunningTimer timer)
        {
            // Get our main timer fragment.
            TimerFragment timerFrag = (TimerFragment) getSupportFragmentManager()
                    .findFragmentByTag("timer-fragment");
            
            if (timerFrag != null)
            {
                timerFrag.updateTimer(timer.getBackedTimer());
                // After the last update the fragment's button state is switched; what the value 3
                // selects is decided inside TimerFragment.
                timerFrag.setButtons(3);
            }
        }
    };
    
    // Copies the sonar ringtone in the background
    static class RingtoneTask extends AsyncTask<Context, Void, Void>
    {
        /**
         * params[0] is the Context handed to execute. The class is static, so the task holds no
         * hidden reference to the activity.
         */
        @Override
        protected Void doInBackground(Context... params)
        {
            // Save the ringtone to the download location
            AppUtils.saveSonarRingtone(params[0]);
            
            return null;
        }
    }
    
    // Runs the upgrade steps in the background
    static class UpgradeTask extends AsyncTask<Context, Void, Void>
    {
        @Override
        protected Void doInBackground(Context... params)
        {
            // Runs on every onCreate, because it is started unconditionally there.
            AppUtils.doUpgradeStuff(params[0]);
            
            return null;
        }
    }
    
    // A callback invoked when a timer is created on a TimerCreateFragment.
    public TimerCreateFragment.OnTimerCreatedListener mTimerListener = new TimerCreateFragment.OnTimerCreatedListener()
    {
        @Override
        public void onTimerCreated(Timer newTimer)
        {
            // Close the TimerCreateFragment
            Fragment dialog = getSupportFragmentManager().findFragmentByTag(
                    "create_dialog");
            // The dialog may already be gone, and the null check keeps remove from being called
            // with nothing to remove.
            if (dialog != null)
            {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.remove(dialog);
                trans.commit();
            }
            
            // The "timer" and "autostart" keys are read back in onFragmentReplaced; an autostart
            // of 1 passes its greater-than -1 test, so the new timer starts on its own.
            Intent launchTimerActivity = new Intent(TimerHomeActivity.this, TimerActivity.class);
            launchTimerActivity.putExtra("timer", newTimer);
            launchTimerActivity.putExtra("autostart", 1);
            openActivityOrFragment(launchTimerActivity);
        }
        
        @Override
        public void onTimerDiscarded()
        {
            // Close the TimerCreateFragment
            Fragment dialog = getSupportFragmentManager().findFragmentByTag(
                    "create_dialog");
            if (dialog != null)
            {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.remove(dialog);
                trans.commit();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timerhome);
        
        getActivityHelper().setupActionBar(getString(R.string.app_name), true);
        
        // On tablets the container gets its tablet background and an empty placeholder view until
        // a TimerFragment is substituted into it.
        if (AppUtils.isTablet(this))
        {
            // Set the background
            View contentFrame = findViewById(R.id.timer_fragment_container);
            if (contentFrame != null)
            {
                contentFrame.setBackgroundColor(getResources().getColor(R.color.bg_timer_tablet));
                // The view is inflated against the container with attachToRoot false, so it gets
                // the container's layout params, and it is then added by hand.
                View emptyCont = getLayoutInflater().inflate(R.layout.container_empty,
                        (ViewGroup) contentFrame, false);
                ((ViewGroup) contentFrame).addView(emptyCont);
            }
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // The ringtone copy runs only on Froyo or later, and only while the COPIED_RINGTONES
        // preference is still false or unset.
        if (AppUtils.isFroyo() && !prefs.getBoolean("com.brimelin.holotimer.pref.COPIED_RINGTONES", false))
        {
            new RingtoneTask().execute(TimerHomeActivity.this);
        }
        
        new UpgradeTask().execute(this);
        
        // Select the requested tab.
        int tabSel = getIntent().getIntExtra("tab", 0);
        
        // The tab index defaults to 0 when the intent has no "tab" extra. The pager fragment may
        // be missing from this layout, hence the null check.
        TimerPagerFragment pagerFrag = (TimerPagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_timer_pager);
        if (pagerFrag != null)
        {
            pagerFrag.setTabSelected(tabSel);
        }
    }
    
    @Override
    public void onStart()
    {
        // Binding here and unbinding in onStop keeps the service connection limited to the time
        // the activity is visible.
        super.onStart();
        
        // Bind to the service.
        doBindService();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with doBindService in onStart. After this call the binder methods return null
        // until the next onServiceConnected.
        doUnbindService();
    }
    
    @Override
    public boolean onCreateActionBarMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.list_menu_items, menu);
        
        // Return true since the menu should be shown.
        return true;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // From Honeycomb on, the items are inflated here; below that, only onCreateActionBarMenu
        // inflates them.
        if (AppUtils.isHoneycomb())
        {
            getMenuInflater().inflate(R.menu.list_menu_items, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for menu_new; every other item takes the superclass result.
        boolean retVal = true;
        
        switch (item.getItemId())
        {
            case R.id.menu_new:
            {
                // Tablets show the create dialog under the tag "create_dialog", which
                // mTimerListener later looks up to remove it. Phones open CreateTimerActivity
                // instead.
                if (AppUtils.isTablet(this))
                {
                    TimerCreateFragment dialog = (TimerCreateFragment) Fragment
                            .instantiate(this, TimerCreateFragment.class.getName());
                    dialog.setShouldShowClose(true);
                    dialog.setOnTimerCreatedListener(mTimerListener);
                    dialog.show(getSupportFragmentManager(), "create_dialog");
                }
                else
                {
                    Intent intent = new Intent(this, CreateTimerActivity.class);
                    startActivity(intent);
                }
                break;
            }
            
            default:
            {
                retVal = super.onOptionsItemSelected(item);
                break;
            }
        }
        
        return retVal;
    }
    
    @Override
    protected FragmentReplaceInfo[] onSubstituteFragmentForActivityLaunch(String activity)
    {
        FragmentReplaceInfo timerFrag = new FragmentReplaceInfo(TimerFragment.class,
                "timer-fragment", R.id.timer_fragment_container);
        
        FragmentReplaceInfo[] infos = new FragmentReplaceInfo[] { timerFrag };
        
        // Phones get null, so no fragment takes the place of the launched activity.
        return (AppUtils.isTablet(this)) ? infos : null;
    }
    
    @Override
    public void onFragmentWillBeReplaced(Fragment previousFragment)
    {
    }
    
    @Override
    public void onFragmentReplaced(Fragment newFragment)
    {
        // When we replace the timer fragment, set the timer.
        if (newFragment != null)
        {
            // The cast relies on TimerFragment being the only fragment listed by
            // onSubstituteFragmentForActivityLaunch.
            TimerFragment timerFrag = (TimerFragment) newFragment;
            if (newFragment.getArguments() != null)
            {
                timerFrag.setTimer(newFragment.getArguments().getParcelable(
                        "timer"));
                
                // A missing extra gives -1 and the timer does not start on its own; an autostart
                // of 0 or more, such as the 1 set in mTimerListener, turns autostart on.
                int autostart = newFragment.getArguments().getInt("autostart",
                        -1);
                if (autostart > -1)
                {
                    timerFrag.shouldAutoStart(true);
                }
            }
        }
    }
    
    private void doBindService()
    {
        // Bind to TimerService
        bindService(new Intent(this, TimerService.class), mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }
    
    private void doUnbindService()
    {
        // Unbinding brings no onServiceDisconnected, so the flag is cleared here and the binder
        // methods wait for the next onServiceConnected.
        mBound = false;
        // unbindService throws when this connection is not currently bound; the exception is
        // logged and ignored, so onStop always finishes.
        try
        {
            unbindService(mServiceConnection);
        }
        catch (Exception e)
        {
            Log.w("HoloTimer",
                    "Warning: Unable to unbind from the service... " + String.valueOf(e));
        }
    }
    
    /**
     * Returns null while unbound, so callers must handle a null RunningTimer. The service is given
     * null as its second argument.
     */
    @Override
    public RunningTimer runTimer(Timer timer)
    {
        // Start a new timer
        return (mBound) ? mService.startTimer(timer, null) : null;
    }
    
    @Override
    public void pauseTimer(RunningTimer timer)
    {
        if (mBound && timer != null)
        {
            mService.pauseTimer(timer);
        }
    }
    
    @Override
    public RunningTimer resumeTimer(RunningTimer timer)
    {
        return (mBound && timer != null) ? mService.resumeTimer(timer) : null;
    }
    
    @Override
    public void terminateTimer(RunningTimer timer)
    {
        if (mBound && timer != null)
        {
            mService.terminateTimer(timer);
        }
    }
    
    /**
     * The service gets the RunningTimer's backing Timer, not the RunningTimer itself.
     */
    @Override
    public void endTimer(RunningTimer timer)
    {
        if (mBound && timer != null)
        {
            mService.endTimer(timer.getBackedTimer());
        }
    }
    
    /**
     * Needs no service; it only pushes the timer into the timer fragment when one is attached.
     */
    @Override
    public void updateTimer(Timer timer)
    {
        // Get our main timer fragment.
        TimerFragment timerFrag = (TimerFragment) getSupportFragmentManager().findFragmentByTag(
                "timer-fragment");
        
        if (timerFrag != null)
        {
            timerFrag.setTimer(timer);
        }
    }
    
    @Override
    public boolean isServiceConnected()
    {
        return mBound;
    }
    
    @Override
    public ArrayList<RunningTimer> getRunningTimers()
    {
        // Null means not bound, which is a different case from an empty list of running timers.
        return (mBound) ? mService.getRunningTimers() : null;
    }
    
    @Override
    public void setTimersDidChangeListener(TimersDidChangeListener listener)
    {
        // The listener is kept for onServiceConnected, and while bound it also goes straight to
        // the service.
        mChangeListener = listener;
        if (mBound)
        {
            mService.setTimersDidChangeListener(listener);
        }
    }
    
    @Override
    public RunningTimer registerForTimer(String guid)
    {
        // Hooks this activity's tick listener to the running timer with the given guid, so its
        // ticks and end reach the timer fragment; returns null while unbound.
        return (mBound) ? mService.registerRunningTimer(guid, mTickListener) : null;
    }
}
