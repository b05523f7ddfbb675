package com.mirivia.solitaire;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Pile;

/**
 * Keeps games played, won and the best winning time, and the board checks around winning.
 */
public class StatsTracker {

    private static final String PLAYED = "played";
    private static final String WON = "won";
    private static final String BEST_TIME = "best_time";

    private final SharedPreferences stats;

    public StatsTracker(Context context) {
        stats = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
    }

    /**
     * Counts a dealt game as played.
     */
    public void record(GameState board) {
        // apply() writes in the background, but reads see the new count at once.
        stats.edit().putInt(PLAYED, getPlayed() + 1).apply();
    }

    public void recordWin(long time) {
        long best = getBestTime();
        stats.edit().putInt(WON, getWon() + 1)
                .putLong(BEST_TIME, best < 0 ? time : Math.min(best, time)).apply();
    }

    public int getPlayed() {
        return stats.getInt(PLAYED, 0);
    }

    public int getWon() {
        return stats.getInt(WON, 0);
    }

    /**
     * The best winning time in milliseconds, -1 before the first win.
     */
    public long getBestTime() {
        return stats.getLong(BEST_TIME, -1);
    }

    /**
     * Puts every card on its foundation: a started foundation keeps its suit, the empty ones take
     * the other suits in order, as CardAnimator.createFoundationAnimator moves them.
     */
    public void moveAllToFoundations(GameState board) {
        Pile[] foundations = board.getFoundations();
        // suitOf is the suit of each foundation, -1 while undecided, and placed marks suits
        // already taken.
        int[] suitOf = {-1, -1, -1, -1};
        boolean[] placed = new boolean[4];
        for (int i = 0; i < 4; i++) {
            // An empty foundation gives a null top card.
            Card top = foundations[i].getCard(0);
            if (top != null) {
                suitOf[i] = top.getSuit();
                placed[top.getSuit()] = true;
            }
        }
        int suit = 0;
        for (int i = 0; i < 4; i++) {
            // Empty foundations take the lowest unused suits in order. With spades started on
            // foundation 0, the others get clubs, diamonds and hearts.
            while (suitOf[i] < 0 && placed[suit]) {
                suit++;
            }
            if (suitOf[i] < 0) {
                suitOf[i] = suit;
                placed[suit] = true;
            }
        }
        // Piles 4 to 12 are emptied, because every card ends on a foundation.
        for (int i = 4; i < 13; i++) {
            board.getPile(i).clear();
            board.getPile(i).refresh();
        }
        for (int i = 0; i < 4; i++) {
            foundations[i].clear();
            for (int rank = 13; rank >= 1; rank--) {
                // The king is added first, so it becomes the top card. For hearts the king is 2 *
                // 13 + 13 - 1 = 38, which is H13.
                foundations[i].add(Card.values()[suitOf[i] * 13 + rank - 1]);
            }
            foundations[i].setOpenCount(13);
        }
    }

    /**
     * Deals a new game in place of a deal that was lost too often.
     */
    public void replaceDeal(GameState board) {
        board.newDeal();
    }

    /**
     * True when stock and waste are empty and every tableau card lies face up, before the win.
     */
    public boolean canAutoFinish(GameState board) {
        if (board.isWon() || board.getStock().size() > 0 || board.getWaste().size() > 0) {
            return false;
        }
        for (Pile pile : board.getTableau()) {
            // Any face-down tableau card blocks the autofinish.
            if (pile.getOpenCount() < pile.size()) {
                return false;
            }
        }
        return true;
    }
}
