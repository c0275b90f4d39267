// A plain stand-in for the Google Play services analytics API (GoogleAnalytics), which no
// registry here serves. It hands out trackers that write their hits to the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics
{
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics()
    {
    }

    public static synchronized GoogleAnalytics getInstance(Context context)
    {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    // The tracker's configuration resource is not read; there is nothing to send it to.
    public Tracker newTracker(int configResId)
    {
        return new Tracker();
    }
}
