package com.mirivia.solitaire.r;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.mirivia.solitaire.game.Pile;

/**
 * Sizes and pile positions of the board: foundations 0-3, tableau 4-10, waste 11, stock 12.
 */
public class Layout {
    private static final int COLUMNS = 7;

    public final Point screenSize = new Point();
    public final Point backgroundSize = new Point();
    public final Point boardSize = new Point();
    public final Point cardSize = new Point();
    public final Point cornerRadius = new Point();
    public final Point[] positions = new Point[13];
    /** Base size of the suit icons, which are three quarters of it. */
    public int cardWidth;
    public int fontSize;
    public final Bitmap[] suitIcons = new Bitmap[4];
    public Bitmap background;
    public Bitmap cardBackground;

    public Layout() {
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Point();
        }
    }

    /**
     * Lays seven columns into the width; cards are kept low enough for a full pile to fit the
     * height. The stock, waste and foundations swap sides in left-hand mode.
     */
    public void measure(int width, int height, GameSettings settings) {
        screenSize.set(width, height);
        backgroundSize.set(width, height);
        int column = width / COLUMNS;
        // The card is at most nine tenths of a column and a tenth of the height; 1080x1920 gives
        // min(138, 192) = 138.
        int cardX = Math.min(column * 9 / 10, height / 10);
        // The column is rebuilt from the card so the gap stays a ninth of the card: 138 gives
        // column 153, gap 15.
        column = cardX * 10 / 9;
        int gap = column - cardX;
        cardSize.set(cardX, cardX * 3 / 2);
        boardSize.set(cardSize.x, cardSize.y);
        cornerRadius.set(cardX / 10, cardX / 10);
        fontSize = cardX / 3;
        // With card 138: fontSize 46, cardWidth 61.
        cardWidth = fontSize * 4 / 3;

        // Seven columns need only six gaps, hence + gap: (1080 - 1071 + 15) / 2 = 12.
        int left = (width - COLUMNS * column + gap) / 2;
        int top = gap;
        for (int i = 0; i < COLUMNS; i++) {
            positions[4 + i].set(left + i * column, top + cardSize.y + gap);
        }
        // left hand: stock in the first column, the waste fan beside it, foundations on the right
        positions[12].set(left, top);
        // The waste spot is the middle of a three-card fan, so its leftmost card still sits one
        // column right of the stock.
        positions[11].set(left + column + getWasteSpacing(), top);
        for (int i = 0; i < 4; i++) {
            positions[i].set(left + (3 + i) * column, top);
        }
        if (!settings.leftHand) {
            for (int i : new int[]{0, 1, 2, 3, 11, 12}) {
                // Mirrors across the screen; subtracting the card width keeps each card's left
                // edge as x.
                positions[i].x = width - positions[i].x - cardSize.x;
            }
        }
    }

    /** Offset between stacked face-up cards, enough to show the rank. */
    public int getFaceUpOffset() {
        return fontSize + 6;
    }

    public int getFaceDownOffset() {
        return cardSize.y / 10;
    }

    public int getWasteSpacing() {
        return cardSize.x / 3;
    }

    /**
     * The summed offsets of every card deeper than index; a negative index counts slots above
     * the top card as face up.
     */
    public int getStackOffset(Pile pile, int index) {
        int offset = 0;
        for (int i = pile.size() - 1; i > index; i--) {
            // Size 3, open 1, index 0: cards 2 and 1 are face down, so the result is 2 *
            // cardSize.y / 10.
            offset += i < pile.getOpenCount() ? getFaceUpOffset() : getFaceDownOffset();
        }
        return offset;
    }
}
