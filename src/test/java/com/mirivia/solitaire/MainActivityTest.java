package com.mirivia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Pile;
import com.ynsuper.solitaire.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startDealsABoardAndShowsIt() {
        controller = AppHost.launch();
        MainActivity activity = controller.get();
        GameState board = activity.getGameBoard();

        for (int i = 0; i < 7; i++) {
            Pile pile = board.getTableau()[i];
            assertEquals(i + 1, pile.size());
            assertEquals(1, pile.getOpenCount());
            // the views follow the state: the top card shows its face at its pile's position
            int top = pile.get(0).ordinal();
            assertTrue(activity.isCardVisible(top));
            assertEquals(activity.getDeck().positions[4 + i].x, activity.getCardView(top).getX(), 0.5f);
        }
        assertEquals(24, board.getStock().size());
        assertFalse(activity.isCardVisible(board.getStock().get(0).ordinal()));
        assertEquals(0, board.getWaste().size());
        assertEquals("0", ((TextView) activity.findViewById(R.id.score_moves)).getText().toString());
    }
}
