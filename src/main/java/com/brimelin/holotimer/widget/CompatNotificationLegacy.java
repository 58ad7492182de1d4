/*
 * Fills in a Notification object directly through its public fields and setLatestEventInfo. Title,
 * text and intent are stored in fields because setLatestEventInfo needs all three at once. Each of
 * those setters calls it again with the latest values, so they can be called in any order.
 * createNotification returns the same instance that the setters change.
 */
package com.brimelin.holotimer.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class CompatNotificationLegacy extends CompatNotification {

    Notification mNotification;
    String mContentTitle;
    String mContentText;
    PendingIntent mIntent;

    public CompatNotificationLegacy(Context context) {
        super(context);
        // The one Notification this object edits and hands out; setters called after
        // createNotification still change it.
        mNotification = new Notification();
    }

    @Override
    public CompatNotification setIcon(int icon) {
        mNotification.icon = icon;
        return this;
    }

    @Override
    public CompatNotification setTickerText(String tickerText) {
        mNotification.tickerText = tickerText;
        return this;
    }

    @Override
    public CompatNotification setWhen(long when) {
        mNotification.when = when;
        return this;
    }

    @Override
    public CompatNotification setContentTitle(String title) {
        mContentTitle = title;
        // Passes the stored text and intent as well, which may still be null if their setters have
        // not run yet; a later setter call replaces the content.
        mNotification.setLatestEventInfo(mContext, mContentTitle, mContentText, mIntent);
        return this;
    }

    @Override
    public CompatNotification setContentText(String text) {
        mContentText = text;
        mNotification.setLatestEventInfo(mContext, mContentTitle, mContentText, mIntent);
        return this;
    }

    @Override
    public CompatNotification setIntent(PendingIntent intent) {
        mIntent = intent;
        mNotification.setLatestEventInfo(mContext, mContentTitle, mContentText, mIntent);
        return this;
    }

    @Override
    public CompatNotification setVibrate() {
        // Same pattern as the builder subclass: 100 ms delay, then vibrate 300, pause 100, vibrate
        // 500.
        mNotification.vibrate = new long[] { 100, 300, 100, 500 };
        return this;
    }

    @Override
    public CompatNotification setRingtone(Uri ringtone) {
        if (ringtone != null) {
            mNotification.sound = ringtone;
        } else {
            // defaults to standard android notification sound
            mNotification.defaults = Notification.DEFAULT_SOUND;
        }
        return this;
    }

    @Override
    public int getIcon() {
        return mNotification.icon;
    }

    @Override
    public String getTickerText() {
        // tickerText is stored as a CharSequence, so it is converted here; call setTickerText
        // first.
        return mNotification.tickerText.toString();
    }

    @Override
    public long getWhen() {
        return mNotification.when;
    }

    @Override
    public String getContentTitle() {
        return mContentTitle;
    }

    @Override
    public String getContentText() {
        return mContentText;
    }

    @Override
    public PendingIntent getIntent() {
        return mIntent;
    }

    @Override
    public Notification createNotification() {
        // Returns the same object on every call, not a copy.
        return mNotification;
    }

}
