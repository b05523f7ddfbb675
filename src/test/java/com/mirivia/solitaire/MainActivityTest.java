/*
 * Checks the board a fresh launch deals and shows. Tableau pile i holds i + 1 cards, only its top
 * card is open, and that card is drawn at layout position 4 + i. The stock keeps its cards hidden
 * and no moves are counted yet.
 */
package com.mirivia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirivia.solitaire.game.Pile;
import com.ynsuper.solitaire.R;

import org.junit.Test;

public class MainActivityTest extends AppHost {

    @Test
    public void startDealsABoardAndShowsIt() {
        for (int i = 0; i < 7; i++) {
            Pile pile = board.getTableau()[i];
            assertEquals(i + 1, pile.size());
            assertEquals(1, pile.getOpenCount());
            // the views follow the state: the top card shows its face at its pile's position
            int top = pile.get(0).ordinal();
            assertTrue(activity.isCardVisible(top));
            assertEquals(activity.getLayout().positions[4 + i].x, activity.getCardView(top).getX(), 0.5f);
        }
        // The seven piles take 1 + 2 + ... + 7 = 28 cards, which leaves 52 - 28 = 24 in the stock.
        assertEquals(24, board.getStock().size());
        assertFalse(activity.isCardVisible(board.getStock().get(0).ordinal()));
        assertEquals(0, board.getWaste().size());
        assertEquals("0", text(R.id.score_moves));
    }
}
