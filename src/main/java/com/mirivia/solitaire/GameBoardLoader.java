/*
 * Loads the saved game, measures the board and prerenders every card face, the card back and the
 * backgrounds in doInBackground. Then, in onPostExecute, it builds the drag view and one ImageView
 * per card on the effects view. Only after those views exist does it register the listeners that
 * answer resizes and setting changes by remeasuring the layout or rerunning BackgroundBitmapTask
 * and repainting. The renderer made in the background step is shared by every later redraw, so
 * none of them may run before doInBackground finishes.
 */
package com.mirivia.solitaire;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirivia.solitaire.Analytics.GameEvent;
import com.mirivia.solitaire.r.GameListener;
import com.mirivia.solitaire.r.GameSettings;
import com.mirivia.solitaire.r.Layout;
import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.Deck;
import com.mirivia.solitaire.game.DrawCardMove;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.game.PileMove;
import com.mirivia.solitaire.painter.DeckPainter;
import com.mirivia.solitaire.util.BitmapLoader;
import com.mirivia.solitaire.util.GestureTouchListener;
import com.ynsuper.solitaire.R;

/**
 * The background task for loading the game and measuring/layouting the board.
 */
public class GameBoardLoader extends AsyncTask<MainActivity, Void, Object> {
    /**
     * Set in the constructor; doInBackground ignores its params argument and uses this field
     * instead.
     */
    @SuppressLint("StaticFieldLeak")
    private MainActivity activity;
    /**
     * Created in doInBackground and reused by every redraw and listener below, so it is null until
     * then.
     */
    private DeckPainter renderer;

    /**
     * Assigned only in onPostExecute, so layoutBoard must not run before then; the resize and
     * setting listeners are registered after it is set for that reason.
     */
    @SuppressLint("StaticFieldLeak")
    private ImageView dragView;

    public GameBoardLoader(MainActivity activity) {
        this.activity = activity;
    }

    private void registerResizeListener() {
        Analytics.register(new Analytics.EventListener() {
            @Override
            public void onEvent(GameEvent event) {
                layoutBoard();
            }
        }, GameEvent.RESIZED);
    }

    /**
     * Each settings listener starts its own BackgroundBitmapTask or layout pass when its event
     * fires; the game, board, hint and menu handlers are separate classes.
     */
    private void registerEventListeners() {
        Analytics.register(new GameOverListener(activity), GameEvent.WON, GameEvent.LOST);

        Analytics.register(new BoardUpdateListener(activity), GameEvent.GAME_STARTED, GameEvent.MOVED);

        Analytics.register(new HintManager(activity),
                GameEvent.OFFERED_AUTOFINISH, GameEvent.MOVED, GameEvent.GAME_STARTED);

        // reloads the game background and redraws it
        Analytics.register(new Analytics.EventListener() {
            @Override
            public void onEvent(GameEvent event) {
                // Passes true for the game background cache flag and false for the card background
                // one.
                new BackgroundBitmapTask(activity, activity.getLayout(), activity.getSettingsManager()
                        .getSettings()) {
                    @Override
                    protected void onPostExecute(String s) {
                        // The drawable is built from layout.background after redrawBackground has
                        // replaced it with a mutable, painted copy.
                        redrawBackground();
                        activity.getEffectsView().setBackgroundDrawable(
                                new BitmapDrawable(activity.getResources(), activity.getLayout()
                                        .background));
                    }
                }.execute(true, false);
            }
        }, GameEvent.GAME_BG_SET);

        // reloads the card background and redraws the board and the face-down cards
        Analytics.register(new Analytics.EventListener() {
            @Override
            public void onEvent(GameEvent event) {
                // Flags are reversed here, but the task still reloads both bitmaps, so the game
                // background is redrawn as well.
                new BackgroundBitmapTask(activity, activity.getLayout(), activity.getSettingsManager()
                        .getSettings()) {
                    @Override
                    protected void onPostExecute(String s) {
                        redrawBackground();
                        activity.getEffectsView().setBackgroundDrawable(
                                new BitmapDrawable(activity.getResources(), activity.getLayout()
                                        .background));
                        // paint a fresh card back
                        Bitmap emptyBitmap =
                                Bitmap.createBitmap(activity.getLayout().boardSize.x + 2,
                                        activity.getLayout().boardSize.y + 2, Bitmap.Config.ARGB_8888);
                        // The H1 pile is drawn without an open count, the same way doInBackground
                        // paints the card back, at two pixels more than boardSize in each
                        // dimension.
                        renderer.drawPile(new Pile(Card.H1), new Point(0, 0), new Canvas(
                                emptyBitmap));
                        activity.setBackgroundBitmap(emptyBitmap);
                        // show it on all cards that are not visible
                        Card[] values = Card.values();
                        // Card ordinals index the card views, so face-down cards pick up the new
                        // back while visible ones keep their faces.
                        for (int i = 0; i < values.length; i++) {
                            if (!activity.isCardVisible(i)) {
                                activity.getCardView(i).setImageBitmap(emptyBitmap);
                            }
                        }
                    }
                }.execute(false, true);
            }
        }, GameEvent.CARD_BG_SET);

        Analytics.register(new Analytics.EventListener() {
            @Override
            public void onEvent(GameEvent event) {
                // layout.measure reads the current settings, so the whole board is measured again
                // and the views are moved.
                layoutBoard();
            }
        }, GameEvent.LEFT_HAND_SET);

        // applies the draw-three setting to the game
        Analytics.register(new Analytics.EventListener() {
            @Override
            public void onEvent(GameEvent event) {
                // The drawThree setting is passed to setAutoMove, and then a waste shift animator
                // with argument 0 is started.
                activity.getGameBoard().setAutoMove(activity.getSettingsManager().getSettings().drawThree);
                activity.getCardAnimator().createWasteShiftAnimator(0).start();
            }
        }, GameEvent.DRAW_THREE_SET);
    }

