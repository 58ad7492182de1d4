/*
 * A list row layout that splits taps into a left region, a right region and the body between them.
 * On its first touch it finds the child views with ids list_item_left_region and
 * list_item_right_region and caches pixel thresholds derived from their edges. A press inside a
 * region is claimed so that the rest of the gesture comes to this row. On release it reports the
 * region, together with the row position and data object set by an adapter, to a
 * ClickableListItemListener. All other touches fall through to the normal RelativeLayout handling.
 */
package com.brimelin.holotimer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brimelin.holotimer.R;

public class ClickableListItem extends RelativeLayout {

    /**
     * Extra margin in dp that widens each region toward the middle of the row; it is converted to
     * pixels on the first touch.
     */
    private static final float CLICKABLE_PADDING = 10f;

    /**
     * Region codes passed to the listener so it can tell which side was tapped.
     */
    public static final int REGION_LEFT = 1;
    public static final int REGION_RIGHT = 2;

    private ClickableListItemListener mClickableListener;
    /**
     * Cached x thresholds: a touch left of mLeftBounds is in the left region, and one right of
     * mRightBounds is in the right region; -1 means that region view does not exist.
     */
    private int mLeftBounds;
    private int mRightBounds;
    /**
     * The thresholds are worked out once, on the first touch, so the children must already be laid
     * out by then, and later layout changes are not picked up.
     */
    private boolean mCheckedBounds = false;
    private Object mObject;
    private int mPosition;

    public ClickableListItem(Context context) {
        super(context);
    }

    public ClickableListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setClickableListItemListener(ClickableListItemListener clickableListener) {
        mClickableListener = clickableListener;
    }

    public void setDataObject(Object object) {
        mObject = object;
    }

    public void setItemPosition(int position) {
        mPosition = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;
        int touchX = (int) event.getX();
        
        if (!mCheckedBounds) {
            // Convert dp to pixels
            float scale = getContext().getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel; at density 2.0 this gives 10 * 2 + 0.5 = 20.5,
            // truncated to 20 px.
            int paddingDpAsPixels = (int) (CLICKABLE_PADDING * scale + 0.5f);

            View left_region = findViewById(R.id.list_item_left_region);
            if (left_region != null) {
                // For example, a left region whose right edge is at 96 px gives mLeftBounds 116
                // with 20 px of padding, so a touch at x = 100 counts as left.
                mLeftBounds = left_region.getRight() + paddingDpAsPixels;
            } else {
                mLeftBounds = -1;
            }
            View right_region = findViewById(R.id.list_item_right_region);
            if (right_region != null) {
                mRightBounds = right_region.getLeft() - paddingDpAsPixels;
            } else {
                mRightBounds = -1;
            }
            mCheckedBounds = true;
        }

        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            // Returning true from ACTION_DOWN claims the gesture, so the matching ACTION_UP is
            // delivered here; a press in the middle is left to super.
            if (mLeftBounds != -1 && touchX < mLeftBounds) {
                handled = true;
            }
            if (mRightBounds != -1 && touchX > mRightBounds) {
                handled = true;
            }
            break;

        // handled stays false for ACTION_UP, so super also receives the release;
        // mClickableListener must be set before a region can be tapped.
        case MotionEvent.ACTION_UP:
            if (mLeftBounds != -1 && touchX < mLeftBounds) {
                mClickableListener.onClickableItemClicked(REGION_LEFT, mPosition, this, mObject);
            }
            if (mRightBounds != -1 && touchX > mRightBounds) {
                mClickableListener.onClickableItemClicked(REGION_RIGHT, mPosition, this, mObject);
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_MOVE:
            break;

        default:
        }

        // A claimed press only redraws; every other event goes to the RelativeLayout handling and
        // its result is returned.
        if (handled) {
            postInvalidate();
        } else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

}
