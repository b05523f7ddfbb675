/*
 * Tests the rules on GameState and the move classes alone, with no view involved. Each test starts
 * from a dealt GameState with every pile emptied and lays a few cards. It then either checks
 * canMove, listDestinations and listMoves, or runs moves through apply and undo. Those helpers
 * call the four collect phases of a move in order, with one scratch pile shared by the two phases
 * of each step.
 */
package com.mirivia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.DrawCardMove;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Move;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.game.PileMove;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the moves rest on, on the game model alone. */
public class GameRulesTest {

    private GameState state;

    @Before
    public void emptyBoard() {
        // GameState's constructor deals a full game, so each pile is cleared and its open count
        // zeroed to start from an empty board.
        state = new GameState();
        for (Pile pile : state.getPiles()) {
            pile.clear();
            pile.setOpenCount(0);
        }
    }

    private void lay(int pileIndex, int open, Card... cards) {
        // addAll appends, so on an empty pile the cards keep the given top-first order; the open
        // count is set without refresh.
        state.getPile(pileIndex).addAll(Arrays.asList(cards));
        state.getPile(pileIndex).setOpenCount(open);
    }

    /** Does and then undoes a move as the app does, returning the cards turned. */
    private List<Card> apply(Move move) {
        List<Card> flips = new ArrayList<>();
        Pile scratch = new Pile();
        // One scratch pile carries the moving cards from collectBeforeDo to collectAfterDo. The
        // move is pushed only after both phases have run, so undo can later pop it.
        move.collectBeforeDo(state, scratch, flips);
        move.collectAfterDo(state, scratch, flips);
        state.getHistory().push(move);
        return flips;
    }

    private List<Card> undo() {
        List<Card> flips = new ArrayList<>();
        Pile scratch = new Pile();
        // The latest move is popped and reversed in two phases, and flips collects every card
        // turned, such as a card the move had opened and undo now closes.
        Move move = state.getHistory().pop();
        move.collectBeforeUndo(state, scratch, flips);
        move.collectAfterUndo(state, scratch, flips);
        return flips;
    }

    @Test
    public void cardsKnowRankSuitColourAndLabel() {
        assertEquals(52, Card.values().length);
        assertEquals(1, Card.H1.getRank());
        assertEquals(2, Card.H1.getSuit());
        assertTrue(Card.D12.isRed());
        assertFalse(Card.S12.isRed());
        assertEquals("Q", Card.C12.getLabel());
        assertEquals("10", Card.S10.getLabel());
    }

    @Test
    public void aNewGameIsDealtFromAShuffledDeckThatItsSeedRepeats() {
        GameState game = new GameState();
        Pile again = new Pile(Card.values());
        again.shuffle(game.getSeed());
        // The deal takes cards 0 to 27 of the shuffled order for the seven tableau piles (1 + 2 +
        // ... + 7 = 28), with card 27 on top of the last pile. Cards 28 to 51 stay in order as the
        // stock.
        assertEquals(again.get(0), game.getTableau()[0].get(0));
        assertEquals(again.get(27), game.getTableau()[6].get(0));
        assertEquals(again.subList(28, 52), game.getStock());
    }

    @Test
    public void tableauTakesAlternatingColoursOneRankLowerAndKingsOnEmpty() {
        lay(4, 1, Card.C8);
        lay(5, 1, Card.H7);
        lay(6, 1, Card.D7);
        lay(7, 1, Card.S7);
        lay(8, 1, Card.H13);
        assertTrue(state.canMove(5, 0, 4));
        assertFalse(state.canMove(7, 0, 4));  // same colour
        assertFalse(state.canMove(4, 0, 5));  // higher rank
        assertTrue(state.canMove(8, 0, 9));   // king on an empty pile
        assertFalse(state.canMove(5, 0, 9));  // only a king
        // H13's only destinations are the empty tableau piles 9 and 10, since the empty
        // foundations take only an ace and piles 4 to 7 show no queen.
        assertEquals(Arrays.asList(9, 10), state.listDestinations(8, Card.H13));
    }

    @Test
    public void foundationsStartWithAnAceAndFollowSuitUpwards() {
        lay(4, 1, Card.H2);
        lay(5, 1, Card.H1);
        lay(6, 1, Card.D2);
        assertFalse(state.canMove(4, 0, 0));
        // An ace may go to any of the four empty foundations. Once it lands on foundation 0, that
        // foundation accepts only the next heart.
        assertEquals(Arrays.asList(0, 1, 2, 3), state.listDestinations(5, Card.H1));
        apply(new PileMove(5, 0, 0));
        assertTrue(state.canMove(4, 0, 0));
        assertFalse(state.canMove(6, 0, 0));  // another suit
        assertEquals(Arrays.asList(0), state.listDestinations(4, Card.H2));
    }

