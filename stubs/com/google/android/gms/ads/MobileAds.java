package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the mobile ads service, which is neither served here nor rebuilt.
 */
public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i(InterstitialAd.TAG, "initialized for " + appId);
    }
}