    /**
     * Redraws the board background.
     */
    private void redrawBackground() {
        Layout layout = activity.getLayout();
        Bitmap background = layout.background;
        // There is nothing to paint on until the task has produced a background.
        if (background == null) {
            return;
        }
        // A mutable copy is needed because Canvas rejects immutable bitmaps. The original is
        // recycled right away, so layout.background must point at the copy before anything draws
        // it.
        Bitmap copy = background.copy(Bitmap.Config.ARGB_8888, true);
        BitmapLoader.recycleBitmap(layout.background);

        layout.background = copy;

        Canvas canvas = new Canvas(layout.background);

        // Positions 0 to 3 are painted as decks into the background image itself rather than as
        // separate views.
        for (int i = 0; i < 4; i++) {
            renderer.drawDeck(layout.positions[i], canvas);
        }
    }

    /**
     * Measures the board again and moves the drag view to match the new layout.
     */
    private void layoutBoard() {
        activity.findViewById(R.id.hint).setVisibility(View.GONE);
        activity.findViewById(R.id.game_submenu).setVisibility(View.GONE);
        Layout layout = activity.getLayout();
        final View effectsView = activity.getEffectsView();
        // The effects view's current width and height drive the whole measurement.
        layout.measure(effectsView.getWidth(), effectsView.getHeight(), activity.getSettingsManager()
                .getSettings());

        // Position 12 is where the drag view and every card view start; the tap handler's PileMove
        // also starts at 12.
        dragView.setX(layout.positions[12].x);
        dragView.setY(layout.positions[12].y);
        activity.getCardAnimator().settleBoard();
        activity.getOverlayManager().update();

        // Cleared first because the task recycles the old background, and a drawable still holding
        // a recycled bitmap would fail to draw.
        effectsView.setBackgroundDrawable(null);
        // The measured layout is captured so the finished background is read from this same
        // instance.
        new BackgroundBitmapTask(activity, layout, activity.getSettingsManager().getSettings()) {
            @Override
            protected void onPostExecute(String s) {
                redrawBackground();
                effectsView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                        layout.background));
            }
        }.execute(true, false);
    }

    /**
     * Listens for various events that should trigger updating the tab menu state.
     */
    private void registerMenuListener() {
        // One listener instance serves all six events.
        MenuStateListener listener = new MenuStateListener(activity);
        Analytics.register(listener, GameEvent.MOVED, GameEvent.GAME_STARTED, GameEvent.LOST,
                GameEvent.WON, GameEvent.PAUSED, GameEvent.UNPAUSED);
    }

    @Override
    protected Object doInBackground(MainActivity... params) {
        // The listener is built on the app's files directory and stored on the activity before the
        // board is loaded from it.
        GameListener listener = new GameListener(activity.getFilesDir());
        activity.setGameListener(listener);
        activity.setBaseDuration(300);

        GameSettings settings = activity.getSettingsManager().getSettings();
        GameState gameBoard = listener.load(settings.drawThree);
        activity.setGameBoard(gameBoard);

        Deck deck = listener.loadDeck(gameBoard.isAutoMove());
        // An empty history and an empty deck are treated as no game in progress. A fresh tableau
        // is dealt, recorded in the stats and saved at once.
        if (gameBoard.getHistory().size() == 0 && deck.size() == 0) {
            gameBoard.reset();
            gameBoard.dealTableau();
            activity.getStatsTracker().record(gameBoard);
            listener.save(gameBoard);
        } else if (gameBoard.isWon()) {
            gameBoard.reset();
            if (deck.size() >= 4) {
                gameBoard.dealTableau();
            } else {
                activity.getStatsTracker().record(gameBoard);
            }
            listener.save(gameBoard);
        }
        activity.getAdManager().start();
        // The score tracked here is the reset one whenever a branch above reset the board.
        activity.getAdManager().trackScore(gameBoard.getScore());
        Layout layout = activity.getLayout();
        layout.measure(activity.getEffectsView().getWidth(), activity.getEffectsView().getHeight(),
                settings);
        // Suit icons are three quarters of the card width with integer division: 80 px cards give
        // 60 px icons and 90 px cards give 67.
        int suitSize = layout.cardWidth * 3 / 4;
        layout.suitIcons[0] =
                BitmapLoader.decodeResource(R.drawable.suit_tep_1, suitSize, suitSize,
                        activity.getResources());
        layout.suitIcons[1] =
                BitmapLoader.decodeResource(R.drawable.suit_ro_1, suitSize, suitSize,
                        activity.getResources());
        layout.suitIcons[2] =
                BitmapLoader.decodeResource(R.drawable.suit_co_1, suitSize, suitSize,
                        activity.getResources());
        layout.suitIcons[3] =
                BitmapLoader.decodeResource(R.drawable.suit_bich_1, suitSize, suitSize,
                        activity.getResources());
        // The renderer gets the layout only after it is measured and its suit icons are set.
        renderer = new DeckPainter(activity);
        renderer.setResources(activity.getResources());
        renderer.setLayout(layout);

        BackgroundBitmapTask task = new BackgroundBitmapTask(activity, layout, settings);
        // Called directly rather than through execute, so both bitmaps load synchronously on this
        // worker thread and are ready for redrawBackground; both cache flags are false.
        task.doInBackground(false, false);
        redrawBackground();

        // Card bitmaps are two pixels larger than boardSize, so a 100 x 140 board size gives 102 x
        // 142 bitmaps.
        int cardWidth = layout.boardSize.x + 2;
        int cardHeight = layout.boardSize.y + 2;
        for (Card card : Card.values()) {
            Bitmap bitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
            Pile pile = new Pile(card);
            // An open count of 1 paints the card face, unlike the card back below, which leaves
            // the count unset.
            pile.setOpenCount(1);
            renderer.drawPile(pile, new Point(0, 0), new Canvas(bitmap));
            // Stored by ordinal, the same index used for the card views.
            activity.setCardBitmap(card.ordinal(), bitmap);
        }

        Bitmap emptyBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
        renderer.drawPile(new Pile(Card.H1), new Point(0, 0), new Canvas(emptyBitmap));
        activity.setBackgroundBitmap(emptyBitmap);

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        Layout layout = activity.getLayout();

        final FrameLayout effectsView = activity.getEffectsView();
        // Children added later draw above earlier ones, so this plain view lies beneath the drag
        // view and the card views.
        effectsView.addView(new View(activity));
        effectsView.setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                layout.background));
        activity.getRenderer().refresh();

        int cardWidth = layout.boardSize.x + 2;
        int cardHeight = layout.boardSize.y + 2;

        // The drag view sits at position 12 and acts as the tap target for stock and waste moves.
        dragView = new ImageView(activity);
        effectsView.addView(dragView);
        dragView.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight));
        dragView.setX(layout.positions[12].x);
        dragView.setY(layout.positions[12].y);

        Bitmap emptyBitmap = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888);
        // A pile with no card is painted here, unlike the H1 pile used for the card back.
        renderer.drawPile(new Pile(), new Point(0, 0), new Canvas(emptyBitmap));
        dragView.setImageBitmap(emptyBitmap);
        dragView.setOnTouchListener(new GestureTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                GameState gameBoard = activity.getGameBoard();
                Animator animator;
                // Waste filled with stock empty gives a DrawCardMove, and waste empty with stock
                // filled gives PileMove(12, 0, 11). When both are filled or both are empty, the
                // tap does nothing.
                if (gameBoard.getWaste().size() > 0 && gameBoard.getStock().size() == 0) {
                    animator = activity.getCardAnimator().createMoveAnimator(new DrawCardMove());
                } else if (gameBoard.getWaste().size() == 0 && gameBoard.getStock().size() > 0) {
                    PileMove draw = new PileMove(12, 0, 11);
                    animator = activity.getCardAnimator().createMoveAnimator(draw);
                } else {
                    return;
                }
                animator.start();
            }
        });

        // Registered only after dragView exists, because layoutBoard moves it; the setting
        // listeners also reach the card views made below, before any event can fire.
        registerResizeListener();
        registerEventListeners();

        // Card views are added after the drag view, so they draw above it. Each starts at position
        // 12 showing the card back, with its ordinal as the tag.
        for (Card card : Card.values()) {
            ImageView view = new ImageView(activity);
            effectsView.addView(view);
            view.setLayoutParams(new FrameLayout.LayoutParams(cardWidth, cardHeight));
            view.setX(layout.positions[12].x);
            view.setY(layout.positions[12].y);
            view.setImageBitmap(activity.getBackgroundBitmap());
            view.setTag(card.ordinal());
            CardDragListener dragListener = new CardDragListener(activity, card);
            view.setOnTouchListener(dragListener);
            // Each drag listener also receives WON and GAME_STARTED events.
            Analytics.register(dragListener, GameEvent.WON, GameEvent.GAME_STARTED);
            activity.setCardView(card.ordinal(), view);
        }

        // settleBoard runs only once every card view has been registered with the activity.
        activity.getCardAnimator().settleBoard();
        activity.getOverlayManager().update();

        // The game resumes only after all views and setting listeners exist; the menu listener and
        // touch tracker start last.
        activity.resumeGame();
        registerMenuListener();
        activity.getTouchTracker().start();
    }
}
