/*
 * Stand-in for the Google Analytics v2 SDK's GAServiceManager, which no registry here serves. The
 * trackers keep nothing back, so there is nothing to dispatch.
 */
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void dispatch() {
    }
}
