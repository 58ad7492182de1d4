/*
 * A cursor adapter for saved timers shown as ClickableListItem rows with a label and a duration
 * formatted as hh:mm:ss. The cursor must be queried with PROJECTION so that the Columns indices
 * match its columns. newView inflates the row layout, caches its views in a ViewHolder and
 * registers this adapter for clicks. bindView fills the row and stores its cursor position. Only
 * right-region taps are handled, and they go to the OnContextMenuClickedListener.
 */
package com.brimelin.holotimer.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimelin.holotimer.R;

import java.util.concurrent.TimeUnit;

public class SavedTimerListAdapter extends ResourceCursorAdapter implements ClickableListItemListener {

    /**
     * Column order must stay in step with the indices in Columns.
     */
    public static String[] PROJECTION = new String[] { "_id", "guid", "label", "duration_millis", "count_used",
            "last_start_millis" };

    /**
     * Cursor column indices matching the order of PROJECTION.
     */
    public static class Columns {
        public static final int _ID = 0;
        public static final int GUID = 1;
        public static final int LABEL = 2;
        public static final int DURATION_MILLIS = 3;
        public static final int COUNT_USED = 4;
        public static final int LAST_START_MILLIS = 5;
    }

    static class ViewHolder {
        TextView timerLabelView;
        TextView timerRemainingView;
    }

    private OnContextMenuClickedListener mMenuListener;

    public SavedTimerListAdapter(Context context, Cursor c) {
        // The false flag turns off automatic requery, so the owner must supply new cursors itself.
        super(context, R.layout.list_item_timer_saved, c, false);
    }

    public void setOnContextMenuClickListener(OnContextMenuClickedListener menuListener) {
        mMenuListener = menuListener;
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        ClickableListItem cli = (ClickableListItem) row;
        ViewHolder holder = (ViewHolder) row.getTag();
        // The row gets its position but no data object here.
        cli.setItemPosition(cursor.getPosition());

        long millis = cursor.getLong(Columns.DURATION_MILLIS);
        // Splits the duration into parts: for example 3723000 ms gives 1 hour, leaving 123000 ms,
        // so 2 minutes, leaving 3000 ms, so 3 seconds, shown as "01:02:03".
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        // Any leftover milliseconds below one second are dropped.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        // Hours have no upper limit, so 100 hours or more prints three digits.
        String rv = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        holder.timerRemainingView.setText(rv);
        holder.timerLabelView.setText(cursor.getString(Columns.LABEL));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ClickableListItem row = (ClickableListItem) super.newView(context, cursor, parent);

        ViewHolder holder = new ViewHolder();
        // The font is loaded from assets again for each new row.
        Typeface tfRobotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        holder.timerRemainingView = (TextView) row.findViewById(R.id.timer_active_view);
        holder.timerRemainingView.setTypeface(tfRobotoLight);
        holder.timerLabelView = (TextView) row.findViewById(R.id.timer_label_view);

        row.setClickableListItemListener(this);
        row.setTag(holder);
        return row;
    }

    @Override
    public void onClickableItemClicked(int region, int position, ClickableListItem clickableItem, Object obj) {
        // Left-region taps are ignored in this adapter, and right-region taps are dropped if no
        // menu listener has been set.
        if (region == ClickableListItem.REGION_RIGHT && mMenuListener != null) {
            mMenuListener.onContextMenuClicked(position, clickableItem, obj);
        }
    }

}
