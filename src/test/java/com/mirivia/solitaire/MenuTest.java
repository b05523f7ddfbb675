/*
 * Drives the menus and what they trigger on a running app, using the activity, board, controller
 * and gestures inherited from AppHost. A tap on the effects view opens the right menu and a swipe
 * from the left edge opens the left one. Their buttons start new or replayed games, switch the
 * draw mode, autofinish, and open settings, store, statistics, sound and rating. Each test reads
 * the result back from the board, the views, the default shared preferences or Robolectric's
 * shadows of dialogs and started activities. The helpers hold the two-tap route into the game
 * submenu and the lookups the tests repeat.
 */
package com.mirivia.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.Pile;
import com.ynsuper.solitaire.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The menus, the win flow, settings, store, statistics, sound and rating on the running app. */
public class MenuTest extends AppHost {

    /**
     * Order matters here: the first tap opens the right menu, and only then is the game button
     * there to open its submenu.
     */
    private void openGameMenu() {
        tap(activity.getEffectsView());
        tap(view(R.id.menu_game_btn));
    }

    /**
     * Robolectric keeps the most recently shown alert dialog until it is reset, and gives null
     * when none was shown since; the rating test depends on that null.
     */
    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Pops the next intent the application started, so each call consumes one.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Copies each pile into a new Pile so the snapshot stays fixed while the game moves cards;
     * comparing two snapshots then relies on Pile equality by contents.
     */
    private List<Pile> tableauCopy() {
        List<Pile> copy = new ArrayList<>();
        for (Pile pile : board.getTableau()) {
            Pile same = new Pile();
            same.addAll(pile);
            copy.add(same);
        }
        return copy;
    }

    /**
     * A tap on the effects view toggles the right menu and hides the score bar while the menu is
     * open. A swipe from the left edge slides the left menu fully in, to translation 0.
     */
    @Test
    public void tapsAndSwipesOpenAndCloseTheMenus() {
        tap(activity.getEffectsView());
        assertEquals(View.VISIBLE, view(R.id.menu_right).getVisibility());
        assertEquals(View.GONE, view(R.id.scoreView).getVisibility());
        tap(view(R.id.menu_game_btn));
        assertEquals(View.VISIBLE, view(R.id.game_submenu).getVisibility());
        tap(activity.getEffectsView());
        assertEquals(View.GONE, view(R.id.menu_right).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.scoreView).getVisibility());

