/*
 * Shows a list of RunningTimer objects as ClickableListItem rows with a label, the current time
 * and a play or pause icon. newView inflates a row, stores its child views in a ViewHolder tag and
 * registers this adapter as the row's click listener. getView fills the row and attaches the timer
 * and its position to it. A tap on the left region, which is the status icon, pauses or resumes
 * the timer through the TimerServiceBinder and swaps the icon at once. A tap on the right region
 * is passed on to the OnContextMenuClickedListener.
 */
package com.brimelin.holotimer.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelin.holotimer.R;
import com.brimelin.holotimer.model.RunningTimer;
import com.brimelin.holotimer.model.Timer;
import com.brimelin.holotimer.service.TimerServiceBinder;
import com.brimelin.holotimer.util.AppUtils;

import java.util.ArrayList;

public class RunningTimerListAdapter extends BaseAdapter implements ClickableListItemListener {

    private ArrayList<RunningTimer> mItems = new ArrayList<RunningTimer>();
    private TimerServiceBinder mServiceBinder;
    private OnContextMenuClickedListener mMenuListener;
    private Context mContext;

    /**
     * Caches a row's child views so getView avoids calling findViewById each time.
     */
    static class ViewHolder {
        public TextView labelView;
        public TextView currentTimeView;
        public ImageView statusIndicatorView;
    }

    public RunningTimerListAdapter(Context context) {
        mContext = context;
    }
    
    /**
     * Keeps the caller's list itself rather than a copy, then refreshes the list view.
     */
    public void setItems(ArrayList<RunningTimer> timers) {
        mItems = timers;
        notifyDataSetChanged();
    }
    
    /**
     * Must be set before any left-region tap, because onClickableItemClicked calls it without a
     * null check.
     */
    public void setTimerServiceBinder(TimerServiceBinder binder) {
        mServiceBinder = binder;
    }
    
    public void setOnContextMenuClickListener(OnContextMenuClickedListener menuListener) {
        mMenuListener = menuListener;
    }
    
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public RunningTimer getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Only new rows are inflated; a recycled convertView already carries a ViewHolder tag
            // from newView.
            rowView = newView(parent);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        RunningTimer runningTimer = mItems.get(position);
        Timer timer = runningTimer.getBackedTimer();

        ClickableListItem cli = (ClickableListItem) rowView;
        
        holder.labelView.setText(timer.getLabel());
        holder.currentTimeView.setText(AppUtils.getFormattedTime(timer.getCurrent()));
        
        // set open/play button image
        if (!timer.isPaused() && timer.isRunning()) {
            holder.statusIndicatorView.setImageResource(R.drawable.ic_action_pause);
        } else {
            holder.statusIndicatorView.setImageResource(R.drawable.ic_action_play);
        }

        // The row hands these back to onClickableItemClicked, so they must be updated each time
        // the row is reused for a new position.
        cli.setDataObject(mItems.get(position));
        cli.setItemPosition(position);

        return rowView;
    }

    public View newView(ViewGroup parent) {
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The font is loaded from assets again for every new row.
        Typeface tfRobotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        
        ClickableListItem view = (ClickableListItem) inflater.inflate(R.layout.list_item_timer_running, parent, false);
        
        ViewHolder holder = new ViewHolder();
        // The status icon is the left click region, so ClickableListItem's left threshold comes
        // from this image's right edge.
        holder.statusIndicatorView = (ImageView) view.findViewById(R.id.list_item_left_region);
        holder.currentTimeView = (TextView) view.findViewById(R.id.timer_active_view);
        holder.currentTimeView.setTypeface(tfRobotoLight);
        holder.labelView = (TextView) view.findViewById(R.id.timer_label_view);

        view.setClickableListItemListener(this);
        view.setTag(holder);
        return view;
    }
    
    @Override
    public void onClickableItemClicked(int region, int position, ClickableListItem clickableItem, Object obj) {
        RunningTimer rt = (RunningTimer) obj;
        if (region == ClickableListItem.REGION_LEFT) {
            ViewHolder holder = (ViewHolder) clickableItem.getTag();
            // The toggle looks only at isPaused, and the icon is changed right away instead of
            // waiting for the next setItems.
            if (!rt.getBackedTimer().isPaused()) {
                mServiceBinder.pauseTimer(rt);
                holder.statusIndicatorView.setImageResource(R.drawable.ic_action_play);
            } else {
                mServiceBinder.resumeTimer(rt);
                holder.statusIndicatorView.setImageResource(R.drawable.ic_action_pause);
            }
        }
        // Right-region taps are ignored if no menu listener has been set.
        if (region == ClickableListItem.REGION_RIGHT && mMenuListener != null) {
            mMenuListener.onContextMenuClicked(position, clickableItem, obj);
        }
    }

}
