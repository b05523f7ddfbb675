/*
 * Shows the current game's counters in the score view; refresh reads the board and the ad manager
 * and writes three labels.
 */
package com.mirivia.solitaire;

import android.view.View;
import android.widget.TextView;

import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.util.TimeFormatter;
import com.ynsuper.solitaire.R;

public class ScoreBoard {

    private MainActivity activity;
    private View scoreView;
    private TextView movesText;
    private TextView pointsText;
    private TextView timeText;

    public ScoreBoard(MainActivity activity){
        this.activity = activity;
        scoreView = activity.findViewById(R.id.scoreView);
        movesText = scoreView.findViewById(R.id.score_moves);
        pointsText = scoreView.findViewById(R.id.score_points);
        timeText = scoreView.findViewById(R.id.score_time);
    }

    /**
     * The moves label gets the history size, the points label getMoves(), and the time label the
     * ad manager's elapsed time formatted by TimeFormatter.
     */
    public void refresh() {
        GameState gameBoard = activity.getGameBoard();

        movesText.setText(String.valueOf(gameBoard.getHistory().size()));
        pointsText.setText(String.valueOf(gameBoard.getMoves()));
        timeText.setText(TimeFormatter.formatDuration(activity.getAdManager().getElapsedTime()));
    }
}
