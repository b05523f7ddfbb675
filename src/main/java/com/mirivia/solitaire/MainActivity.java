/*
 * Builds the game's helpers in onCreate, each given this activity so they reach each other through
 * its getters; gameBoard and gameListener stay null until their setters run. The first layout with
 * a nonzero size starts GameBoardLoader exactly once. Once resumeGame has marked the game loaded,
 * size changes are logged as RESIZED and the pause and resume callbacks take effect. The card
 * arrays are indexed by Card ordinal.
 */
package com.mirivia.solitaire;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.r.GameListener;
import com.mirivia.solitaire.r.Layout;
import com.mirivia.solitaire.util.NotificationHelper;
import com.ynsuper.solitaire.R;

/**
 * The game screen. Creates the parts of the game, starts the loader once the board has its size
 * and holds the card views, their bitmaps and which of them show their face.
 */
public class MainActivity extends Activity {

    private final Layout layout = new Layout();
    /**
     * One slot per card, indexed by ordinal (suit * 13 + rank - 1), as getCardView and the other
     * card accessors expect.
     */
    private final ImageView[] cardViews = new ImageView[Card.values().length];
    private final Bitmap[] cardBitmaps = new Bitmap[Card.values().length];
    private final boolean[] cardVisible = new boolean[Card.values().length];
    private Bitmap backgroundBitmap;

    private GameState gameBoard;
    private GameListener gameListener;
    private SettingsManager settingsManager;
    private CardAnimator cardAnimator;
    private StatsTracker statsTracker;
    private AdManager adManager;
    private OverlayManager overlayManager;
    private ScoreBoard renderer;
    private TouchTracker touchTracker;
    private MenuController menuController;
    private PrefsWatcher prefsWatcher;
    private FrameLayout effectsView;
    private MediaPlayer backgroundMusic;
    private int baseDuration;
    /**
     * loading keeps a second loader from starting; loaded is set only by resumeGame, and until
     * then onPause and onResume leave the clock, board and music alone.
     */
    private boolean loading;
    private boolean loaded;
    private boolean restartNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        effectsView = findViewById(R.id.effectsView);

        settingsManager = new SettingsManager(this);
        cardAnimator = new CardAnimator(this);
        statsTracker = new StatsTracker(this);
        adManager = new AdManager();
        overlayManager = new OverlayManager(this);
        renderer = new ScoreBoard(this);
        touchTracker = new TouchTracker(this);
        menuController = new MenuController(this);
        prefsWatcher = new PrefsWatcher(this);
        // MediaPlayer.create returns null when the player can't be built, so every use of
        // backgroundMusic checks for null.
        backgroundMusic = MediaPlayer.create(this, R.raw.background_music);
        if (backgroundMusic != null) {
            backgroundMusic.setLooping(true);
        }

        effectsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Layout can report a zero size before the views are measured, and the loader
                // needs the board's real size.
                if (view.getWidth() == 0 || view.getHeight() == 0) {
                    return;
                }
                if (!loading) {
                    loading = true;
                    new GameBoardLoader(MainActivity.this).execute(MainActivity.this);
                } else if (loaded && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
                    Analytics.logEvent(Analytics.GameEvent.RESIZED);
                }
            }
        });
    }

    /**
     * Starts the clock and the music; the loader calls it once the board is shown.
     */
    public void resumeGame() {
        loaded = true;
        adManager.start();
        if (backgroundMusic != null) {
            backgroundMusic.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // recreate rebuilds the whole screen, running onDestroy, which also clears every bus
        // listener.
        if (restartNeeded) {
            recreate();
        } else if (loaded) {
            resumeGame();
            Analytics.logEvent(Analytics.GameEvent.UNPAUSED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loaded) {
            // Pausing first freezes the clock, so the time stored in the board's score and saved
            // with it is the final total.
            adManager.pauseTimer();
            gameBoard.setScore(adManager.getElapsedTime());
            gameListener.save(gameBoard);
            if (backgroundMusic != null && backgroundMusic.isPlaying()) {
                backgroundMusic.pause();
            }
            Analytics.logEvent(Analytics.GameEvent.PAUSED);
        }
    }

    /**
     * When the player closes the game, a notification invites them back.
     */
    @Override
    protected void onDestroy() {
        // isFinishing tells a real close from a destroy caused by a configuration change, which
        // shows no notification.
        if (isFinishing()) {
            new NotificationHelper(this).showRelaxNotification();
        }
        prefsWatcher.unregister();
        // The bus is static, so without this its lists would keep listeners, and the activity they
        // hold, beyond this screen's life.
        Analytics.unregisterAll();
        if (backgroundMusic != null) {
            backgroundMusic.release();
        }
        super.onDestroy();
    }

    /**
     * Read by the next onResume, which then recreates the screen.
     */
    public void markRestartNeeded() {
        restartNeeded = true;
    }

    public Layout getLayout() {
        return layout;
    }

    public GameState getGameBoard() {
        return gameBoard;
    }

    public void setGameBoard(GameState gameBoard) {
        this.gameBoard = gameBoard;
    }

    public GameListener getGameListener() {
        return gameListener;
    }

    public void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public CardAnimator getCardAnimator() {
        return cardAnimator;
    }

    public StatsTracker getStatsTracker() {
        return statsTracker;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public ScoreBoard getRenderer() {
        return renderer;
    }

    public TouchTracker getTouchTracker() {
        return touchTracker;
    }

    public MenuController getMenuController() {
        return menuController;
    }

    public FrameLayout getEffectsView() {
        return effectsView;
    }

    public MediaPlayer getBackgroundMusic() {
        return backgroundMusic;
    }

    /**
     * The base animation duration in milliseconds.
     */
    public int getBaseDuration() {
        // Stays 0 until setBaseDuration is called.
        return baseDuration;
    }

    public void setBaseDuration(int baseDuration) {
        this.baseDuration = baseDuration;
    }

    public ImageView getCardView(int index) {
        return cardViews[index];
    }

    public void setCardView(int index, ImageView view) {
        cardViews[index] = view;
    }

    public Bitmap getCardBitmap(int index) {
        return cardBitmaps[index];
    }

    public void setCardBitmap(int index, Bitmap bitmap) {
        cardBitmaps[index] = bitmap;
    }

    public boolean isCardVisible(int index) {
        return cardVisible[index];
    }

    public void setCardVisible(int index, boolean visible) {
        cardVisible[index] = visible;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }
}
