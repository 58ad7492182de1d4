/*
 * Holds one timer's settings and live state: identity strings, label, total duration, remaining
 * time, usage count, last-use time, notification id, and running and paused flags. Remaining time
 * is set by setCurrent or resetTimer, lowered one tick at a time by decrement, or overwritten
 * directly by a running countdown. Because the class is Parcelable, the private Parcel constructor
 * and writeToParcel must stay in step field by field.
 */
package com.brimelin.holotimer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * Model that contains configuration properties for a running timer.
 */
public class Timer implements Parcelable {

    private String mGuid;

    private String mLabel;

    private long mDuration;

    private long mCurrent;

    private int mRawId;

    private boolean mIsRunning;

    private boolean mIsPaused = false;

    private int mCount;

    private long mLastUsedMillis;

    private String mActiveGuid;

    private int mNotificationId;

    public Timer() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field on one side only shifts every later read. The two flags travel as strings
     * and are rebuilt with Boolean.parseBoolean.
     */
    private Timer(Parcel in) {
        mGuid = in.readString();
        mLabel = in.readString();
        mDuration = in.readLong();
        mCurrent = in.readLong();
        mRawId = in.readInt();
        mIsPaused = Boolean.parseBoolean(in.readString());
        mIsRunning = Boolean.parseBoolean(in.readString());
        mCount = in.readInt();
        mLastUsedMillis = in.readLong();
        mActiveGuid = in.readString();
        mNotificationId = in.readInt();
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public void isRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void isPaused(boolean isPaused) {
        mIsPaused = isPaused;
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    /**
     * Subtracts one tick of RunningTimer.TIMER_INTERVAL, 1000 ms, from the remaining time; for
     * example, 5000 becomes 4000.
     */
    public void decrement() {
        mCurrent -= RunningTimer.TIMER_INTERVAL;
    }

    public long getCurrent() {
        return mCurrent;
    }

    public void setCurrent(long current) {
        mCurrent = current;
    }

    public void setRawId(int rawId) {
        mRawId = rawId;
    }

    public int getRawId() {
        return mRawId;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public void setLastUsed(long millis) {
        mLastUsedMillis = millis;
    }

    public long getLastUsed() {
        return mLastUsedMillis;
    }

    public void setActiveGuid(String guid) {
        mActiveGuid = guid;
    }

    public String getActiveGuid() {
        return mActiveGuid;
    }

    /**
     * Returns the timer to its full duration and clears both flags, leaving the count, last-used
     * time, ids and notification id unchanged.
     */
    public void resetTimer() {
        mCurrent = mDuration;
        mIsPaused = false;
        mIsRunning = false;
    }

    public void setNotificationId(int id) {
        mNotificationId = id;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    /**
     * Formats the duration property to display the duration in hours:minutes:seconds for display.
     *
     * @return the formatted string representation of the duration
     */
    public String getFormattedDuration() {
        // Takes whole hours, then whole minutes, then seconds, removing each part before the next:
        // 3,723,000 ms gives 1 hour and leaves 123,000, which gives 2 minutes and leaves 3,000,
        // which gives 3 seconds, shown as 01:02:03. Hours are not wrapped at 24, and leftover
        // milliseconds are dropped.
        long millis = mDuration;
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);

        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

        @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Android Parcelable machinery to rebuild a Timer through the private constructor.
     */
    public static final Parcelable.Creator<Timer> CREATOR = new Parcelable.Creator<Timer>() {
        public Timer createFromParcel(Parcel in) {
            return new Timer(in);
        }

        public Timer[] newArray(int size) {
            return new Timer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mGuid);
        out.writeString(mLabel);
        out.writeLong(mDuration);
        out.writeLong(mCurrent);
        out.writeInt(mRawId);
        // Both booleans are written as strings to match the parseBoolean reads in the Parcel
        // constructor.
        out.writeString(Boolean.toString(mIsPaused));
        out.writeString(Boolean.toString(mIsRunning));
        out.writeInt(mCount);
        out.writeLong(mLastUsedMillis);
        out.writeString(mActiveGuid);
        out.writeInt(mNotificationId);
    }
}
