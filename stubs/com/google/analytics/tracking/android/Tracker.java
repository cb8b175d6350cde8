/*
 * Stand-in for the Google Analytics v2 SDK's Tracker, which no registry here serves. Page views
 * are logged, not sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void trackView(String appScreen) {
        Log.i("GAV2", trackingId + " view " + appScreen);
    }
}
