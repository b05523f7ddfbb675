/*
 * Drags, drops and taps card views on the running app and checks the board state and view
 * positions that follow. It also measures Layout directly: pile positions on two screen sizes,
 * their mirror for the left hand, and the offsets stacked cards take. Boards are built with
 * clearBoard and lay, which takes a pile index, how many of its cards are open, and the cards from
 * the top down.
 */
package com.mirivia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.r.GameSettings;
import com.mirivia.solitaire.r.Layout;
import com.ynsuper.solitaire.R;

import org.junit.Test;

import java.util.Arrays;

/** Dragging, dropping and tapping cards on the running app, and the board's layout. */
public class TouchTest extends AppHost {

    /** Tableau 4: a face-down card under an open run red 7, black 6; tableau 5: a black 8. */
    private void layRun() {
        clearBoard();
        lay(4, 2, Card.S6, Card.H7, Card.D9);
        lay(5, 1, Card.C8);
        lay(6, 1, Card.C3);
    }

    /**
     * Horizontal distance between two piles' positions, used as the drag length.
     */
    private float columnDistance(int from, int to) {
        return activity.getLayout().positions[to].x - activity.getLayout().positions[from].x;
    }

    /**
     * Dragging H7 carries S6 with it onto C8, so pile 5 reads S6, H7, C8 from the top and pile 4
     * turns D9 over. S6 sits two face-up offsets below pile 5's position because two open cards
     * lie beneath it.
     */
    @Test
    public void draggingARunOntoAPileThatTakesItMovesIt() {
        layRun();
        drag(view(Card.H7), columnDistance(4, 5), 0);
        assertEquals(Arrays.asList(Card.S6, Card.H7, Card.C8), board.getPile(5));
        assertEquals(1, board.getPile(4).getOpenCount());
        assertTrue(activity.isCardVisible(Card.D9.ordinal()));
        Layout layout = activity.getLayout();
        assertEquals(layout.positions[5].x, view(Card.S6).getX(), 1);
        assertEquals(layout.positions[5].y + 2 * layout.getFaceUpOffset(), view(Card.S6).getY(), 1);
        assertEquals(1, board.getHistory().size());
        assertEquals("1", text(R.id.score_moves));
    }

    /**
     * Both drops are refused, so the piles and history stay as they were and every dragged view
     * slides back to its old x and y.
     */
    @Test
    public void droppingWhereTheMoveIsRefusedSlidesTheCardsBack() {
        layRun();
        Point from = activity.getLayout().positions[4];
        float y7 = view(Card.H7).getY();
        float y6 = view(Card.S6).getY();
        drag(view(Card.H7), columnDistance(4, 6), 0);    // a red 7 on a black 3
        drag(view(Card.S6), 0, 400);                     // on no pile
        assertEquals(Arrays.asList(Card.S6, Card.H7, Card.D9), board.getPile(4));
        assertEquals(from.x, view(Card.S6).getX(), 1);
        assertEquals(y7, view(Card.H7).getY(), 1);
        assertEquals(y6, view(Card.S6).getY(), 1);
        assertEquals(0, board.getHistory().size());
    }

    /**
     * A tap sends an ace to the next free foundation: H1 to 0, then S1 to 1. D5 has nowhere to go,
     * so it stays and its view returns to pile 6.
     */
    @Test
    public void tappingSendsACardToItsFirstDestinationOrLeavesIt() {
        clearBoard();
        lay(4, 1, Card.H1);
        lay(5, 1, Card.S1);
        lay(6, 1, Card.D5);
        tap(view(Card.H1));
        assertEquals(Arrays.asList(Card.H1), board.getFoundations()[0]);
        tap(view(Card.S1));
        assertEquals(Arrays.asList(Card.S1), board.getFoundations()[1]);
        tap(view(Card.D5));
        assertEquals(Arrays.asList(Card.D5), board.getPile(6));
        assertEquals(activity.getLayout().positions[6].x, view(Card.D5).getX(), 1);
    }

