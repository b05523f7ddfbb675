/*
 * A main-thread Handler reposts this runnable every 1000 ms, so the refresh always runs on the UI
 * thread.
 */
package com.mirivia.solitaire;

import android.os.Handler;
import android.os.Looper;

/**
 * Refreshes the score board once a second while the game screen lives.
 */
public class TouchTracker implements Runnable {

    private final MainActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TouchTracker(MainActivity activity) {
        this.activity = activity;
    }

    public void start() {
        // Removing first keeps repeated start calls from running two loops at once.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    public void run() {
        // This check ends the loop once the screen is destroyed, since nothing else removes the
        // callback.
        if (activity.isDestroyed()) {
            return;
        }
        activity.getRenderer().refresh();
        handler.postDelayed(this, 1000);
    }
}
