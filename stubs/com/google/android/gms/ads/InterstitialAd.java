package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the mobile ads service's full-screen ad. It logs what is done with it; an ad is
 * loaded on a later turn of the main loop, only a loaded ad shows, and a shown ad closes at once.
 */
public class InterstitialAd {
    static final String TAG = "Ads";
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Unlike the real ad, the listener never hears onAdLoaded or onAdFailedToLoad.
            loaded = true;
            Log.i(TAG, "loaded " + adUnitId);
        });
    }

    public void show() {
        if (!loaded) {
            Log.i(TAG, "not loaded " + adUnitId);
            return;
        }
        loaded = false;
        Log.i(TAG, "shown " + adUnitId);
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
