/*
 * Builds the message from the clock's elapsed time, formatted by TimeFormatter, and from the
 * history size as the move count.
 */
package com.mirivia.solitaire;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mirivia.solitaire.util.TimeFormatter;
import com.ynsuper.solitaire.R;

/**
 * The dialog shown on a win, with the time and moves and a New game button.
 */
public class WinDialogs {

    public static void show(final MainActivity activity) {
        // Not cancelable, so Back and taps outside can't dismiss it; the New game button is the
        // only way out.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.win_title)
                .setMessage(activity.getString(R.string.win_message,
                        TimeFormatter.formatDuration(activity.getAdManager().getElapsedTime()),
                        activity.getGameBoard().getHistory().size()))
                .setCancelable(false)
                .setPositiveButton(R.string.menu_new_game, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getMenuController().newGame();
                    }
                })
                .show();
    }
}
