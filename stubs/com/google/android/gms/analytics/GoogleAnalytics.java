package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service: hands out Trackers that only log.
 */
public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
