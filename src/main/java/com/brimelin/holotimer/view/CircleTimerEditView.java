/*
 * Lets the user pick a time by dragging a handle around a ring. onTouchEvent turns a touch into an
 * angle with pointToAngle, shifts it to count clockwise from the top, and maps it through
 * calculateSweep to a sweep of 0 to 359 degrees. setTime reaches a sweep from a value instead.
 * Each draw paints the grey unfilled part and the blue filled part of the ring, places the handle
 * bitmap at mAngle, then calls updateValue, which scales the sweep to a value, reports it to the
 * listener and plays a tick when the whole value changes. The centre used for touches is set in
 * onDraw, so touches before the first draw measure from 0,0.
 */
package com.brimelin.holotimer.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brimelin.holotimer.R;

public class CircleTimerEditView extends View {

    public static final int MAX_SECONDS = 60;
    public static final int MAX_MINUTES = 60;
    public static final int MAX_HOURS = 24;
    public static final int MAX_DAYS = 365;
    /**
     * Number of units in one full turn; updateValue maps 360 degrees onto it, so 60 gives one unit
     * per 6 degrees.
     */
    private int mDuration = MAX_SECONDS; // spans a minute

    private Paint mPaint;
    private Paint mBackgroundPaint;
    private Paint mBitmapPaint;
    private RectF mRect;
    private RectF mArcRect;
    /**
     * Degrees of filled ring clockwise from 12 o'clock; touches give 0 to 359, setTime gives 360 *
     * time / mDuration.
     */
    private float mSweep;
    /**
     * Centre of the handle in view pixels; onDraw recomputes both coordinates from mAngle on every
     * frame.
     */
    private volatile double mTouchX = 0;
    private volatile double mTouchY = 0;
    private Bitmap mHandle;
    private Bitmap mBackground;
    private int mWidth;
    private int mHeight;
    private int mCenterX;
    private int mCenterY;
    /**
     * Handle direction in degrees clockwise from the top, kept unwrapped, so touches leave it
     * between 90 and 449; onDraw subtracts 90 before using it.
     */
    private int mAngle;
    /**
     * Last whole value that triggered the tick; it starts at 0, so no tick plays until the value
     * first leaves 0.
     */
    private int mIntValue;

    public interface OnTimeChangeListener {
        public void onTimeChanged(int value);
    }

    private OnTimeChangeListener mListener;

    /**
     * Inset in pixels (10dp) of the outer rectangle from each edge; measuring adds it only once to
     * the bitmap size.
     */
    private float mPadding;
    /**
     * Extra inset in dp of the arc rectangle inside the padding, converted to pixels wherever it
     * is used.
     */
    private static final float OFFSET = 5.5f;
    private SoundPool mSoundPool;
    private int mSoundId;

    public CircleTimerEditView(Context context) {
        super(context);
        initView();
    }

    public CircleTimerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Read once in initView, so a change to the preference only affects views created afterwards.
     */
    private boolean mUseAudioFeedback = true;

