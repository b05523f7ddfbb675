package com.mirivia.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Pile;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * The host's part under Robolectric: starts the app from its launcher, waits for the board to
 * load, lets time pass and touches views as a finger would. Tests extend it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected GameState board;

    @Before
    public void launch() {
        // Every media source reports one hour long with no preparation delay; ShadowMediaPlayer
        // throws on sources it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash screen starts MainActivity; the test launches that same intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        activity = controller.get();
        // The board loads off the main thread; polls up to 1000 times at 10 ms until the last
        // card's view, ordinal 51, exists.
        for (int i = 0; i < 1000 && activity.getCardView(51) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        // Lets the deal's animations end before tests read positions.
        settle();
        board = activity.getGameBoard();
    }

    @After
    public void close() {
        // Null when launch() failed before setup returned.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass on the main looper until the animations have ended. */
    protected static void settle() {
        // Advances the paused looper's clock by four seconds and runs what falls due; longer
        // animations would not finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Waits for background tasks (bitmap loading) to post their results. */
    protected static void settleTasks() {
        // Real sleeps give background threads time to post; the looper runs what they posted.
        for (int i = 0; i < 20; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    protected View view(Card card) {
        return activity.getCardView(card.ordinal());
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the cards on a pile (top card first) with its top open cards face up, and shows it. */
    protected void lay(int pileIndex, int open, Card... cards) {
        Pile pile = board.getPile(pileIndex);
        pile.clear();
        pile.addAll(Arrays.asList(cards));
        pile.setOpenCount(open);
        activity.getCardAnimator().settleBoard();
    }

    /** Empties every pile. */
    protected void clearBoard() {
        for (int i = 0; i < 13; i++) {
            lay(i, 0);
        }
    }

    /** Every card on its foundation but the given king, which lies alone on tableau 4. */
    protected void layAllHomeBut(Card king) {
        clearBoard();
        for (int suit = 0; suit < 4; suit++) {
            Card[] cards = new Card[13];
            // Top card first: king at index 0, ace at 12; ordinals run suit * 13 + rank - 1.
            for (int rank = 13; rank >= 1; rank--) {
                cards[13 - rank] = Card.values()[suit * 13 + rank - 1];
            }
            lay(suit, 13, cards);
        }
        board.getFoundations()[king.getSuit()].remove(king);
        lay(4, 1, king);
    }

    protected static void tap(View view) {
        // View-local coordinates, 5 px inside the top-left corner.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        settle();
    }

    /** Moves a finger from inside view by (dx, dy) in steps; the view may follow it. */
    protected static void drag(View view, float dx, float dy) {
        float startX = view.getX() + 5;
        float startY = view.getY() + 5;
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        for (int step = 1; step <= 4; step++) {
            // Event coordinates are relative to the view, which moves as it is dragged, so each
            // step subtracts its current position to keep the finger on a straight screen path.
            touch(view, MotionEvent.ACTION_MOVE, startX + dx * step / 4 - view.getX(),
                    startY + dy * step / 4 - view.getY());
        }
        touch(view, MotionEvent.ACTION_UP, startX + dx - view.getX(), startY + dy - view.getY());
        settle();
    }

    /** A finger's tap on the screen at the middle of where the view shows. */
    protected void press(View view) {
        int[] at = new int[2];
        // Window coordinates go to the decor view, so hit testing picks whichever view lies on top
        // there.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** A finger's swipe on the screen from the board's left edge, which opens the left menu. */
    protected void swipeFromLeftEdge() {
        View window = activity.getWindow().getDecorView();
        // Starts 2 px from the left edge and swipes 148 px right.
        touch(window, MotionEvent.ACTION_DOWN, 2, 200);
        touch(window, MotionEvent.ACTION_MOVE, 60, 200);
        touch(window, MotionEvent.ACTION_MOVE, 150, 200);
        touch(window, MotionEvent.ACTION_UP, 150, 200);
        settle();
    }

    protected static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected File screenshot(String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working folder, which must already hold target.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
