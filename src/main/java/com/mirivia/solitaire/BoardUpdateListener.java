package com.mirivia.solitaire;

import com.mirivia.solitaire.game.GameState;

/**
 * After a new game or a move: counts the game, refreshes the score board, restarts the clock and
 * offers the autofinish once the board allows it.
 */
public class BoardUpdateListener implements Analytics.EventListener {

    private final MainActivity activity;
    private boolean offered;

    public BoardUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Analytics.GameEvent event) {
        GameState gameBoard = activity.getGameBoard();
        if (event == Analytics.GameEvent.GAME_STARTED) {
            activity.getStatsTracker().record(gameBoard);
            // Each new game may offer the autofinish once.
            offered = false;
        }
        activity.getRenderer().refresh();
        // This has no effect on a clock that is running or stopped.
        activity.getAdManager().start();
        if (!offered && activity.getStatsTracker().canAutoFinish(gameBoard)) {
            // Set before showing, so later moves on the same board do not offer it again.
            offered = true;
            activity.getMenuController().showWinMenu();
            Analytics.logEvent(Analytics.GameEvent.OFFERED_AUTOFINISH);
        }
    }
}
