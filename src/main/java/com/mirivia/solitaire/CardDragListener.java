/*
 * Turns touches on one card view into animated moves. A tap on the stock draws one card, or up to
 * three when the board's isAutoMove flag is set. A tap on a movable card sends it to the first
 * pile listDestinations returns. A drag carries the grabbed card and the cards above it (indices
 * 0..index, where 0 is the top) and drops them on the pile whose area holds the grabbed card's
 * center, or slides them back. The won flag, set through the event bus, blocks all three.
 */
package com.mirivia.solitaire;

import android.graphics.Point;
import android.widget.ImageView;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.game.PileMove;
import com.mirivia.solitaire.r.Layout;
import com.mirivia.solitaire.util.GestureTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch handling of one card view: a tap on the stock draws, a tap on an open card sends it to its
 * first destination, and open cards (with the cards on them) are dragged and dropped on a pile.
 * Touches are ignored from a win until the next game starts.
 */
public class CardDragListener extends GestureTouchListener
        implements Analytics.EventListener {

    /**
     * Pile indices of the waste and the stock; the piles below WASTE_INDEX (0 to 10) are the only
     * drop targets onDragEnd checks.
     */
    private static final int WASTE_INDEX = 11;
    private static final int DECK_INDEX = 12;

    private final MainActivity activity;
    private final Card card;
    private boolean won;
    private ArrayList<ImageView> dragged;
    private int dragPile;
    private int dragIndex;
    private int grabX;
    private int grabY;

    public CardDragListener(MainActivity activity, Card card) {
        this.activity = activity;
        this.card = card;
    }

    @Override
    public void onEvent(Analytics.GameEvent event) {
        // Any other event this listener receives clears the flag again.
        won = event == Analytics.GameEvent.WON;
    }

    @Override
    protected void onTap(int x, int y) {
        GameState gameBoard = activity.getGameBoard();
        int[] place = gameBoard.findCard(card);
        if (won || place == null) {
            return;
        }
        Pile pile = gameBoard.getPile(place[0]);
        if (place[0] == DECK_INDEX) {
            // Example: with isAutoMove set and 2 cards left in the stock, count is 2 and the move
            // takes indices 0..1.
            int count = gameBoard.isAutoMove() ? Math.min(3, pile.size()) : 1;
            activity.getCardAnimator().createMoveAnimator(new PileMove(DECK_INDEX, count - 1, WASTE_INDEX)).start();
        } else if (isMovable(place[0], place[1], pile)) {
            List<Integer> destinations = gameBoard.listDestinations(place[0], card);
            if (!destinations.isEmpty()) {
                activity.getCardAnimator().createMoveAnimator(new PileMove(place[0], place[1], destinations.get(0))).start();
            }
        }
    }

    /**
     * Open cards move; outside the tableau only the top card does.
     */
    private boolean isMovable(int pileIndex, int index, Pile pile) {
        return index < pile.getOpenCount() && (index == 0 || GameState.isTableauIndex(pileIndex));
    }

    @Override
    protected void onDragStart(int x, int y) {
        GameState gameBoard = activity.getGameBoard();
        int[] place = gameBoard.findCard(card);
        // Cleared first, so a rejected drag leaves onDrag and onDragEnd with nothing to do.
        dragged = null;
        if (won || place == null || !isMovable(place[0], place[1], gameBoard.getPile(place[0]))) {
            return;
        }
        dragPile = place[0];
        dragIndex = place[1];
        grabX = x;
        grabY = y;
        dragged = new ArrayList<>();
        Pile pile = gameBoard.getPile(dragPile);
        // Collects the views from the top card down to the grabbed one, so the grabbed card's view
        // ends up last in the list.
        for (int i = 0; i <= dragIndex; i++) {
            dragged.add(activity.getCardView(pile.get(i).ordinal()));
        }
        // Raised from the grabbed card up to the top card, so the top card, raised last, lies over
        // the others.
        for (int i = dragged.size() - 1; i >= 0; i--) {
            dragged.get(i).bringToFront();
        }
    }

    @Override
    protected void onDrag(int x, int y) {
        if (dragged == null) {
            return;
        }
        // touch points are relative to this view, which moves with the finger
        for (ImageView view : dragged) {
            view.setX(view.getX() + x - grabX);
            view.setY(view.getY() + y - grabY);
        }
    }

    @Override
    protected void onDragEnd() {
        if (dragged == null) {
            return;
        }
        GameState gameBoard = activity.getGameBoard();
        Layout layout = activity.getLayout();
        // The last view is this listener's own card, and its center decides the target.
        ImageView grabbed = dragged.get(dragged.size() - 1);
        float centerX = grabbed.getX() + layout.cardSize.x / 2f;
        float centerY = grabbed.getY() + layout.cardSize.y / 2f;
        for (int target = 0; target < WASTE_INDEX; target++) {
            Point position = layout.positions[target];
            // Tableau targets have no lower edge because their cards fan downward, so a center
            // anywhere below the column's top still counts.
            boolean under = centerX >= position.x && centerX <= position.x + layout.cardSize.x
                    && centerY >= position.y
                    && (GameState.isTableauIndex(target) || centerY <= position.y + layout.cardSize.y);
            if (under && target != dragPile && gameBoard.canMove(dragPile, dragIndex, target)) {
                activity.getCardAnimator().createMoveAnimator(new PileMove(dragPile, dragIndex, target)).start();
                dragged = null;
                return;
            }
        }
        // No target accepted the cards, so the pile animator returns the views to their places.
        activity.getCardAnimator().createPileAnimator(dragged, dragPile, dragIndex).start();
        dragged = null;
    }
}
