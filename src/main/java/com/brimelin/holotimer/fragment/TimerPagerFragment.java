/*
 * Hosts a two-page ViewPager, page 0 showing saved timers and page 1 running timers, each a
 * TimerListFragment given the matching "type" argument. Above it sits a track of two buttons whose
 * tags hold their page index; tapping one moves the pager. Each page change shows the indicator
 * under the selected button and hides the other. setTabSelected chooses the first page and only
 * takes effect if called before onActivityCreated.
 */
package com.brimelin.holotimer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimelin.holotimer.R;

public class TimerPagerFragment extends Fragment {

    private ViewGroup mTrack;
    private ViewPager mTimerPager;
    /**
     * The page shown first, read once in onActivityCreated.
     */
    private int mTabSelected = 0;

    private class TimerPagerAdapter extends FragmentPagerAdapter {
        public TimerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Any position other than 0 gives the running list; getCount limits positions to 0 and
            // 1.
            if (pos == 0) {
               return createNewFragment(TimerListFragment.TYPE_SAVED);
            } else {
               return createNewFragment(TimerListFragment.TYPE_RUNNING);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public TimerPagerFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HoloTimer", "Creating the pager fragment...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_timerpager, container, false);
        mTrack = (ViewGroup) v.findViewById(R.id.track);

        mTimerPager = (ViewPager) v.findViewById(R.id.timer_list_pager);
        // A limit of 3 exceeds the two pages, so both list fragments stay alive along with their
        // loader and change listener.
        mTimerPager.setOffscreenPageLimit(3);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PageChangeListener listener = new PageChangeListener();
        mTimerPager.setOnPageChangeListener(listener);

        // Page fragments are added through the same FragmentManager that holds this fragment.
        TimerPagerAdapter adapter = new TimerPagerAdapter(getFragmentManager());
        mTimerPager.setAdapter(adapter);

        // Zero width with weight 1 splits the track evenly between the two buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        // Add order must match page order, because changeTabs and onPageSelected find buttons by
        // child index.
        mTrack.addView(createTrackButton(0, R.string.tab_label_saved), params);
        mTrack.addView(createTrackButton(1, R.string.tab_label_running), params);

        if (mTimerPager != null) {
            // The indicator is set directly because selecting the current page may not fire
            // onPageSelected.
            mTimerPager.setCurrentItem(mTabSelected, false);
            changeTabs(mTabSelected);
        }

        Log.d("HoloTimer", "onActivityCreated for TimerPagerFragment...");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setTabSelected(int tab) {
        mTabSelected = tab;
    }

    /**
     * Assumes exactly two buttons: for pos 1, button 0 is the one hidden.
     */
    private void changeTabs(int pos) {
        View selectedBtn = mTrack.getChildAt(pos);
        View nonSelectedBtn;
        if (pos == 0) {
            nonSelectedBtn = mTrack.getChildAt(1);
        } else {
            nonSelectedBtn = mTrack.getChildAt(0);
        }
        selectedBtn.findViewById(R.id.track_button_indicator).setVisibility(View.VISIBLE);
        nonSelectedBtn.findViewById(R.id.track_button_indicator).setVisibility(View.GONE);
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int i) {
            // Same indicator switch as changeTabs, driven by swipes and track clicks.
            View selectedBtn = mTrack.getChildAt(i);
            View nonSelectedBtn;
            if (i == 0) {
                nonSelectedBtn = mTrack.getChildAt(1);
            } else {
                nonSelectedBtn = mTrack.getChildAt(0);
            }
            selectedBtn.findViewById(R.id.track_button_indicator).setVisibility(View.VISIBLE);
            nonSelectedBtn.findViewById(R.id.track_button_indicator).setVisibility(View.GONE);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }
    }

    private TimerListFragment createNewFragment(int type) {
        // The type goes into the arguments so the fragment can read it back in onCreate after
        // recreation.
        TimerListFragment fragment = (TimerListFragment)Fragment.instantiate(getActivity(), TimerListFragment.class.getName());
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    private final View.OnClickListener mTrackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the Integer page index set in createTrackButton.
            int tag = (Integer) view.getTag();
            mTimerPager.setCurrentItem(tag, true);
        }
    };

    private View createTrackButton(int tag, int labelResId) {
        // Inflating against mTrack without attaching gives correct layout params;
        // onActivityCreated adds the view with its own weighted params.
        View v = getActivity().getLayoutInflater().inflate(R.layout.track_button, mTrack, false);
        v.setTag(tag);
        v.setOnClickListener(mTrackClickListener);
        TextView trackText = (TextView) v.findViewById(R.id.track_button_text_view);
        trackText.setText(labelResId);
        return v;
    }

}
