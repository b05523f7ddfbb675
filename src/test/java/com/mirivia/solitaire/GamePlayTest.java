/*
 * Drives the launched app through AppHost's taps and checks each result on both the GameState
 * model and the card views: which pile holds a card, whether it shows face up, where its view lies
 * against Layout, and the score bar texts. Several tests first replace the dealt board with the
 * small fixed layout from layRun. Undo always goes through the menu undo button.
 */
package com.mirivia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.r.Layout;
import com.ynsuper.solitaire.R;

import org.junit.Test;

import java.util.Arrays;

/** Drawing, recycling, moving and undoing on the running app. */
public class GamePlayTest extends AppHost {

    /**
     * Checks pile membership through findCard's first element, the face through isCardVisible, and
     * x within one pixel of the pile's Layout position. This suits a card lying at the pile's
     * origin, not a fanned waste card.
     */
    private void assertShown(Card card, int pileIndex, boolean faceUp) {
        assertEquals(pileIndex, board.findCard(card)[0]);
        assertEquals(faceUp, activity.isCardVisible(card.ordinal()));
        assertEquals(activity.getLayout().positions[pileIndex].x, view(card).getX(), 1);
    }

    @Test
    public void tappingTheStockDrawsOneCardFaceUp() {
        // After launch the stock holds the 24 cards left from the 28 dealt to the tableau, so one
        // draw leaves 23.
        Card top = board.getStock().get(0);
        tap(view(top));
        assertEquals(Arrays.asList(top), board.getWaste());
        assertEquals(23, board.getStock().size());
        assertShown(top, 11, true);
        assertEquals(1, board.getHistory().size());
        assertEquals("1", text(R.id.score_points));
    }

    @Test
    public void drawThreeModeFansThreeCards() {
        // This is the flag load fills from drawThree; set directly on the model here, it makes one
        // stock tap draw three cards.
        board.setAutoMove(true);
        Pile stock = board.getStock();
        Card first = stock.get(0), second = stock.get(1), third = stock.get(2);
        tap(view(first));
        // the packet is turned over: the third card lies on top
        assertEquals(Arrays.asList(third, second, first), board.getWaste());
        // With the waste as [third, second, first], the top card sits one waste spacing right of
        // the waste position and the deepest card one spacing left of it.
        Layout layout = activity.getLayout();
        int x = layout.positions[11].x;
        assertEquals(x + layout.getWasteSpacing(), view(third).getX(), 1);
        assertEquals(x, view(second).getX(), 1);
        assertEquals(x - layout.getWasteSpacing(), view(first).getX(), 1);
        assertTrue(activity.isCardVisible(first.ordinal()));
    }

    @Test
    public void recyclingTheWasteDealsTheSameCardsAgainAndUndoes() {
        Pile dealt = new Pile();
        dealt.addAll(board.getStock());
        // Twenty-four taps draw the whole stock one card at a time, which is also the history size
        // the undo step later expects.
        for (int i = 0; i < 24; i++) {
            tap(view(board.getStock().get(0)));
        }
        Pile waste = new Pile();
        waste.addAll(board.getWaste());
        // Tapping the empty stock's spot, not a card view, recycles the waste; the stock must come
        // back in exactly the dealt order.
        tap(stockSpot());
        assertEquals(dealt, board.getStock());
        assertEquals(0, board.getWaste().size());
        assertShown(dealt.get(0), 12, false);

        // Undoing the recycle restores the waste with all 24 cards open and pops only the recycle
        // from the history.
        tap(view(R.id.menu_undo_btn));
        assertEquals(waste, board.getWaste());
        assertEquals(24, board.getWaste().getOpenCount());
        assertShown(waste.get(0), 11, true);
        assertEquals(24, board.getHistory().size());
    }

    private View stockSpot() {
        // The spot is the first ImageView child of the effects view that has no tag; if none
        // exists, an AssertionError stops the test.
        for (int i = 0; i < activity.getEffectsView().getChildCount(); i++) {
            View child = activity.getEffectsView().getChildAt(i);
            if (child instanceof ImageView && child.getTag() == null) {
                return child;
            }
        }
        throw new AssertionError("no stock spot");
    }

    /** Tableau 4 holds a face-down two under a red 7; tableau 5 a black 8; the stock an ace. */
    private void layRun() {
        clearBoard();
        // Cards are listed top first, and an open count of 1 leaves S2 face down under H7.
        lay(4, 1, Card.H7, Card.S2);
        lay(5, 1, Card.C8);
        lay(12, 0, Card.D1, Card.C5);
    }

    @Test
    public void tappingACardMovesItAndOpensTheCardUnder() {
        layRun();
        tap(view(Card.H7));
        assertEquals(Arrays.asList(Card.H7, Card.C8), board.getPile(5));
        assertEquals(2, board.getPile(5).getOpenCount());
        assertShown(Card.S2, 4, true);
        Layout layout = activity.getLayout();
        // H7 tops a two-card pile with both cards open, so getStackOffset adds one face-up offset,
        // for C8 beneath it.
        assertEquals(layout.positions[5].y + layout.getFaceUpOffset(), view(Card.H7).getY(), 1);
        assertEquals("1", text(R.id.score_moves));
    }

    @Test
    public void undoFromTheMenuTakesBackTheMoveAndClosesTheOpenedCard() {
        layRun();
        tap(view(Card.H7));
        tap(view(R.id.menu_undo_btn));
        assertEquals(Arrays.asList(Card.H7, Card.S2), board.getPile(4));
        assertEquals(1, board.getPile(4).getOpenCount());
        assertShown(Card.S2, 4, false);
        assertShown(Card.H7, 4, true);
        assertEquals(0, board.getHistory().size());
        // The move count stays at 1 after the undo, because PileMove's undo never lowers it.
        assertEquals(1, board.getMoves());
    }

    @Test
    public void wasteCardGoesToItsFoundationAndBothUndo() {
        layRun();
        // The first tap draws D1 to the waste and the second sends it to foundation 0; the two
        // undos then reverse those steps, last first.
        tap(view(Card.D1));
        tap(view(Card.D1));
        assertEquals(Arrays.asList(Card.D1), board.getFoundations()[0]);
        assertShown(Card.D1, 0, true);
        tap(view(R.id.menu_undo_btn));
        tap(view(R.id.menu_undo_btn));
        assertEquals(Arrays.asList(Card.D1, Card.C5), board.getStock());
        assertShown(Card.D1, 12, false);
    }
}