    private void initView() {

        Resources r = getResources();
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, r.getDisplayMetrics());
        mPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, r.getDisplayMetrics());

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(Color.parseColor("#00a9ff"));
        mPaint.setAntiAlias(true);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(strokeWidth);
        mBackgroundPaint.setColor(Color.parseColor("#4d4d4d"));
        mBackgroundPaint.setAntiAlias(true);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mHandle = BitmapFactory.decodeResource(getResources(), R.drawable.bg_clock_selector_normal);
        mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg_clock_grey);

        // Up to 10 simultaneous streams on the system stream; the tick is loaded once here and
        // replayed by updateValue.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        mSoundId = mSoundPool.load(getContext(), R.raw.sonar_increment, 1);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        mUseAudioFeedback = prefs.getBoolean("com.brimelin.holotimer.pref.AUDIO_FEEDBACK", true);
    }

    /**
     * Canvas angles run clockwise from 3 o'clock, so -90 is 12 o'clock. The normal arc fills
     * mSweep degrees from the top and the inverse arc covers the rest from where it ends, e.g.
     * sweep 90 gives blue from -90 to 0 and grey from 0 sweeping 270.
     */
    private void drawArcs(Canvas canvas, RectF rect, Paint paint, boolean inverse) {

        if (inverse) {
            canvas.drawArc(rect, -90 + mSweep, 360 - mSweep, false, paint);

        } else {
            canvas.drawArc(rect, -90, mSweep, false, paint);
        }
    }

    /**
     * Sets the sweep and handle angle but notifies nobody directly; the listener hears on the next
     * draw. With mDuration 60, time 15 gives sweep 90 and the handle at 3 o'clock.
     */
    public void setTime(int time) {

        float angle = (float) time / mDuration;
        mSweep = 360 * angle;
        // For sweeps of 0 to 360 calculateAngle returns the sweep unchanged, so the handle sits at
        // the end of the filled arc.
        mAngle = calculateAngle((int) mSweep);

        postInvalidate();
    }

    /**
     * Only stores the value; the sweep stays, so the next draw reports the current sweep scaled to
     * the new duration.
     */
    public void setMaxDuration(int duration) {
        this.mDuration = duration;
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Runs from every onDraw, so the listener fires on each redraw even when the value is
     * unchanged. The value is truncated: sweep 89 with mDuration 60 gives 14.83, reported as 14,
     * and the touch maximum of 359 gives 59.
     */
    private void updateValue() {

        float angle = mSweep / 360;
        int value = (int) (angle * mDuration);

        if (mListener != null) {
            mListener.onTimeChanged(value);
        }

        // Play audio feedback
        if (mIntValue != value) {

            if (mUseAudioFeedback) {
                // A failed play is only logged, so drawing and reporting carry on.
                try {
                    mSoundPool.play(mSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                } catch (Exception e) {
                    Log.w("HoloTimer", "Warning: soundeffect failed to play...." + e.toString());
                }
            }
            // Recorded whether or not sound is on, so the next tick depends only on a change in
            // value.
            mIntValue = value;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        Resources r = getResources();
        float offset = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFSET, r.getDisplayMetrics());
        // mRect only gates drawing in onDraw; the arcs use mArcRect, inset a further OFFSET dp on
        // each side.
        mRect = new RectF(mPadding, mPadding, getWidth() - mPadding, getHeight() - mPadding);
        mArcRect = new RectF(mPadding + offset, mPadding + offset, getWidth() - mPadding
                - offset, getHeight() - mPadding - offset);

        // We need to calculate these after the view's size has been known.
        if (mTouchX == 0 && mTouchY == 0) {

            // Top centre of the arc rectangle; this only seeds the position, as onDraw recomputes
            // it from mAngle each frame.
            mTouchX = getWidth() / 2;
            mTouchY = mPadding + offset;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Centre is cached and recomputed only when the size changes; pointToAngle reads it for
        // every touch.
        if (getWidth() != mWidth || getHeight() != mHeight) {
            mWidth = getWidth();
            mHeight = getHeight();
            mCenterX = mWidth / 2;
            mCenterY = mHeight / 2;
        }

        if (mRect != null && mBitmapPaint != null && mBackground != null) {
            drawArcs(canvas, mArcRect, mBackgroundPaint, true);
        }

        if (mRect != null && mPaint != null) {
            drawArcs(canvas, mArcRect, mPaint, false);
        }

        Resources r = getResources();
        float offset = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, OFFSET, r.getDisplayMetrics());
        // areaA is the area of a circle of diameter D = width - 2*padding + offset - half the
        // handle width, so sqrt(areaA / PI) is D / 2. Width 300, padding 20, offset 11 and handle
        // 40 give D 251 and a radius of 125.5 pixels.
        double areaA = Math.PI * (Math.pow(mWidth - mPadding * 2 + offset - mHandle.getWidth() / 2, 2) / 4);

        // Subtracting 90 turns the count from the top into the canvas angle from 3 o'clock; y
        // grows downward, so larger angles move clockwise.
        mTouchX = (mCenterX + Math.cos((mAngle - 90) * Math.PI / 180) * Math.sqrt(areaA / Math.PI));
        mTouchY = (mCenterY + Math.sin((mAngle - 90) * Math.PI / 180) * Math.sqrt(areaA / Math.PI));

        // Offsets by half the bitmap so the handle is centred on the computed point.
        canvas.drawBitmap(mHandle, (int) (mTouchX - (mHandle.getWidth() / 2)),
                (int) (mTouchY - (mHandle.getHeight() / 2)), null);

        // Value reporting happens here, after each draw, not in onTouchEvent.
        updateValue();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the native audio resources of the tick sound.
        mSoundPool.release();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Down, move and up are all handled alike; returning true keeps the rest of the gesture
        // coming to this view.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The centre pixel has no direction, so a touch there leaves the dial as it is.
        if (x == mCenterX && y == mCenterY)
            return true;
        // Result counts clockwise from 3 o'clock, 0 to 359.
        int angle = this.pointToAngle(x, y);

        // Rotate by 90 degrees so the angle is measured from the top of the circle.
        angle = angle + 360 - 270;
        // A touch straight above the centre gives 270, then 360, then sweep 359; one at 1 degree
        // right of the top gives 271, then 361, then sweep 0.
        mSweep = this.calculateSweep(angle);
        // Left unwrapped; only the cos and sin in onDraw read it, where a full extra turn makes no
        // difference.
        mAngle = angle;

        postInvalidate();
        return true;
    }

    /**
     * AT_MOST uses the grey background bitmap plus padding, capped at the limit. EXACTLY takes the
     * size given. UNSPECIFIED falls back to the suggested minimum.
     */
    private int measureWidth(int measureSpec) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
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
     * Same rule as measureWidth, applied to the height and the grey bitmap's height.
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

    /**
     * Doubling and halving cancel, so this subtracts 360 from angles above 360 and then 1: angle
     * 90 gives 89, 360 gives 359, 361 gives 0, 449 gives 88, keeping touch input in 0 to 359.
     */
    private int calculateSweep(int angle) {

        // Wrap angles beyond a full turn and convert to a sweep
        int sweepA = angle * 2;
        if (sweepA > 720)
            sweepA -= 720;
        return (sweepA / 2) - 1;
    }

    /**
     * 2*sweep+1 halves back down to sweep, so sweeps up to 360 return unchanged (90 gives 90) and
     * larger ones get 360 added.
     */
    private int calculateAngle(int sweep) {

        // Reverses calculateSweep.
        int angleA = (sweep * 2) + 1;
        int angle = (angleA / 2);
        if (angle * 2 > 720)
            angle = (angleA + 720) / 2;
        return angle;
    }

    /**
     * Each quadrant takes atan of its two legs, with the leg along the quadrant's starting axis as
     * adjacent, and adds that axis's angle; truncation turns 89.9 into 89. Every adjacent leg is
     * at least one pixel, so only the exact centre reaches the else branch, which onTouchEvent
     * filters out.
     */
    private int pointToAngle(int x, int y) {

        int angle;
        if ((x >= mCenterX) && (y < mCenterY)) {
            // Top right
            int adjacent = mCenterY - y;
            int opposite = x - mCenterX;
            double angleInRadians = Math.atan((double) opposite / adjacent);
            angle = (int) Math.toDegrees(angleInRadians); // 0-90
            // This quadrant spans 270, straight up, to 359.
            angle = angle + 270;

        } else if ((x > mCenterX) && (y >= mCenterY)) {
            // Bottom right
            int adjacent = x - mCenterX;
            int opposite = y - mCenterY;
            double angleInRadians = Math.atan((double) opposite / adjacent);
            angle = (int) Math.toDegrees(angleInRadians);

        } else if ((x <= mCenterX) && (y > mCenterY)) {
            // Bottom left
            int adjacent = y - mCenterY;
            int opposite = mCenterX - x;
            double angleInRadians = Math.atan((double) opposite / adjacent);
            angle = (int) Math.toDegrees(angleInRadians);
            angle = angle + 90;

        } else if ((x < mCenterX) && (y <= mCenterY)) {
            // Top Left
            int adjacent = mCenterX - x;
            int opposite = mCenterY - y;
            double angleInRadians = Math.atan((double) opposite / adjacent);
            angle = (int) Math.toDegrees(angleInRadians);
            angle = angle + 180;

        } else {
            throw new IllegalArgumentException("Unknown coordinate combination");
        }

        return angle; // between 0 and 360
    }
}
