/*
 * Builds the Android property animations that move, flip and stack the card ImageViews of a
 * solitaire table, and returns each set without starting it. Targets come from the Layout slot
 * points: slots 0 to 3 serve as foundation targets, slot 11 holds the waste fan, and slot 12 is
 * where deals start and where draws and gathers end; card views are looked up by card ordinal.
 * Every flip goes through createFlipAnimator, which swaps the bitmap and inverts the activity's
 * visibility flag at the midpoint. The draw, move and undo builders also change history and save
 * the game while building, before anything plays. Four fields record the shuffle, foundation,
 * gather and deal sets while they run, so settleBoard can end them and snap every view to its
 * pile.
 */
package com.mirivia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.mirivia.solitaire.Analytics.GameEvent;
import com.mirivia.solitaire.r.Layout;
import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.DrawCardMove;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Move;
import com.mirivia.solitaire.game.Pile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class CardAnimator {

    /**
     * Source of every card view, bitmap, visibility flag, layout, setting, game state and base
     * duration used here.
     */
    private final MainActivity activity;
    /**
     * Set by the shuffle set's own listener while it runs and cleared on end or cancel; the gather
     * set cancels it when the gather starts.
     */
    private AnimatorSet shuffleAnimator;
    /**
     * Non-null only while the set from createFoundationAnimator is running; settleBoard ends it
     * before snapping the board.
     */
    private Animator foundationAnimator;
    /**
     * Non-null only while the gather set runs; settleBoard ends it and then returns without laying
     * out the piles.
     */
    private Animator collectAnimator;
    /**
     * Non-null only while the deal set runs; settleBoard ends it before laying out the piles.
     */
    private Animator dealAnimator;

    public CardAnimator(MainActivity activity) {
        this.activity = activity;
    }


    /**
     * Builds a flip of the card view with the given ordinal around its Y axis. The flipOver flag
     * only picks the rotation direction: true turns a showing card from 0 to -180 and brings a
     * hidden one in from +180 to 0, and false mirrors those signs. Whether the card ends face up
     * or face down depends only on its current visibility flag, which the listener inverts.
     * Several callers replace the default duration of twice the base duration.
     */
    private Animator createFlipAnimator(final int index, boolean flipOver) {
        // the card image is swapped half way through the rotation
        ObjectAnimator anim;
        if (flipOver) {
            if (activity.isCardVisible(index)) {
                anim = ObjectAnimator.ofFloat(activity.getCardView(index), "rotationY", 0f, -180f);
            } else {
                anim = ObjectAnimator.ofFloat(activity.getCardView(index), "rotationY", +180f, 0f);
            }

        } else {
            if (activity.isCardVisible(index)) {
                anim = ObjectAnimator.ofFloat(activity.getCardView(index), "rotationY", 0f, +180f);
            } else {
                anim = ObjectAnimator.ofFloat(activity.getCardView(index), "rotationY", -180f, 0f);
            }

        }

        anim.setDuration(activity.getBaseDuration() * 2);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Latch so the swap happens once, on the first frame past the midpoint, when the
            // interpolated rotation has passed 90 degrees and the view shows its edge.
            private boolean applied = false;
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (!applied && valueAnimator.getAnimatedFraction() > 0.5f) {
                    applied = true;
                    // The bitmap is chosen from the flag before the next line inverts it, so a
                    // showing card gets the back and a hidden one its face; in the other order
                    // each card would keep the image it already had.
                    activity.getCardView(index).setImageBitmap(activity.isCardVisible(index) ? activity.getBackgroundBitmap() : activity.getCardBitmap(index));
                    activity.setCardVisible(index, !activity.isCardVisible(index));
                }
            }
        });
        return anim;
    }

    /**
     * Stagger between consecutive cards in the foundation animation; integer division, so a base
     * duration of 300 ms gives 100 ms.
     */
    private int getStepDuration() {
        return activity.getBaseDuration() / 3;
    }

    /**
     * Before KitKat, bringToFront on a child does not by itself redraw or re-lay out the parent.
     * So the parent of card view 0, taken as the container of the card views, is invalidated and
     * asked for layout. On newer platforms this does nothing.
     */
    private void invalidateBoard() {
        ViewParent table = activity.getCardView(0).getParent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && table instanceof View) {
            ((View) table).invalidate();
            table.requestLayout();
        }
    }



    /**
     * Used as the flip direction for drawn cards and, negated, for the cards that flip alongside a
     * move's slide.
     */
    private boolean shouldFlipFaceUp() {
        return activity.getSettingsManager().getSettings().flipFaceUp;
    }


    /**
     * Animates a draw from the waste cards as they are before the move: each one slides
     * horizontally to slot 12's x and flips in the direction given by the setting. The move is
     * then applied to the game state, recorded and saved at once, before the returned set plays,
     * so the views lag the state until the set ends. With an empty waste the set has no children,
     * but the move is still applied.
     */
    private Animator createDrawAnimator(DrawCardMove move) {
        GameState gameState = activity.getGameBoard();
        Layout layout = activity.getLayout();

        Pile waste = gameState.getWaste();

        List<Animator> result = new ArrayList<Animator>();
        for (int i = 0; i < waste.size(); i++) {
            final ImageView wasteView = activity.getCardView(waste.get(i).ordinal());

            // Only x changes; the card keeps its current y.
            result.add(ObjectAnimator.ofFloat(wasteView, "x", wasteView.getX(), layout.positions[12].x));

            Animator drawCardFlipAnimator = createFlipAnimator(waste.get(i).ordinal(), shouldFlipFaceUp());
            drawCardFlipAnimator.setDuration(activity.getBaseDuration());
            result.add(drawCardFlipAnimator);
        }

        // Runs after the loop, so the loop sees the waste as it was; the fresh Pile is a scratch
        // argument that nothing here reads afterwards.
        move.applyTo(gameState, new Pile());
        gameState.getHistory().add(move);
        // The score is set to the elapsed time taken from getAdManager.
        gameState.setScore(activity.getAdManager().getElapsedTime());
        activity.getGameListener().save(gameState);
        Analytics.logEvent(GameEvent.MOVED);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(result);
        // AnimatorSet.setDuration applies to every child, so the flips also last one base
        // duration.
        animatorSet.setDuration(activity.getBaseDuration());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Stock views are restacked only after every slide has finished; invalidateBoard
                // then makes the new order visible on old platforms.
                bringPileToFront();
                invalidateBoard();
            }
        });
        return animatorSet;
    }


    /**
     * Walks the stock from its last card down to index 0, so index 0 is raised last and ends on
     * top. With stock [A, B, C] the order is C, B, A, and A is topmost.
     */
    private void bringPileToFront() {
        Pile stock = activity.getGameBoard().getStock();
        for (int i = stock.size() - 1; i >= 0; --i) {
            activity.getCardView(stock.get(i).ordinal()).bringToFront();
        }
    }


    /**
     * Plays the auto-finish: every card on piles 4 to 12 flies to the foundation slot of its suit,
     * one card per step, and face-down cards flip on the way. The method reads the piles first and
     * then calls the stats tracker's moveAllToFoundations. It builds the animation from the two
     * maps and the current view positions, not from the piles after that call.
     */
    public Animator createFoundationAnimator() {
        // record the tableau pile of each card still on the table
        GameState gameState = activity.getGameBoard();
        // Maps each card ordinal to its pile index. A value of 0 means the card was not found on
        // piles 4 to 12, so it is skipped below.
        int [] cards = new int[Card.values().length];
        for (int tableauIndex = 4; tableauIndex < 13; tableauIndex++) {
            Pile pile = gameState.getPile(tableauIndex);
            for (int i = 0; i < pile.size(); i++) {
                cards[pile.get(i).ordinal()] = tableauIndex;
            }
        }

        // foundations[suit] holds the slot, 0 to 3, whose position that suit flies to; suits holds
        // the suits not yet given a slot.
        int [] foundations = new int[4];
        List<Integer> emptyRows = new ArrayList<Integer>();
        List<Integer> suits = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3));
        for (int index = 0; index < 4; index++) {
            Card top = gameState.getFoundations()[index].getCard(0);
            if (top != null) {
                foundations[top.getSuit()] = index;
                // Integer.valueOf makes this remove by value; remove(int) would remove by position
                // and drop the wrong suit.
                suits.remove(Integer.valueOf(top.getSuit()));
            } else {
                emptyRows.add(index);
            }
        }

        // handle empty rows by assigning them to the remaining suits
        while (!emptyRows.isEmpty()) {
            // Empty slots take the leftover suits in ascending order. If slots 0 and 2 hold suits
            // 3 and 1, then slots 1 and 3 are empty, and suits 0 and 2 go to slots 1 and 3.
            foundations[suits.remove(0)] = emptyRows.remove(0);
        }

        // Called only after both maps are filled; nothing below reads the piles again.
        activity.getStatsTracker().moveAllToFoundations(gameState);

        Layout layout = activity.getLayout();
        ArrayList<Animator> animators = new ArrayList<Animator>();

        // interleave the cards, so that they move row by row
        int offset = 0;
        int stepDuration = getStepDuration();
        // Card ordinal is suit * 13 + rank. With rank in the outer loop and suit in the inner
        // loop, the code visits the first card of every suit, then the second of every suit, and
        // so on.
        for (int rank = 0; rank < 13; ++rank) {
            for (int suit = 0; suit < 4; ++suit) {
                int index = suit * 13 + rank;
                // Skipped cards do not advance offset, so no gaps open up. With a 100 ms step, the
                // third card that moves starts at 200 ms.
                if (cards[index] != 0) {

                    final ImageView view = activity.getCardView(index);
                    Animator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), layout.positions[foundations[suit]].x);
                    Animator yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), layout.positions[foundations[suit]].y);

                    xAnimator.setDuration(activity.getBaseDuration());
                    yAnimator.setDuration(activity.getBaseDuration());
                    xAnimator.setStartDelay(offset);
                    yAnimator.setStartDelay(offset);
                    animators.add(xAnimator);
                    animators.add(yAnimator);

                    // Only hidden cards flip, starting with their flight; createFlipAnimator then
                    // shows their face.
                    if (!activity.isCardVisible(index)) {
                        Animator flipAnimator = createFlipAnimator(index, false);
                        flipAnimator.setStartDelay(offset);
                        flipAnimator.setDuration(activity.getBaseDuration());
                        animators.add(flipAnimator);
                    }

                    // note that cards are added in interleaved rows, so they appear to walk up to the foundation
                    // one card a time. So they can't be brought to the foundation front in the usual order.
                    // So need to do this for each card as its starts its flight to the foundation, so
                    // the each card is brought front as it leaves the table.
                    xAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            view.bringToFront();
                        }

                    });
                    offset += stepDuration;
                }
            }
        }

        // No duration is set on this set, so each child keeps one base duration and its own delay.
        // The run lasts (moved cards - 1) steps plus one base duration.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                foundationAnimator = null;
            }
            @Override
            public void onAnimationStart(Animator animator) {
                foundationAnimator = animator;
            }
        });
        return animatorSet;
    }


    /**
     * Sends every card view to slot 12 with its own random delay, straightens its X tilt and turns
     * any showing card face down, gathering the table into one spot. Random.nextInt needs a base
     * duration above zero and throws otherwise.
     */
    public Animator createGatherAnimator() {
        List<Animator> animators = new ArrayList<Animator>();
        Layout layout = activity.getLayout();

        Random random = new Random();
        for (int i = 0; i < Card.values().length; i++) {
            // add a random delay up to the entire period to make the card movements feel dynamic
            int delay = random.nextInt(activity.getBaseDuration());

            final ImageView view = activity.getCardView(i);
            Animator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), layout.positions[12].x);
            xAnimator.setStartDelay(delay);
            animators.add(xAnimator);
            Animator yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), layout.positions[12].y);
            yAnimator.setStartDelay(delay);
            animators.add(yAnimator);

            Animator rotationXAnimator = ObjectAnimator.ofFloat(view, "rotationX", view.getRotationX(), 0);
            rotationXAnimator.setStartDelay(delay);
            animators.add(rotationXAnimator);

            Animator rotationYAnimator;
            // Showing cards get a real flip so their bitmap switches to the back; hidden cards
            // only have their Y rotation undone.
            if (activity.isCardVisible(i)) {
                rotationYAnimator = createFlipAnimator(i, false);
                rotationYAnimator.setStartDelay(delay);
            } else {
                rotationYAnimator = ObjectAnimator.ofFloat(view, "rotationY", view.getRotationY(), 0);
                rotationYAnimator.setStartDelay(delay);
            }
            animators.add(rotationYAnimator);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // The interpolator and duration set here replace those of every child, including the
        // flips.
        animatorSet.setInterpolator(new AccelerateInterpolator(2));
        animatorSet.setDuration(activity.getBaseDuration() * 2); // contains the end of flip
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                collectAnimator = null;
            }
            @Override
            public void onAnimationStart(Animator animator) {
                collectAnimator = animator;
                // Starting the gather also starts the overlay fade and cancels a running shuffle,
                // whose cancel handler clears shuffleAnimator.
                activity.getOverlayManager().createFadeAnimator().start();
                if (shuffleAnimator != null) {
                    shuffleAnimator.cancel();
                }
            }
        });
        return animatorSet;
    }


    /**
     * Adds one flip per card, each lasting one base duration. faceDown is passed straight on as
     * createFlipAnimator's direction flag; what each card ends up showing still depends on its
     * current visibility.
     */
    void addFlipAnimators(List<Card> cards, List<Animator> animators, boolean faceDown) {
        for (Card card : cards) {
            Animator flipAnimator = createFlipAnimator(card.ordinal(), faceDown);
            flipAnimator.setDuration(activity.getBaseDuration());
            animators.add(flipAnimator);
        }
    }

    /**
     * Builds the opening deal. Every card view jumps to slot 12 when this is built, not when the
     * set plays. The seven tableau piles then deal out with staggered delays, and only after every
     * slide has ended does the last-placed card of each pile flip. The renderer is refreshed
     * before the set is returned.
     */
    public Animator createDealAnimator() {
        ArrayList<Animator> animators = new ArrayList<Animator>();
        ArrayList<Animator> flips = new ArrayList<Animator>();

        Layout layout = activity.getLayout();

        int startX = layout.positions[12].x;
        int startY = layout.positions[12].y;

        for (int i = 0; i < Card.values().length; i++) {
            ImageView card = activity.getCardView(i);
            card.setX(startX);
            card.setY(startY);
        }

        for (int tableauIndex = 0; tableauIndex < 7; tableauIndex++) {
            Pile tableau = activity.getGameBoard().getTableau()[tableauIndex];

            Point point = layout.positions[tableauIndex + 4];
            // A copy, because y is advanced per card and the Point in layout.positions must stay
            // unchanged.
            Point endPoint = new Point(point.x, point.y);

            ImageView lastImageView = null;
            // Cards go from the pile's last index down to 0. Each one is raised and lands one
            // face-down offset lower, so index 0 ends lowest on screen and on top.
            for (int i = tableau.size() - 1; i >= 0; --i) {
                lastImageView = activity.getCardView(tableau.get(i).ordinal());
                lastImageView.bringToFront();

                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(lastImageView, "x", lastImageView.getX(), endPoint.x);
                xAnimator.setInterpolator(new DecelerateInterpolator());
                // Evaluated as ((tableauIndex - i) * base) / 3. With a 300 ms base, pile 2's card
                // at index 0 waits 200 ms and its card at index 2 waits 0 ms.
                int offset = (tableauIndex - i) * activity.getBaseDuration() / 3;
                xAnimator.setStartDelay(offset);
                animators.add(xAnimator);

                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(lastImageView, "y", lastImageView.getY(), endPoint.y);
                yAnimator.setInterpolator(new DecelerateInterpolator());
                yAnimator.setStartDelay(offset);
                animators.add(yAnimator);

                endPoint.y += layout.getFaceDownOffset();
            }

            // After the loop this is the view of index 0, the card that gets flipped.
            if (lastImageView != null) {
                // With a 300 ms base, pile 4's flip waits 600 ms after the flip stage starts.
                int flipDelay = activity.getBaseDuration() * tableauIndex / 2;
                // The view's tag is read as its card ordinal.
                Animator flipAnimator = createFlipAnimator((Integer) lastImageView.getTag(), false);
                flipAnimator.setStartDelay(flipDelay);
                flips.add(flipAnimator);
            }
        }

        AnimatorSet dealAnimatorSet = new AnimatorSet();
        dealAnimatorSet.playTogether(animators);
        // Applies to every slide; the flips keep createFlipAnimator's default of twice the base
        // duration.
        dealAnimatorSet.setDuration(activity.getBaseDuration() * 2);

        AnimatorSet flipAnimatorSet = new AnimatorSet();
        flipAnimatorSet.setInterpolator(new LinearInterpolator());
        flipAnimatorSet.playTogether(flips);

        AnimatorSet finalAnimatorSet = new AnimatorSet();
        // Flips start only once every slide has ended.
        finalAnimatorSet.playSequentially(dealAnimatorSet, flipAnimatorSet);
        finalAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dealAnimator = null;
                bringPileToFront();
                invalidateBoard();
            }
            @Override
            public void onAnimationStart(Animator animation) {
                dealAnimator = animation;
            }
        });

        activity.getRenderer().refresh();
        return finalAnimatorSet;
    }

    /**
     * Slides waste cards horizontally toward slot 11, starting at index from. Without auto-move,
     * every card from that index on that is not already at slot 11's x slides there. With
     * auto-move, at most three cards fan out by getWasteSpacing s: with from 0 and five cards,
     * cards 0, 1 and 2 go to x + s, x and x - s, and cards 3 and 4 stay put. Fewer than two cards
     * from that index give an empty set.
     */
    public Animator createWasteShiftAnimator(int from) {
        GameState gameState = activity.getGameBoard();
        Pile waste = gameState.getWaste();

        int xPosition = activity.getLayout().positions[11].x;

        ArrayList<Animator> animators = new ArrayList<Animator>();
        if (!gameState.isAutoMove()) {
            for (int i = from; i < waste.size(); i++) {
                ImageView view = activity.getCardView(waste.get(i).ordinal());
                // Cards already in place get no animator.
                if (view.getX() != xPosition) {
                    ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), xPosition);
                    xAnimator.setDuration(activity.getBaseDuration());
                    animators.add(xAnimator);
                }
            }

        } else {
            if (waste.size() > from + 1) {
                if (waste.size() > from) {
                    ImageView view = activity.getCardView(waste.get(from).ordinal());
                    ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), xPosition + activity.getLayout().getWasteSpacing());
                    xAnimator.setDuration(activity.getBaseDuration());
                    animators.add(xAnimator);
                }

                if (waste.size() > from + 2) {
                    ImageView view = activity.getCardView(waste.get(from + 1).ordinal());
                    ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), xPosition);
                    xAnimator.setDuration(activity.getBaseDuration());
                    animators.add(xAnimator);

                    view = activity.getCardView(waste.get(from + 2).ordinal());
                    xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), xPosition - activity.getLayout().getWasteSpacing());
                    xAnimator.setDuration(activity.getBaseDuration());
                    animators.add(xAnimator);

                } else if (waste.size() > from + 1) {
                    ImageView view = activity.getCardView(waste.get(from + 1).ordinal());
                    ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), xPosition - activity.getLayout().getWasteSpacing());
                    xAnimator.setDuration(activity.getBaseDuration());
                    animators.add(xAnimator);
                }
            }
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        return animatorSet;
    }


    /**
     * Animates a non-draw move of cards 0 to getLastIndex of the source pile onto the destination
     * slot. History, score, save, win check and analytics are all done before the set plays. The
     * timer is paused for every move, draws included, and stopped only on a win. Slide targets are
     * read before collectBeforeDo runs. Flips reported by collectBeforeDo play with the slide, and
     * those reported by collectAfterDo play after it.
     */
    public Animator createMoveAnimator(Move move) {
        activity.getAdManager().pauseTimer();

        if (move instanceof DrawCardMove)
            return createDrawAnimator((DrawCardMove) move);

        int destination = move.getDestination();
        int amount = move.getLastIndex() + 1;
        Layout layout = activity.getLayout();
        GameState gameState = activity.getGameBoard();

        Point point = layout.positions[destination];

        List<Animator> animators = new ArrayList<Animator>();

        Pile pile = gameState.getPile(move.getSource());

        // play slide
        boolean autoMovedFromWaste = gameState.isAutoMove() && destination == 11;
        if (!autoMovedFromWaste) {
            Pile toPile = gameState.getPile(destination);
            // Counting down raises index 0 last so it ends on top. The stack offset index runs
            // from -1 down to -amount: for three cards, i = 2, 1, 0 pass -1, -2, -3.
            for (int i = amount - 1; i >= 0; i--) {
                ImageView view = activity.getCardView(pile.get(i).ordinal());

                animators.add(ObjectAnimator.ofFloat(view, "x", view.getX(), point.x));

                float offsetPoint = point.y;
                if (GameState.isTableauIndex(destination))
                    offsetPoint += layout.getStackOffset(toPile, i - amount);

                animators.add(ObjectAnimator.ofFloat(view, "y", view.getY(), offsetPoint));

                view.bringToFront();
            }
        }

        // play flips
        Pile cardsFlipped = new Pile();

        List<Card> flipUpCards = new ArrayList<Card>();
        move.collectBeforeDo(gameState, cardsFlipped, flipUpCards);
        // These flips join the slide list and run alongside it, in the direction opposite to the
        // flip-face-up setting.
        addFlipAnimators(flipUpCards, animators, !shouldFlipFaceUp());
        // Cleared so the after-do call fills it with only its own cards, which then decide whether
        // a second stage is built.
        flipUpCards.clear();
        move.collectAfterDo(gameState, cardsFlipped, flipUpCards);

        // update history and listener
        gameState.getHistory().add(move);
        gameState.setScore(activity.getAdManager().getElapsedTime());
        activity.getGameListener().save(gameState);

        // The win is checked after the save, so a win is seen only once the listener has
        // updated the state.
        if (gameState.isWon()) {
            activity.getAdManager().stopTimer();
            Analytics.logEvent(GameEvent.WON);
        }

        // Logged for every move, and after WON when the move wins.
        Analytics.logEvent(GameEvent.MOVED);

        if (autoMovedFromWaste) {
            Pile waste = gameState.getWaste();

            int xPosition = layout.positions[11].x;

            ImageView top = activity.getCardView(waste.get(0).ordinal());
            animators.add(ObjectAnimator.ofFloat(top, "y", top.getY(), point.y));
            // Fans up to three waste cards around slot 11's x by a third of a card width, all
            // moving to the destination's y. With a card width of 90, the offsets are +30, 0 and
            // -30 for three or more cards, or +30 and -30 for two. Raising the third card, then
            // the second, then the top one leaves index 0 on top.
            switch (waste.size()) {
                case 1: // position at the end, ready to grow
                    animators.add(ObjectAnimator.ofFloat(top, "x", top.getX(), xPosition));
                    break;
                case 2: // Shift one right
                    animators.add(ObjectAnimator.ofFloat(top, "x", top.getX(), xPosition + layout.cardSize.x / 3));
                    ImageView second = activity.getCardView(waste.get(1).ordinal());
                    animators.add(ObjectAnimator.ofFloat(second, "y", second.getY(), point.y));
                    animators.add(ObjectAnimator.ofFloat(second, "x", second.getX(), xPosition - layout.cardSize.x / 3));
                    second.bringToFront();
                    break;

                default:
                    animators.add(ObjectAnimator.ofFloat(top, "x", top.getX(), xPosition + layout.cardSize.x / 3));

                    second = activity.getCardView(waste.get(1).ordinal());
                    animators.add(ObjectAnimator.ofFloat(second, "y", second.getY(), point.y));
                    animators.add(ObjectAnimator.ofFloat(second, "x", second.getX(), xPosition));

                    ImageView third = activity.getCardView(waste.get(2).ordinal());
                    animators.add(ObjectAnimator.ofFloat(third, "y", third.getY(), point.y));
                    animators.add(ObjectAnimator.ofFloat(third, "x", third.getX(), xPosition - layout.cardSize.x / 3));
                    third.bringToFront();
                    second.bringToFront();
                    break;
            }
            top.bringToFront();
        }

        AnimatorSet slideAnimatorSet = new AnimatorSet();
        slideAnimatorSet.playTogether(animators);
        // This duration overrides every child, including the flips added before the move.
        slideAnimatorSet.setDuration(activity.getBaseDuration());

        AnimatorSet animatorSet;
        if (flipUpCards.isEmpty()) {
            animatorSet = slideAnimatorSet;
        } else {
            ArrayList<Animator> flipAnimators = new ArrayList<Animator>();
            // After-move flips play as a second stage once the slide ends, each lasting one base
            // duration.
            addFlipAnimators(flipUpCards, flipAnimators, false);

            AnimatorSet flipAnimatorSet = new AnimatorSet();
            flipAnimatorSet.playTogether(flipAnimators);

            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(slideAnimatorSet, flipAnimatorSet);
        }

        // after a move, shift the waste pile back
        final boolean shift = autoMovedFromWaste;
        // When an auto-move takes a card from slot 11, the remaining waste fans back into place
        // within the same base duration.
        if (gameState.isAutoMove() && move.getSource() == 11) {
            AnimatorSet finalAnimatorSet = new AnimatorSet();
            finalAnimatorSet.playTogether(animatorSet, createWasteShiftAnimator(0));
            finalAnimatorSet.setDuration(activity.getBaseDuration());
            animatorSet = finalAnimatorSet;
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // reset all waste cards for next draw
                if (shift) {
                    Pile waste = gameState.getWaste();
                    for (int i = 3; i < waste.size(); i++) {
                        int xPosition = layout.positions[11].x;
                        activity.getCardView(waste.get(i).ordinal()).setX(xPosition - layout.cardSize.x / 3);
                    }
                }

                // The state is read again here, so the overlay and dialog appear only after the
                // winning move has finished animating.
                if (activity.getGameBoard().isWon()) {
                    activity.getOverlayManager().showWinOverlay();
                    WinDialogs.show(activity);
                }

                invalidateBoard();
            }
        });
        return animatorSet;
    }

    /**
     * Jumps any running animation to its end and snaps every card view to its pile. A running
     * foundation set takes precedence: it is ended and the layout still follows. Otherwise a
     * running gather set is ended and the method returns without layout. A running deal set is
     * ended in either case that reaches the layout. Animator.end fires the end listeners, which
     * clear the fields.
     */
    public void settleBoard() {
        GameState gameState = activity.getGameBoard();
        Layout layout = activity.getLayout();

        // if still animating fast forward it, otherwise reset the entire board
        if (foundationAnimator != null)
            foundationAnimator.end();
        else if (collectAnimator != null) {
            collectAnimator.end();
            return;
        }

        if (dealAnimator != null)
            dealAnimator.end();

        Pile[] piles = gameState.getPiles();
        for (int n = 0; n < piles.length; ++n) {
            Pile pile = piles[n];
            int x = layout.positions[n].x;
            int y = layout.positions[n].y;
            // Walks each pile from its last index down to 0, raising each view so index 0 ends on
            // top; y advances only on tableau piles.
            for (int i = pile.size() - 1; i >= 0; --i) {
                int cardIndex = pile.get(i).ordinal();
                ImageView cardView = activity.getCardView(cardIndex);
                cardView.bringToFront();
                cardView.setX(x);
                cardView.setY(y);

                // The first getOpenCount indices are face up: with 2 open cards out of 5, indices
                // 0 and 1 show their face. Bitmap and flag are set directly, so no flip runs.
                boolean faceUp = pile.getOpenCount() > i;
                activity.setCardVisible(cardIndex, faceUp);
                cardView.setImageBitmap(faceUp ? activity.getCardBitmap(cardIndex) : activity.getBackgroundBitmap());

                if (GameState.isTableauIndex(n))
                    y += faceUp ? layout.getFaceUpOffset() : layout.getFaceDownOffset();

                // Face-down cards keep any Y rotation they have.
                if (faceUp) cardView.setRotationY(0);
            }
        }

        // Reapplies the auto-move waste fan without animation. With two cards, they sit a third of
        // a card width right and left of slot 11. With three or more, index 0 goes right, index 1
        // stays where the pile loop put it, and the rest go left beneath it.
        if (gameState.isAutoMove()) {
            Pile waste = gameState.getWaste();
            int xPosition = layout.positions[11].x;
            switch (waste.size()) {
            case 0:
            case 1:
                break;

            case 2:
                activity.getCardView(waste.get(0).ordinal()).setX(xPosition + layout.cardSize.x / 3);
                activity.getCardView(waste.get(1).ordinal()).setX(xPosition - layout.cardSize.x / 3);
                break;

            default:
                activity.getCardView(waste.get(0).ordinal()).setX(xPosition + layout.cardSize.x / 3);
                for (int i = 2; i < waste.size(); i++) {
                    activity.getCardView(waste.get(i).ordinal()).setX(xPosition - layout.cardSize.x / 3);
                }
            }
        }
    }

    /**
     * Slides the given views to slot toIndex. On tableau slots they start at the stack offset for
     * position index, and every view steps one face-up offset lower, from the last view to the
     * first. In auto-move mode, a move to slot 11 is shifted a third of a card width right and the
     * waste fan is replayed alongside. Every child lasts one base duration.
     */
    public Animator createPileAnimator(ArrayList<ImageView> pile, int toIndex, int index) {
        Layout layout = activity.getLayout();
        ArrayList<Animator> animators = new ArrayList<Animator>();
        int x = layout.positions[toIndex].x;
        int y = layout.positions[toIndex].y;

        // allow for auto move and spacing in waste pile
        if (GameState.isTableauIndex(toIndex)) {
            y += layout.getStackOffset(activity.getGameBoard().getPile(toIndex), index);
        }

        if (activity.getGameBoard().isAutoMove() && toIndex == 11) {
            x += layout.cardSize.x / 3;
        }

        for (int i = pile.size() - 1; i >= 0; i--) {
            ImageView view = pile.get(i);
            animators.add(ObjectAnimator.ofFloat(view, "x", view.getX(), x));
            animators.add(ObjectAnimator.ofFloat(view, "y", view.getY(), y));
            y += activity.getLayout().getFaceUpOffset();
        }
        if (toIndex == 11 && activity.getGameBoard().isAutoMove()) {
            animators.add(createWasteShiftAnimator(0));
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(activity.getBaseDuration());
        return animatorSet;
    }

    /**
     * Builds the falling shuffle: each card drops past the bottom of the screen over twenty base
     * durations while swaying, flipping and tilting. Start times are staggered by position within
     * its group of 13 and by group. The set records itself in shuffleAnimator while running, so
     * the gather animation can cancel it.
     */
    public AnimatorSet createShuffleAnimator() {
        List<Animator> animators = new ArrayList<Animator>();
        final Layout layout = activity.getLayout();
        for (int i = 0; i < Card.values().length; i++) {
            int suit = i / 13;
            ImageView view = activity.getCardView(i);

            List<Animator> subAnimator = new ArrayList<Animator>();
            int offset = i % 13;

            // scatter each card
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), layout.screenSize.y + layout.cardSize.y);
            yAnimator.setDuration(activity.getBaseDuration() * 20);
            subAnimator.add(yAnimator);

            // move side to side
            float x = ((float) (suit * 2 + 1) * layout.screenSize.x - layout.cardSize.x * 4) / 8.0f;
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), x);
            // Four reverse repeats make five legs of one fifth each, so the sway lasts exactly as
            // long as the fall and ends at the target x.
            xAnimator.setDuration(yAnimator.getDuration() / 5);
            xAnimator.setRepeatCount(4);
            xAnimator.setRepeatMode(ValueAnimator.REVERSE);
            subAnimator.add(xAnimator);

            // flip
            Animator flipAnimator = createFlipAnimator((Integer) view.getTag(), false);
            flipAnimator.setDuration(yAnimator.getDuration());
            subAnimator.add(flipAnimator);

            // tilt up towards the player
            ObjectAnimator tiltUp = ObjectAnimator.ofFloat(view, "rotationX", 0, 85);
            tiltUp.setDuration(yAnimator.getDuration());
            subAnimator.add(tiltUp);

            AnimatorSet subAnimatorSet = new AnimatorSet();
            subAnimatorSet.playTogether(subAnimator);
            // The delay is offset * D / 2 + suit * D / 5, where D is the fall duration. With a 300
            // ms base, D is 6000 ms, and card 14 (group 1, offset 1) starts at 3000 + 1200 = 4200
            // ms.
            subAnimatorSet.setStartDelay(offset * yAnimator.getDuration() / 2 +  suit * yAnimator.getDuration() / 5);
            animators.add(subAnimatorSet);
        }

        final AnimatorSet combined = new AnimatorSet();
        combined.playTogether(animators);
        combined.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                shuffleAnimator = combined;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                shuffleAnimator = null;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel clears the field the same way a normal end does.
                onAnimationEnd(animation);
            }
        });
        return combined;
    }

    /**
     * Pops the last move off history, runs collectBeforeUndo and collectAfterUndo, saves, and
     * animates cards 0 to getLastIndex of the source pile back to the source slot. Flips reported
     * by the first collect call play in their own set alongside the rest, not ahead of it.
     */
    public Animator createUndoAnimator() {
        GameState gameState = activity.getGameBoard();
        Move move = gameState.getHistory().pop();

        Pile fakePile = new Pile();
        List<Card> flipCards = new ArrayList<Card>();
        List<Animator> animators = new ArrayList<Animator>();

        move.collectBeforeUndo(gameState, fakePile, flipCards);
        AnimatorSet beforeSet = null;
        // These flips use direction true. playTogether has already taken the animators, so the
        // list is cleared and reused below.
        if (!flipCards.isEmpty()) {
            activity.getCardAnimator().addFlipAnimators(flipCards, animators, true);
            beforeSet = new AnimatorSet();
            beforeSet.playTogether(animators);
        }
        animators.clear();
        flipCards.clear();

        // The save comes after collectAfterUndo, so it writes the state after the
        // undo.
        move.collectAfterUndo(gameState, fakePile, flipCards);
        activity.getGameListener().save(gameState);

        // The direction is draw XOR setting: for a draw it is the inverse of the flip-face-up
        // setting, and for other moves it is the setting itself.
        activity.getCardAnimator().addFlipAnimators(flipCards, animators, move instanceof DrawCardMove ^ shouldFlipFaceUp());

        // The source pile is read after both collect calls, and its indices 0 to getLastIndex are
        // the views animated below.
        Pile pile = gameState.getPile(move.getSource());
        Layout layout = activity.getLayout();
        int x = layout.positions[move.getSource()].x;
        float y = layout.positions[move.getSource()].y;

        // Tableau targets start at the stack offset for getLastIndex and step one face-up offset
        // per card; on other slots every card goes to the same point.
        if (GameState.isTableauIndex(move.getSource()))
            y += layout.getStackOffset(pile, move.getLastIndex());

        // An auto-move undo onto slot 11 starts one waste spacing left of the slot.
        if (move.getSource() == 11 && gameState.isAutoMove())
            x -= layout.getWasteSpacing();

        // Raised from getLastIndex down to 0, so index 0 ends on top.
        for (int i = move.getLastIndex(); i >= 0; i--) {
            ImageView view = activity.getCardView(pile.get(i).ordinal());
            view.bringToFront();
            animators.add(ObjectAnimator.ofFloat(view, "x", view.getX(), x));
            animators.add(ObjectAnimator.ofFloat(view, "y", view.getY(), y));
            if (GameState.isTableauIndex(move.getSource()))
                y += layout.getFaceUpOffset();
        }

        // if auto moving, shift the waste pile back to the left
        if ((move.getSource() == 11 || move.getDestination() == 11) && gameState.isAutoMove()) {
            animators.add(createWasteShiftAnimator(0));
        }

        AnimatorSet afterSet = new AnimatorSet();
        afterSet.playTogether(animators);
        // This duration also applies to the after-undo flips and the waste shift.
        afterSet.setDuration(activity.getBaseDuration());

        AnimatorSet animatorSet = afterSet;
        if (beforeSet != null) {
            animatorSet = new AnimatorSet();
            // Both sets start together, so the before-undo flips overlap the slide.
            animatorSet.playTogether(beforeSet, afterSet);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                invalidateBoard();
            }
        });
        return animatorSet;
    }
}
