package com.mirivia.solitaire;

/**
 * Keeps the menu buttons in step with the game.
 */
public class MenuStateListener implements Analytics.EventListener {

    private final MainActivity activity;

    public MenuStateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Analytics.GameEvent event) {
        // While the autofinish is on offer, the win menu keeps only that button usable.
        if (!activity.getStatsTracker().canAutoFinish(activity.getGameBoard())) {
            // The refresh is skipped during the offer, so it leaves the win menu's buttons as set.
            activity.getMenuController().refreshButtons();
        }
    }
}
