package com.mirivia.solitaire;

import android.os.SystemClock;

/**
 * The game clock. It runs between start() and pauseTimer(); stopTimer() keeps it stopped until
 * reset().
 */
public class AdManager {

    private long elapsedTime;
    private long startedAt = -1;
    private boolean stopped;

    public void start() {
        // A stopped clock ignores start() until reset(); a running clock keeps its start time, so
        // repeated calls lose no time.
        if (!stopped && startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pauseTimer() {
        elapsedTime = getElapsedTime();
        startedAt = -1;
    }

    public void stopTimer() {
        pauseTimer();
        stopped = true;
    }

    public void reset() {
        stopped = false;
    }

    public long getElapsedTime() {
        return startedAt < 0 ? elapsedTime : elapsedTime + SystemClock.elapsedRealtime() - startedAt;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
        // A running clock restarts its stretch now, so getElapsedTime() counts on from the new
        // value.
        if (startedAt >= 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Restores the time of a saved game.
     */
    public void trackScore(long elapsedTime) {
        setElapsedTime(elapsedTime);
    }
}
