/*
 * Runs the win presentation, where the shuffle animation and the win panel's animator play
 * together. createFadeAnimator hides the panel, and update sets the panel from the board's won
 * state. showStats reads the played, won and best-time counters.
 */
package com.mirivia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.view.View;

import com.mirivia.solitaire.util.TimeFormatter;
import com.ynsuper.solitaire.R;

/**
 * The win overlay (card shuffle and the new-game panel) and the statistics dialog.
 */
public class OverlayManager {

    private final MainActivity activity;

    public OverlayManager(MainActivity activity) {
        this.activity = activity;
    }

    public void showWinOverlay() {
        AnimatorSet overlay = new AnimatorSet();
        // Both animators start at the same moment, so the shuffle and the panel appear together.
        overlay.playTogether(activity.getCardAnimator().createShuffleAnimator(),
                activity.getMenuController().showNewGameWin());
        overlay.start();
    }

    /**
     * Fades the win panel out and hides it.
     */
    public Animator createFadeAnimator() {
        final View winView = activity.findViewById(R.id.menu_new_game_win);
        // Starting from the current alpha keeps a fade begun partway through showing from jumping.
        ObjectAnimator fade = ObjectAnimator.ofFloat(winView, "alpha", winView.getAlpha(), 0f);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only when the fade ends, which also happens on cancel, so the panel stays
                // visible while it fades.
                winView.setVisibility(View.GONE);
            }
        });
        return fade;
    }

    public void showStats() {
        StatsTracker stats = activity.getStatsTracker();
        // getBestTime returns -1 before the first win, which the message shows as "-".
        long best = stats.getBestTime();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.stats_title)
                .setMessage(activity.getString(R.string.stats_message, stats.getPlayed(),
                        stats.getWon(), best < 0 ? "-" : TimeFormatter.formatDuration(best)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows the win panel only while the board is won.
     */
    public void update() {
        View winView = activity.findViewById(R.id.menu_new_game_win);
        if (activity.getGameBoard().isWon()) {
            // Nothing else plays with it here, so the panel's animator is started on its own.
            activity.getMenuController().showNewGameWin().start();
        } else {
            winView.setVisibility(View.GONE);
        }
    }
}
