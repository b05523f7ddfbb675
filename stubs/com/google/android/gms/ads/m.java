/*
 * Stand-in for the ad network's interstitial ad, under the name the app calls. There is no ad
 * network here: every load reports a failure to the listener, posted on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class m {
    private c_2 listener;

    public m(Context context) {
    }

    /** Sets the ad unit id. */
    public void e(String adUnitId) {
    }

    /** Loads an ad: here it always fails, once the listener has been set. */
    public void b(f_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.D(new n());
                }
            }
        });
    }

    /** Sets the listener. */
    public void c(c_2 listener) {
        this.listener = listener;
    }

    /** Shows a loaded ad; none ever loads here. */
    public void h() {
    }
}