        swipeFromLeftEdge();
        assertEquals(View.VISIBLE, view(R.id.menu_left).getVisibility());
        assertEquals(0f, view(R.id.menu_left).getTranslationX(), 0.5f);
    }

    /**
     * Drawing one card and letting three settle passes run gives the game a move and some clock
     * time before new game abandons it.
     */
    @Test
    public void newGameDealsAfreshAndLogsTheLoss() {
        long seed = board.getSeed();
        tap(view(board.getStock().get(0)));
        for (int i = 0; i < 3; i++) {
            settle();
        }
        openGameMenu();
        tap(view(R.id.menu_new_game));
        // New game must not ask for confirmation, so no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(board.getSeed() != seed);
        // The abandoned deal is recorded as one loss, score -1.
        assertEquals(-1, activity.getGameListener().getDealRecord(seed).getScore());
        assertEquals(0, board.getHistory().size());
        assertEquals(0, board.getMoves());
        assertEquals(24, board.getStock().size());
        // The clock restarted with the new deal, so less than 5000 ms has elapsed since.
        assertTrue(activity.getAdManager().getElapsedTime() < 5000);
        for (Pile pile : board.getTableau()) {
            assertTrue(activity.isCardVisible(pile.get(0).ordinal()));
            // A deal opens only each pile's top card, so the bottom card is hidden unless it is
            // also the top, in a one-card pile.
            assertEquals(pile.size() > 1, !activity.isCardVisible(pile.get(pile.size() - 1).ordinal()));
        }
        // The first launch counted one game played and this new game adds the second.
        assertEquals(2, activity.getStatsTracker().getPlayed());
    }

    /**
     * Two draws, then replay. The same tableau and stock come back with the history emptied, but
     * unlike new game the clock keeps running, so elapsed time only grows.
     */
    @Test
    public void replayUndoesEveryMoveAndDealsTheSameGame() {
        List<Pile> dealt = tableauCopy();
        Pile stock = new Pile();
        stock.addAll(board.getStock());
        tap(view(board.getStock().get(0)));
        tap(view(board.getStock().get(0)));
        long time = activity.getAdManager().getElapsedTime();
        openGameMenu();
        tap(view(R.id.menu_replay));
        assertEquals(dealt, tableauCopy());
        assertEquals(stock, board.getStock());
        assertEquals(0, board.getHistory().size());
        assertTrue(activity.getAdManager().getElapsedTime() > time);
        // The stock's top card is face down again, so its view is hidden.
        assertFalse(activity.isCardVisible(stock.get(0).ordinal()));
    }

    /**
     * The draw-three button stores the draw-three preference, which the board then reports through
     * isAutoMove. The chosen mode's button dims to half opacity and the game button takes that
     * mode's icon; draw one reverses all three.
     */
    @Test
    public void drawButtonsSwitchTheModeAndShowIt() {
        openGameMenu();
        tap(view(R.id.menu_draw3));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.pref_draw_three), false));
        assertTrue(board.isAutoMove());
        assertEquals(0.5f, view(R.id.menu_draw3).getAlpha(), 0.01f);
        assertEquals(1f, view(R.id.menu_draw1).getAlpha(), 0.01f);
        ImageView game = (ImageView) view(R.id.menu_game_btn);
        assertEquals(R.drawable.ic_threecards, shadowOf(game.getDrawable()).getCreatedFromResId());
        tap(view(R.id.menu_draw1));
        assertFalse(board.isAutoMove());
        assertEquals(R.drawable.ic_onecard, shadowOf(game.getDrawable()).getCreatedFromResId());
    }

    /** Every card open on the tableau, one suit a pile, the spade ace on top of the fourth. */
    private void layOpenBoard() {
        clearBoard();
        for (int suit = 0; suit < 4; suit++) {
            Card[] cards = new Card[13];
            for (int rank = 1; rank <= 13; rank++) {
                // Card ordinals run suit by suit, thirteen ranks each, so suit s and rank r sit at
                // s * 13 + r - 1. cards[0] is the ace and goes on top of the pile.
                cards[rank - 1] = Card.values()[suit * 13 + rank - 1];
            }
            // Suit s fills tableau pile 4 + s with all thirteen cards open.
            lay(4 + suit, 13, cards);
        }
    }

    @Test
    public void autofinishIsOfferedAndSendsEveryCardHome() {
        layOpenBoard();
        // Moving the spade ace into pile 12 face down leaves one closed card; only after the two
        // taps on it does the menu offer Auto finish.
        board.getPile(7).remove(Card.S1);
        lay(12, 0, Card.S1);
        // the menu is open while the ace is drawn, so the unusable Auto finish fades out
        tap(activity.getEffectsView());
        tap(view(Card.S1));
        tap(view(Card.S1));
        assertEquals(View.VISIBLE, view(R.id.menu_right).getVisibility());
        assertEquals(1f, view(R.id.menu_autofinish_btn).getAlpha(), 0.01f);
        ViewGroup right = (ViewGroup) view(R.id.menu_right);
        // A child is visible exactly when it is the autofinish button, so every other button in
        // the right menu is hidden.
        for (int i = 0; i < right.getChildCount(); i++) {
            View button = right.getChildAt(i);
            assertEquals(button.getId() == R.id.menu_autofinish_btn, button.getVisibility() == View.VISIBLE);
        }
        assertEquals(activity.getString(R.string.hint_autofinish), text(R.id.hint));
        assertEquals(View.VISIBLE, view(R.id.hint).getVisibility());

        // Autofinish must put all 52 cards on foundations 0 to 3, with each card's view at its
        // foundation's x.
        press(view(R.id.menu_autofinish_btn));
        assertTrue(board.isWon());
        for (Card card : Card.values()) {
            assertTrue(board.findCard(card)[0] < 4);
            int foundation = board.findCard(card)[0];
            assertEquals(activity.getLayout().positions[foundation].x, view(card).getX(), 1);
        }
        // The win counts once in the statistics and opens the win dialog. After a settle pass, the
        // dialog's positive button has dealt a new game.
        assertEquals(1, activity.getStatsTracker().getWon());
        assertEquals(activity.getString(R.string.win_title), shadowOf(dialog()).getTitle());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(board.isWon());
        assertEquals(24, board.getStock().size());
    }

    /**
     * With every card home except Card.S13, tapping it wins. The overlay's new-game button shows
     * together with the win dialog, and after the dialog is dismissed that button alone starts a
     * new game and then hides.
     */
    @Test
    public void aWinningMoveShowsTheOverlayWhosePanelStartsANewGame() {
        layAllHomeBut(Card.S13);
        tap(view(Card.S13));
        assertTrue(board.isWon());
        assertEquals(View.VISIBLE, view(R.id.menu_new_game_win).getVisibility());
        assertEquals(activity.getString(R.string.win_title), shadowOf(dialog()).getTitle());
        dialog().dismiss();
        tap(view(R.id.menu_new_game_win));
        settle();
        assertFalse(board.isWon());
        assertEquals(View.GONE, view(R.id.menu_new_game_win).getVisibility());
    }

    /**
     * Native graphics mode gives real bitmap pixels, so colours read back are the ones drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsChangeBackgroundsAndHandedness() throws Exception {
        tap(activity.getEffectsView());
        tap(view(R.id.menu_settings_btn));
        Intent settingsIntent = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // The settings activity is built from the captured intent, as the menu would start it.
        Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();

        File image = new File(activity.getFilesDir(), "red.png");
        // A solid red 60 by 90 PNG in the files directory becomes both the card and the game
        // background. The preference edits are committed synchronously, and settleTasks lets the
        // app apply them before the pixels are read.
        Bitmap red = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_card_background), image.getPath())
                .putString(activity.getString(R.string.pref_game_background), image.getPath())
                .putBoolean(activity.getString(R.string.pref_game_background_enable), true).commit();
        settleTasks();
        Bitmap back = activity.getBackgroundBitmap();
        assertEquals(Color.RED, back.getPixel(back.getWidth() / 2, back.getHeight() / 2));
        assertEquals(Color.RED, activity.getLayout().background.getPixel(1, 300));

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_card_background_enable), false).commit();
        settleTasks();
        back = activity.getBackgroundBitmap();
        assertFalse(Color.RED == back.getPixel(back.getWidth() / 2, back.getHeight() / 2));

        // Left-handed play mirrors the stock: new x = width - old x - card width. For example,
        // with a 1000 px width, x = 850 and 100 px cards, 1000 - 850 - 100 = 50. The stock's top
        // card view must follow.
        int stockX = activity.getLayout().positions[12].x;
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_left_hand), true).commit();
        settleTasks();
        int width = activity.getEffectsView().getWidth();
        assertEquals(width - stockX - activity.getLayout().cardSize.x, activity.getLayout().positions[12].x, 1);
        assertEquals(activity.getLayout().positions[12].x, view(board.getStock().get(0)).getX(), 1);
    }

    /**
     * Relaunches and waits up to 1000 times 10 ms for the background bitmap, plus 200 ms more,
     * then flips handedness while loading continues. The board is read again from the activity so
     * the check uses the state it now holds.
     */
    @Test
    public void switchingHandsWhileTheBoardLoadsKeepsItLoading() {
        close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        for (int i = 0; i < 1000 && activity.getBackgroundBitmap() == null; i++) {
            sleep(10);
        }
        sleep(200);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_left_hand), true).commit();
        settleTasks();
        board = activity.getGameBoard();
        assertEquals(activity.getLayout().positions[12].x, view(board.getStock().get(0)).getX(), 1);
    }

    /**
     * Games played is 1 from the launch itself. Won and best time come from recordWin(65000):
     * 65000 ms is 65 s, shown as 1:05.
     */
    @Test
    public void statsShowGamesPlayedWonAndBestTime() {
        activity.getStatsTracker().recordWin(65000);
        tap(activity.getEffectsView());
        tap(view(R.id.menu_stats_btn));
        assertEquals("Games played: 1\nGames won: 1\nBest time: 1:05", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aThemeFromTheStoreRestartsTheBoardWithItsPictures() {
        swipeFromLeftEdge();
        press(view(R.id.menu_store_btn));
        Intent storeIntent = nextStarted();
        assertEquals(StoreActivity.class.getName(), storeIntent.getComponent().getClassName());
        // The main activity is paused and stopped so the store runs in front of it, as it would
        // after the menu's intent.
        controller.pause().stop();
        ActivityController<StoreActivity> store = Robolectric.buildActivity(StoreActivity.class, storeIntent).setup();
        ViewGroup content = store.get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(3).performClick();
        assertTrue(store.get().isFinishing());

        // The loop idles the main looper, up to 500 times 10 ms, until the controller holds a
        // different activity whose card view 51 exists. Only then are its pictures read.
        controller.restart().resume();
        MainActivity old = activity;
        for (int i = 0; i < 500 && (controller.get() == old || controller.get().getCardView(51) == null); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            sleep(10);
        }
        activity = controller.get();
        assertTrue(activity != old);
        Bitmap diamond = activity.getCardBitmap(Card.D1.ordinal());
        // The sample point is centred across the card and halfway down from fontSize + 4 to the
        // card's bottom edge, below the rank row.
        int x = activity.getLayout().cardSize.x / 2;
        int y = (activity.getLayout().cardSize.y + activity.getLayout().fontSize + 4) / 2;
        // theme 4 paints red suits purple (0x8e24aa), under the card's light shading
        int pixel = diamond.getPixel(x, y);
        assertEquals(0x8e, Color.red(pixel), 8);
        assertEquals(0x24, Color.green(pixel), 8);
        assertEquals(0xaa, Color.blue(pixel), 8);
    }

    /**
     * Each tap on the sound icon toggles the background music and swaps the icon between the off
     * and on drawables.
     */
    @Test
    public void soundIconPausesAndRestartsTheMusic() {
        ImageView sound = (ImageView) view(R.id.image_sound_on_off);
        assertTrue(activity.getBackgroundMusic().isPlaying());
        tap(sound);
        assertFalse(activity.getBackgroundMusic().isPlaying());
        assertEquals(R.drawable.ic_baseline_music_off_24, shadowOf(sound.getDrawable()).getCreatedFromResId());
        tap(sound);
        assertTrue(activity.getBackgroundMusic().isPlaying());
        assertEquals(R.drawable.ic_baseline_music_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    /**
     * The negative button is Never. It stores a flag in the rater's preferences that makes later
     * show() calls return before building a dialog, so after the shadow is reset the second press
     * shows nothing.
     */
    @Test
    public void rateAsksUntilNever() {
        swipeFromLeftEdge();
        press(view(R.id.image_rate));
        assertEquals(activity.getString(R.string.app_rater_title), shadowOf(dialog()).getTitle());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowAlertDialog.reset();
        press(view(R.id.image_rate));
        assertNull(dialog());
    }

    /**
     * Undo and replay need history, so a fresh deal hides both and one draw shows them; autofinish
     * stays hidden on this board. Undoing the only move hides undo again.
     */
    @Test
    public void undoReplayAndAutofinishShowOnlyWhenTheyCanAct() {
        tap(activity.getEffectsView());
        assertEquals(View.GONE, view(R.id.menu_undo_btn).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_replay).getVisibility());
        tap(view(board.getStock().get(0)));
        assertEquals(View.VISIBLE, view(R.id.menu_undo_btn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.menu_replay).getVisibility());
        assertEquals(View.GONE, view(R.id.menu_autofinish_btn).getVisibility());
        tap(view(R.id.menu_undo_btn));
        assertEquals(View.GONE, view(R.id.menu_undo_btn).getVisibility());
    }
}