    @Test
    public void aRunMovesInOrderOnlyBetweenTableauPiles() {
        lay(4, 3, Card.H5, Card.S6, Card.D7, Card.C9);
        lay(5, 1, Card.C8);
        assertFalse(state.canMove(4, 2, 0));
        assertTrue(state.canMove(4, 2, 5));
        // Last index 2 moves three cards, so pile 4's open count drops from 3 to 0 with C9 left,
        // which makes the move open C9 and report it in the flips. Pile 5 ends with 1 + 3 = 4
        // cards open.
        assertTrue(apply(new PileMove(4, 2, 5)).contains(Card.C9));
        assertEquals(Arrays.asList(Card.H5, Card.S6, Card.D7, Card.C8), state.getPile(5));
        assertEquals(4, state.getPile(5).getOpenCount());
        assertEquals(1, state.getPile(4).getOpenCount());
        assertEquals(1, state.getMoves());
    }

    @Test
    public void undoClosesTheCardTheMoveOpenedAndKeepsTheCount() {
        lay(4, 1, Card.H7, Card.S2, Card.S3);
        lay(5, 1, Card.C8);
        apply(new PileMove(4, 0, 5));
        // Only S2 is turned, because PileMove closes the card it opened before taking H7 back.
        // Pile 4 ends with 0 + 1 = 1 card open, and pile 5 with 2 - 1 = 1.
        assertEquals(Arrays.asList(Card.S2), undo());
        assertEquals(Arrays.asList(Card.H7, Card.S2, Card.S3), state.getPile(4));
        assertEquals(1, state.getPile(4).getOpenCount());
        assertEquals(1, state.getPile(5).getOpenCount());
        assertEquals(1, state.getMoves());
    }

    @Test
    public void stockDrawsTurnFaceUpAndRecycleRestoresTheStockOrder() {
        lay(12, 0, Card.C1, Card.C2, Card.C3, Card.C4);
        // A stock draw reports the taken cards in stock order as flips, and put then reverses the
        // packet, so C3 lands on top of the waste and the waste shows all its cards.
        assertEquals(Arrays.asList(Card.C1, Card.C2, Card.C3), apply(new PileMove(12, 2, 11)));
        apply(new PileMove(12, 0, 11));
        assertEquals(Arrays.asList(Card.C4, Card.C3, Card.C2, Card.C1), state.getWaste());
        assertEquals(4, state.getWaste().getOpenCount());
        // With the stock empty, listMoves is expected to offer a DrawCardMove with last index -1.
        assertTrue(state.listMoves().contains(new DrawCardMove(-1)));

        DrawCardMove recycle = new DrawCardMove();
        // The recycle runs through applyTo rather than apply. The waste returns to the stock in
        // the dealt order, and the last index becomes 3, the four cards less one.
        recycle.applyTo(state, new Pile());
        state.getHistory().push(recycle);
        assertEquals(Arrays.asList(Card.C1, Card.C2, Card.C3, Card.C4), state.getStock());
        assertEquals(0, state.getWaste().getOpenCount());
        assertEquals(3, recycle.getLastIndex());

        assertEquals(4, undo().size());
        assertEquals(Arrays.asList(Card.C4, Card.C3, Card.C2, Card.C1), state.getWaste());
        // Each draw undo takes cards from the waste and reverses them back onto the stock: C4
        // returns first, then C3, C2, C1 become C1, C2, C3 above it.
        undo();
        undo();
        assertEquals(Arrays.asList(Card.C1, Card.C2, Card.C3, Card.C4), state.getStock());
        assertEquals(0, state.getWaste().size());
    }

    @Test
    public void listMovesOffersEveryLegalMoveAndWinIsFourFullFoundations() {
        lay(4, 2, Card.H7, Card.S8, Card.D2);
        lay(5, 1, Card.C8);
        lay(6, 1, Card.S1);
        lay(12, 0, Card.D5);
        // The expected list runs by source pile, then destination: H7 onto C8, S1 to each of the
        // four foundations, then the one-card stock draw. S8 has no red nine to move onto.
        assertEquals(Arrays.asList(new PileMove(4, 0, 5), new PileMove(6, 0, 0), new PileMove(6, 0, 1),
                new PileMove(6, 0, 2), new PileMove(6, 0, 3), new PileMove(12, 0, 11)), state.listMoves());
        assertFalse(state.isWon());
        for (int suit = 0; suit < 4; suit++) {
            state.getFoundations()[suit].clear();
            // Each foundation is filled with its suit's ace at the bottom and king at index 0,
            // thirteen cards per suit.
            for (int rank = 13; rank >= 1; rank--) {
                state.getFoundations()[suit].add(Card.values()[suit * 13 + rank - 1]);
            }
        }
        assertTrue(state.isWon());
    }
}
