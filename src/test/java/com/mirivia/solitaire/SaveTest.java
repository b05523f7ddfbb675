/*
 * Checks what survives closing and relaunching the app, and how the clock, score bar, deal records
 * and statistics behave around it. restart() closes the activity and launches a new one through
 * AppHost, after which the inherited board field holds the reloaded state. Other tests save and
 * load directly through GameListener on the files directory, or run AdManager against
 * Robolectric's shadow system clock.
 */
package com.mirivia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.DrawCardMove;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.game.PileMove;
import com.mirivia.solitaire.r.GameListener;
import com.ynsuper.solitaire.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Saving and restoring the game, the clock, the score bar, deal records and statistics. */
public class SaveTest extends AppHost {

    /**
     * close() comes before launch() so the new activity loads what the closed one left behind.
     */
    private void restart() {
        close();
        launch();
    }

    /**
     * With draw three on, two draws make two moves. After the restart the state must be equal, and
     * open counts are compared pile by pile as well.
     */
    @Test
    public void aRestartShowsTheSameGameAndUndoStillWorks() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_draw_three), true).commit();
        tap(view(board.getStock().get(0)));
        tap(view(board.getStock().get(0)));
        GameState before = board;
        List<Integer> openCounts = new ArrayList<>();
        for (Pile pile : before.getPiles()) {
            openCounts.add(pile.getOpenCount());
        }
        String time = text(R.id.score_time);

        restart();
        assertEquals(before, board);
        for (int i = 0; i < 13; i++) {
            assertEquals(openCounts.get(i).intValue(), board.getPile(i).getOpenCount());
        }
        assertTrue(board.isAutoMove());
        assertEquals("2", text(R.id.score_moves));
        assertEquals("2", text(R.id.score_points));
        // Times are compared as strings, which orders them correctly while both use the same
        // format.
        assertTrue(text(R.id.score_time).compareTo(time) >= 0);
        assertTrue(activity.isCardVisible(board.getWaste().get(0).ordinal()));

        // Undoing the second draw of three cards leaves one move in history and the first draw's
        // three cards in the waste.
        tap(activity.getEffectsView());
        tap(view(R.id.menu_undo_btn));
        assertEquals(1, board.getHistory().size());
        assertEquals(3, board.getWaste().size());
    }

    /**
     * The first launch counts one game played and saves a full 52-card deck. A saved game that is
     * already won is not restored, so the relaunch deals afresh: 24 cards in the stock and 7 in
     * the last tableau pile.
     */
    @Test
    public void theFirstStartDealsCountsAndSavesAWonGameIsReplaced() {
        assertEquals(1, activity.getStatsTracker().getPlayed());
        assertEquals(52, new GameListener(activity.getFilesDir()).loadDeck(false).size());

        activity.getStatsTracker().moveAllToFoundations(board);
        activity.getGameListener().save(board);
        restart();
        assertFalse(board.isWon());
        assertEquals(24, board.getStock().size());
        assertEquals(7, board.getTableau()[6].size());
    }

    @Test
    public void theClockRunsWhileTheGameShowsPausesWithTheAppAndStopsAtAWin() {
        // A settle pass advances at least 4000 ms and changes the shown time. Five minutes spent
        // paused add less than a second once resumed.
        long start = activity.getAdManager().getElapsedTime();
        String startText = text(R.id.score_time);
        settle();
        long shown = activity.getAdManager().getElapsedTime();
        assertTrue(shown >= start + 4000);
        assertTrue(!startText.equals(text(R.id.score_time)));
        controller.pause();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        controller.resume();
        assertTrue(activity.getAdManager().getElapsedTime() < shown + 1000);
        settle();
        // After the resume, elapsed time matches the board's score plus the settle's 4000 ms,
        // within a second.
        assertEquals(activity.getAdManager().getElapsedTime(), board.getScore() + 4000, 1000);

        layAllHomeBut(Card.C13);
        tap(view(Card.C13));
        // A win freezes the clock at won. The deal's record becomes 1, one win is counted and won
        // becomes the best time.
        long won = activity.getAdManager().getElapsedTime();
        settle();
        assertEquals(won, activity.getAdManager().getElapsedTime());
        assertEquals(1, activity.getGameListener().getDealRecord(board.getSeed()).getScore());
        assertEquals(1, activity.getStatsTracker().getWon());
        assertEquals(won, activity.getStatsTracker().getBestTime());
    }

    /**
     * Each loss lowers a deal's record by one, as the -1 after a single loss in the menu tests
     * shows. Starting from -2, this new game takes it to -3 and deals another seed with a full
     * stock and empty history.
     */
    @Test
    public void aDealLostTooOftenIsReplacedOnNewGame() {
        long seed = board.getSeed();
        activity.getGameListener().updateDealRecord(seed, -2);
        activity.getMenuController().newGame();
        settle();
        assertEquals(-3, activity.getGameListener().getDealRecord(seed).getScore());
        assertTrue(board.getSeed() != seed);
        assertEquals(24, board.getStock().size());
        assertEquals(0, board.getHistory().size());
    }

    /**
     * Finishing and closing the activity posts exactly one notification, and its content intent
     * opens SplashScreenActivity.
     */
    @Test
    public void closingTheGamePostsTheRelaxNotificationThatOpensTheApp() {
        activity.finish();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        close();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theSaveFormatKeepsPilesOpenCardsHistoryAndCounts() {
        // Pushes a pile move from 12 to 11, a draw, and a pile move from 4 to 5 built with an
        // extra true flag. It also puts one open card on pile 11 and sets moves and score, so the
        // round trip has something to keep in each part.
        GameListener files = new GameListener(activity.getFilesDir());
        GameState game = new GameState();
        game.getHistory().push(new PileMove(12, 0, 11));
        game.getHistory().push(new DrawCardMove(5));
        game.getHistory().push(new PileMove(4, 0, 5, true));
        game.getPile(11).add(Card.H1);
        game.getPile(11).setOpenCount(1);
        game.setMoves(7);
        game.setScore(123456);
        files.save(game);

        // The argument given to load comes back as isAutoMove on the loaded state.
        GameState loaded = files.load(true);
        assertEquals(game, loaded);
        assertEquals(game.getSeed(), loaded.getSeed());
        assertTrue(loaded.isAutoMove());
        for (int i = 0; i < 13; i++) {
            assertEquals(game.getPile(i).getOpenCount(), loaded.getPile(i).getOpenCount());
        }
        // peek returns the last pushed move, whose flag reads back through isOpened. Index 1 is
        // the draw, which keeps the 5 it was built with.
        assertTrue(((PileMove) loaded.getHistory().peek()).isOpened());
        assertEquals(5, loaded.getHistory().get(1).getLastIndex());
    }

    @Test
    public void theClockPausesStopsAndResets() {
        // Traced on the shadow clock: trackScore(1000) sets 1000 without running, so one second
        // later it is still 1000. start and 2 s give 3000, and paused seconds add nothing. After
        // stopTimer, start has no effect: 3000 again. Only reset, setElapsedTime(0) and start let
        // 2 s count, giving 2000.
        AdManager clock = new AdManager();
        clock.trackScore(1000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(1000, clock.getElapsedTime());
        clock.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        clock.pauseTimer();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(3000, clock.getElapsedTime());
        clock.stopTimer();
        clock.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(3000, clock.getElapsedTime());
        clock.reset();
        clock.setElapsedTime(0);
        clock.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(2000, clock.getElapsedTime());
    }
}
