/*
 * On a win it stops the clock before reading it, so the recorded best time is final. Every event
 * passes the deal's seed to updateDealRecord: +1 for WON, -1 for any other.
 */
package com.mirivia.solitaire;

import com.mirivia.solitaire.game.GameState;

/**
 * On a win or loss, updates the deal's record and the statistics.
 */
public class GameOverListener implements Analytics.EventListener {

    private final MainActivity activity;

    public GameOverListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Analytics.GameEvent event) {
        GameState gameBoard = activity.getGameBoard();
        if (event == Analytics.GameEvent.WON) {
            // stopTimer keeps later start() calls from restarting the clock until reset().
            activity.getAdManager().stopTimer();
            activity.getStatsTracker().recordWin(activity.getAdManager().getElapsedTime());
        }
        activity.getGameListener().updateDealRecord(gameBoard.getSeed(),
                event == Analytics.GameEvent.WON ? 1 : -1);
    }
}
