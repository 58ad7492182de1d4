/*
 * Draws a countdown ring with no touch handling: setDuration fixes the total, and each setCurrent
 * turns the elapsed amount into a blue sweep for the time left and schedules a redraw. onLayout
 * builds the arc rectangle, and onDraw paints the grey elapsed part and the blue remaining part
 * clockwise from the top. The grey bitmap only sizes the view during measuring.
 */
package com.brimelin.holotimer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brimelin.holotimer.R;

public class CircleTimerView extends View {

    private Paint mPaint;
    private Paint mBackgroundPaint;
    private RectF mArcRect;
    private Bitmap mBackground;
    private int mWidth;
    private int mHeight;
    private int mCenterX;
    private int mCenterY;
    private float mStrokeWidth;
    /**
     * Total, in the same unit as mCurrent; starts at 0.
     */
    private long mDuration;
    private long mCurrent;
    /**
     * Degrees of the blue arc, clockwise from the top.
     */
    private float mSweep;
    private float mPadding;

    /**
     * Extra inset in dp of the arc rectangle inside mPadding.
     */
    private static final float OFFSET = 5.5f;

    public CircleTimerView(Context context) {
        super(context);
        initView();
    }

    public CircleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

        Resources r = getResources();
        mStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, r.getDisplayMetrics());
        mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, r.getDisplayMetrics());

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(Color.parseColor("#00a9ff"));
        mPaint.setAntiAlias(true);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(mStrokeWidth);
        mBackgroundPaint.setColor(Color.parseColor("#4d4d4d"));
        mBackgroundPaint.setAntiAlias(true);

        // Read only by measureWidth and measureHeight.
        mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_clock_grey);
    }

    /**
     * Blue runs from 12 o'clock (canvas angle -90) for mSweep degrees; the inverse draws the rest
     * in grey from where blue ends, so together they cover the full ring.
     */
    private void drawArcs(Canvas canvas, RectF rect, Paint paint, boolean inverse) {
        if (inverse) {
            canvas.drawArc(rect, -90 + mSweep, 360 - mSweep, false, paint);
        } else {
            canvas.drawArc(rect, -90, mSweep, false, paint);
        }
    }

    /**
     * Causes no redraw; the sweep changes on the next setCurrent.
     */
    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Shows the remaining fraction: duration 60000 with current 15000 leaves 45000, ratio 0.75,
     * sweep 270. A current above the duration gives a negative sweep.
     */
    public void setCurrent(long current) {

        this.mCurrent = current;

        // Should be a valid number
        if (mDuration == -1) {
            // Only exactly -1 throws, and mCurrent is already stored by then; with 0 the float
            // division below gives a non-finite sweep, not an exception.
            throw new IllegalStateException("Duration has not been set on this view");
        }

        long value = mDuration - mCurrent;
        // Casting first makes the ratio fractional rather than a division of longs.
        float angle = (float) value / mDuration;

        mSweep = 360 * angle;
        // postInvalidate queues the redraw, so this may be called off the UI thread.
        this.postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        Resources r = getResources();
        float offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFSET, r.getDisplayMetrics());
        // Inset from each edge by padding plus OFFSET dp; onDraw draws nothing until this exists.
        mArcRect = new RectF(mPadding + offset, mPadding + offset, getWidth() - mPadding - offset, getHeight() - mPadding
                - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Centre is cached and recomputed only when the size changes.
        if (getWidth() != mWidth || getHeight() != mHeight) {
            mWidth = getWidth();
            mHeight = getHeight();
            mCenterX = mWidth / 2;
            mCenterY = mHeight / 2;
        }

        // Grey is drawn first, so the blue arc is painted over it where the two meet.
        if (mArcRect != null && mBackgroundPaint != null) {
            drawArcs(canvas, mArcRect, mBackgroundPaint, true);
        }

        if (mArcRect != null && mPaint != null) {
            drawArcs(canvas, mArcRect, mPaint, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * AT_MOST uses the background bitmap plus padding, capped at the limit. EXACTLY takes the size
     * given. UNSPECIFIED uses the suggested minimum.
     */
    private int measureWidth(int measureSpec) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // The cast truncates mPadding, and it is added only once, not per side.
                result = Math.min((int) mPadding + mBackground.getWidth(), specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = getSuggestedMinimumWidth();
                break;
        }

        return result;
    }

    /**
     * Same rule as measureWidth, applied to the height and the bitmap's height.
     */
    private int measureHeight(int measureSpec) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min((int) mPadding + mBackground.getHeight(), specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                result = getSuggestedMinimumHeight();
                break;
        }

        return result;
    }
}
