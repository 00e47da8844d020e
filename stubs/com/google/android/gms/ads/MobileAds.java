package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads SDK's entry point: there is no ad service to start. */
public class MobileAds {

    private MobileAds() {
    }

    /**
     * Does nothing; the SDK starts its ad service here.
     */
    public static void initialize(Context context, String appId) {
    }
}