    /**
     * Logging WON through Analytics is enough to make taps do nothing, and GAME_STARTED makes them
     * work again.
     */
    @Test
    public void afterAWinCardsIgnoreTouchesUntilANewGame() {
        clearBoard();
        lay(4, 1, Card.H1);
        Analytics.logEvent(Analytics.GameEvent.WON);
        tap(view(Card.H1));
        assertEquals(Arrays.asList(Card.H1), board.getPile(4));
        Analytics.logEvent(Analytics.GameEvent.GAME_STARTED);
        tap(view(Card.H1));
        assertEquals(Arrays.asList(Card.H1), board.getFoundations()[0]);
    }

    @Test
    public void layoutFitsTheBoardAndMirrorsForTheLeftHand() {
        Layout layout = new Layout();
        GameSettings settings = new GameSettings();
        // Measured on a narrow 320 by 470 screen and a wide 1280 by 600 one.
        for (int[] screen : new int[][]{{320, 470}, {1280, 600}}) {
            settings.leftHand = false;
            layout.measure(screen[0], screen[1], settings);
            Point[] right = new Point[13];
            for (int i = 0; i < 13; i++) {
                right[i] = new Point(layout.positions[i]);
                assertTrue(right[i].x >= 0 && right[i].x + layout.cardSize.x <= screen[0]);
                // Piles 5 to 10 each start at least one card width right of the pile before them,
                // so the tableau columns do not overlap.
                if (i > 4 && i < 11) {
                    assertTrue(right[i].x >= right[i - 1].x + layout.cardSize.x);
                }
            }
            // a full pile (6 face down, 13 face up) fits the height below the top row
            assertTrue(layout.positions[10].y + 6 * layout.getFaceDownOffset()
                    + 12 * layout.getFaceUpOffset() + layout.cardSize.y <= screen[1]);
            // In right-handed play, piles 12, 11 and 0 run from right to left.
            assertTrue(right[12].x > right[11].x && right[11].x > right[0].x);

            settings.leftHand = true;
            layout.measure(screen[0], screen[1], settings);
            for (int i = 0; i < 13; i++) {
                // Mirroring keeps each pile's distance from the opposite edge: with a 320 px
                // screen, x = 10 and 40 px cards, the mirror is 320 - 10 - 40 = 270. Tableau piles
                // keep their x.
                int mirrored = screen[0] - right[i].x - layout.cardSize.x;
                assertEquals(GameState_isTableau(i) ? right[i].x : mirrored, layout.positions[i].x, 1);
            }
        }
    }

    @Test
    public void aResizedBoardIsLaidOutAgain() {
        android.view.View effects = activity.getEffectsView();
        effects.getLayoutParams().height = 300;
        effects.requestLayout();
        settleTasks();
        Layout layout = activity.getLayout();
        assertEquals(300, layout.screenSize.y);
        assertEquals(30, layout.cardSize.x);
        Card top = board.getTableau()[6].get(0);
        assertEquals(layout.positions[10].x, view(top).getX(), 1);
    }

    private static boolean GameState_isTableau(int i) {
        return com.mirivia.solitaire.game.GameState.isTableauIndex(i);
    }

    /**
     * getStackOffset sums the offsets of the cards beneath an index. In H7, S8, D9 with one open
     * card, H7 lies on two face-down cards (2 * down), S8 on one and D9 on none. Index -2 reaches
     * two places above the top and adds two face-up offsets: 2 * down + 2 * up.
     */
    @Test
    public void stackedCardsShowTheirRankAndStackOffsetsSumTheDeeperCards() {
        Layout layout = activity.getLayout();
        // A face-up offset larger than fontSize + 4 leaves a covered card's rank showing.
        assertTrue(layout.getFaceUpOffset() > layout.fontSize + 4);
        assertTrue(layout.getFaceDownOffset() < layout.getFaceUpOffset());
        Pile pile = new Pile(Card.H7, Card.S8, Card.D9);
        pile.setOpenCount(1);
        int up = layout.getFaceUpOffset(), down = layout.getFaceDownOffset();
        assertEquals(2 * down, layout.getStackOffset(pile, 0));
        assertEquals(down, layout.getStackOffset(pile, 1));
        assertEquals(0, layout.getStackOffset(pile, 2));
        assertEquals(2 * down + 2 * up, layout.getStackOffset(pile, -2));
    }
}
