/*
 * Stand-in for the ad network's interstitial ad. There is no ad network here: every load reports
 * a failure to the listener, posted on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The ID is ignored here, unlike the real ad, which loads from it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Loads an ad: here it always fails, once the listener has been set. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError());
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Shows a loaded ad; none ever loads here. */
    public void show() {
    }
}
