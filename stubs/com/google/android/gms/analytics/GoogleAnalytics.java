// Stand-in for Google Analytics (play-services-analytics: its implementation AARs are not served by
// Maven Central). Hits are kept in memory only; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private int dispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
