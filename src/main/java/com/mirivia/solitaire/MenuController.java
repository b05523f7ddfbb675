/*
 * Runs the in-game menus: a right panel opened by a tap on the board, a left panel opened by a
 * swipe from the left edge, a game submenu toggled from the game button, and a win panel. The
 * constructor finds the views, builds a loading dialog and binds every touch handler. When
 * ThemeConstants.defaultOn is set, new game, replay, autofinish and store first load an
 * interstitial ad and run their action after it closes or fails to load. slideIn, showNewGameWin
 * and buildSlideOutAnimator keep openMenuView on the shown panel and toggle scoreView, while
 * menuAnimating, boardAnimating and winOpen gate the board's touch handling.
 */
package com.mirivia.solitaire;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apprater.core.ui.AppRater;

import com.mirivia.solitaire.game.Card;
import com.mirivia.solitaire.game.GameState;
import com.mirivia.solitaire.game.Move;
import com.mirivia.solitaire.game.Pile;
import com.mirivia.solitaire.util.GestureTouchListener;
import com.mirivia.solitaire.util.ThemeConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.ynsuper.solitaire.R;

import java.util.ArrayList;
import java.util.List;

public class MenuController {

    private final MainActivity activity;
    private final View menuView;
    private final View menuLeft;
    private final View menuRight;
    private final View gameSubmenu;

    private final View scoreView;
    private final View replayButton;
    private final View settingsButton;
    private final View storeButton;
    private final View statsButton;
    private final ImageView soundIcon;
    private final ImageView rateIcon;
    private final View autofinishButton;
    private final View undoButton;
    private final ImageView gameButton;
    private final TextView newGameButton;
    private final View draw1Button;
    private final View draw3Button;
    /**
     * Framework medium animation time in milliseconds, used for every menu slide and fade; fadeOut
     * doubles it.
     */
    private final int animTime;
    /**
     * Modal loading dialog shown while an interstitial ad loads; each ad listener dismisses it
     * when the ad loads or fails to load.
     */
    private final Dialog progressDialog;

    /**
     * Panel currently shown (left menu, right menu or win view), or null when none is. It is set
     * as soon as a slide-in starts and cleared as soon as a slide-out starts, so it reflects the
     * target state rather than what is still on screen.
     */
    private View openMenuView;
    /**
     * True while a panel slides in, or while the close animation started by openMenu runs;
     * openMenu ignores calls until it clears.
     */
    private boolean menuAnimating;
    /**
     * True from the start of the gather animation until the deal animation ends, and from a win
     * animation onward; while set, taps and swipes on the board open no menu.
     */
    private boolean boardAnimating;
    /**
     * Set when the win panel starts fading in and cleared by newGame; while set, the board's tap
     * and swipe handlers do nothing.
     */
    private boolean winOpen;

    public MenuController(MainActivity activity)
    {
        this.activity = activity;
        animTime = activity.getResources().getInteger(android.R.integer.config_mediumAnimTime);

        menuView = activity.findViewById(R.id.menuView);
        menuLeft = menuView.findViewById(R.id.menu_left);
        menuRight = menuView.findViewById(R.id.menu_right);
        gameSubmenu = menuView.findViewById(R.id.game_submenu);
        scoreView = activity.findViewById(R.id.scoreView);
        replayButton = menuView.findViewById(R.id.menu_replay);
        settingsButton = menuView.findViewById(R.id.menu_settings_btn);
        storeButton = menuView.findViewById(R.id.menu_store_btn);
        statsButton = menuView.findViewById(R.id.menu_stats_btn);
        soundIcon = menuView.findViewById(R.id.image_sound_on_off);
        rateIcon = menuView.findViewById(R.id.image_rate);
        autofinishButton = menuView.findViewById(R.id.menu_autofinish_btn);
        undoButton = menuView.findViewById(R.id.menu_undo_btn);
        gameButton = menuView.findViewById(R.id.menu_game_btn);
        newGameButton = menuView.findViewById(R.id.menu_new_game);
        draw1Button = menuView.findViewById(R.id.menu_draw1);
        draw3Button = menuView.findViewById(R.id.menu_draw3);

        // The dialog uses the menu buttons' context and a custom layout, with a white loading
        // message on a transparent window.
        progressDialog = new Dialog(draw1Button.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_dialog_progress);
        TextView myMessage = progressDialog.findViewById(R.id.progress_tv);
        myMessage.setText(draw1Button.getContext().getResources().getString(R.string.loading_ads));
        int textColor = ContextCompat.getColor(draw1Button.getContext(), R.color.white);
        myMessage.setTextColor(textColor);
        myMessage.setTextSize(19f);

        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Not cancelable, so it stays up until an ad listener dismisses it.
        progressDialog.setCancelable(false);

        bindButtons();
        // Runs the draw-mode animation once so the draw buttons' alpha and the game button icon
        // match the stored setting from the start.
        buildDrawModeAnimator().start();
        // Parks the right menu below its resting place and the left menu past the left edge;
        // slideIn later animates the left menu from this translationX back to 0.
        menuRight.setTranslationY(menuRight.getHeight() * 2);
        menuLeft.setTranslationX(-menuLeft.getWidth() - menuLeft.getX());

        // The store button is shown only when ThemeConstants.defaultOn is set.
        if(ThemeConstants.defaultOn) {
            storeButton.setVisibility(View.VISIBLE);
        } else {
            storeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rewinds the current deal to its starting layout and replays it. With no history it does
     * nothing; otherwise it pops every move and passes each one the board plus a shared scratch
     * pile and card list through collectBeforeUndo and collectAfterUndo, then sets the score,
     * saves the board, closes any menu and runs the gather and deal animations.
     */
    private void replay() {

        GameState gameBoard = activity.getGameBoard();
        if(gameBoard.getHistory().isEmpty()) {
            return;
        }

        Pile discard = new Pile();
        ArrayList<Card> changedCards = new ArrayList<>();

        // Undo every move to return to the initial deal
        while(!gameBoard.getHistory().isEmpty())
        {
            Move lastMove = gameBoard.getHistory().pop();
            lastMove.collectBeforeUndo(gameBoard, discard, changedCards);
            lastMove.collectAfterUndo(gameBoard, discard, changedCards);
        }

        // The score is overwritten with the ad manager's elapsed time before the board is saved.
        gameBoard.setScore(activity.getAdManager().getElapsedTime());
        activity.getGameListener().save(gameBoard);
        hideMenu();
        startDealAnimation();
    }

    /**
     * Plays the gather animation and chains the deal animation from its end callback.
     * boardAnimating is set before the gather starts and cleared only when the deal ends, so the
     * board ignores menu gestures for the whole sequence.
     */
    private void startDealAnimation() {
        Animator animator = activity.getCardAnimator().createGatherAnimator();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Animator animator = activity.getCardAnimator().createDealAnimator();
                // The flip delay is a third of the base duration, which is also the draw-mode
                // duration. For example, a base of 300 gives a 100 ms delay.
                animator.setStartDelay(activity.getBaseDuration() / 3);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        boardAnimating = false;
                    }
                });

                animator.start();
            }
        });

        animator.setInterpolator(new DecelerateInterpolator());
        boardAnimating = true;
        animator.start();
    }

    /**
     * Stores the chosen draw mode and replays the draw-mode animation. A value equal to the
     * current setting returns at once, so tapping the button of the mode already in use writes
     * nothing and animates nothing.
     */
    private void setDrawThree(boolean value)
    {
        if(value == activity.getSettingsManager().getSettings().drawThree) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor prefEditor = prefs.edit();

        prefEditor.putBoolean(activity.getString(R.string.pref_draw_three), value);
        // PrefsWatcher copies this key into settings.drawThree, the value buildDrawModeAnimator
        // reads below.
        prefEditor.commit();

        buildDrawModeAnimator().start();
    }

    /**
     * Builds, without starting, an animator that fades the draw buttons to match
     * settings.drawThree: in draw-three mode the draw-one button goes to full alpha and the
     * draw-three button to 0.5, and the reverse in draw-one mode. Each fade starts from the
     * button's current alpha, so repeated calls do not jump. The game button icon changes when the
     * set starts.
     */
    private Animator buildDrawModeAnimator() {
        boolean drawThree = activity.getSettingsManager().getSettings().drawThree;

        List<Animator> animators = new ArrayList<>();
        // One-element array so the anonymous listener below can read the icon chosen in the
        // branch.
        final int[] resId = new int[1];

        if (drawThree) {
            animators.add(ObjectAnimator.ofFloat(draw1Button, "alpha", draw1Button.getAlpha(), 1f));
            animators.add(ObjectAnimator.ofFloat(draw3Button, "alpha", draw3Button.getAlpha(), 0.5f));
            resId[0] = R.drawable.ic_threecards;
        } else {
            animators.add(ObjectAnimator.ofFloat(draw1Button, "alpha", draw1Button.getAlpha(), 0.5f));
            animators.add(ObjectAnimator.ofFloat(draw3Button, "alpha", draw3Button.getAlpha(), 1f));
            resId[0] = R.drawable.ic_onecard;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        // The duration is the base duration, not animTime.
        animatorSet.setDuration(activity.getBaseDuration());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                gameButton.setImageResource(resId[0]);
            }
        });

        return animatorSet;
    }

    /**
     * Attaches every touch and click handler of the menu; the constructor calls it once.
     */
    private void bindButtons() {

        activity.findViewById(R.id.effectsView).setOnTouchListener(new GestureTouchListener() {

            // The cast applies to the dimension before doubling, so a 16.5 px margin gives 16 * 2
            // = 32 px. The value serves both as the width of the edge zone where a drag must start
            // and as the minimum rightward travel.
            private final int threshold = (int) activity.getResources().getDimension(R.dimen.activity_horizontal_margin)* 2;
            // -1 means no drag is in progress; onDragStart sets it and onDragEnd resets it.
            private int dragStartX = -1;
            private int lastX;

            @Override
            protected void onTap(int x, int y) {
                // A tap anywhere on the board asks openMenu for the right panel; openMenu closes
                // an already open panel instead of opening this one.
                if(!winOpen && !boardAnimating) {
                    openMenu(menuRight);
                }
            }

            @Override
            protected void onDrag(int x, int y) {
                lastX = x;
            }

            @Override
            protected void onDragEnd() {
                // Example with a 32 px threshold: a drag from x = 10 to x = 50 starts inside the
                // edge zone and travels 40 px, so the left menu opens; a drag starting at x = 100,
                // or one travelling only 20 px, closes any open panel instead.
                if(!boardAnimating && !winOpen) {
                    // A swipe starting near the left edge opens the left menu
                    if (dragStartX < threshold && lastX - dragStartX > threshold) {
                        openMenu(menuLeft);
                    } else {
                        hideMenu();
                    }
                }

                dragStartX = -1;
            }

            @Override
            protected void onDragStart(int x, int y) {
                dragStartX = x;
            }
        });

        // With defaultOn off the store opens StoreActivity directly; otherwise it opens it after
        // an interstitial closes or fails to load. markRestartNeeded is called before each launch.
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!ThemeConstants.defaultOn) {
                    activity.markRestartNeeded();
                    Intent intent = new Intent(activity, StoreActivity.class);
                    activity.startActivity(intent);
                } else {
                    progressDialog.show();
                    // A new InterstitialAd is built per tap. On load the dialog is dismissed and
                    // the ad shown; on failure the dialog is dismissed and the action runs at
                    // once; on close the action runs. Autofinish, new game and replay follow the
                    // same pattern.
                    final InterstitialAd interstitialAd = new InterstitialAd(autofinishButton.getContext());

                    interstitialAd.setAdUnitId(getAdUnitId());

                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            progressDialog.dismiss();
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            progressDialog.dismiss();
                            activity.markRestartNeeded();
                            Intent intent = new Intent(activity, StoreActivity.class);
                            activity.startActivity(intent);
                        }

                        @Override
                        public void onAdClosed() {
                            activity.markRestartNeeded();
                            Intent intent = new Intent(activity, StoreActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                }
            }
        });

        settingsButton.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onTap(int x, int y) {
                activity.getSettingsManager().showSettings();
            }
        });

        soundIcon.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onTap(int x, int y) {

                // Nothing happens when the activity has no music player.
                if(activity.getBackgroundMusic() == null){
                    return;
                }
                // Toggles playback and swaps the icon to the new state: playing music is paused
                // with the off icon, paused music is started with the on icon; the background is
                // reset in both branches.
                if (activity.getBackgroundMusic().isPlaying()) {
                    soundIcon.setImageResource(R.drawable.ic_baseline_music_off_24);
                    soundIcon.setBackground(activity.getDrawable(R.drawable.menu_item));
                    activity.getBackgroundMusic().pause();
                } else {
                    soundIcon.setImageResource(R.drawable.ic_baseline_music_on);
                    soundIcon.setBackground(activity.getDrawable(R.drawable.menu_item));
                    activity.getBackgroundMusic().start();
                }
            }
        });

        rateIcon.setOnTouchListener(new GestureTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                // Each tap builds a new Runnable, so its rater field is null on every run and a
                // fresh AppRater is configured with 0 days and 1 launch before it is shown.
                Runnable r = new Runnable() {
                    private AppRater rater;

                    @Override
                    public void run() {
                        if(rater == null) {
                            rater = new AppRater(activity);
                            rater.setDaysUntilPrompt(0);
                            rater.setLaunchesUntilPrompt(1);
                            rater.setTexts(R.string.app_rater_title, R.string.app_rater_explanation, R.string.app_rater_button_now, R.string.app_rater_button_later, R.string.app_rater_button_never);
                        }

                        rater.show();
                    }
                };
                // Handler() binds to the calling thread's looper, so the rater is shown after the
                // current touch event has been handled.
                new Handler().post(r);
            }
        });

        statsButton.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onTap(int x, int y) {
                // Closes any open panel before the stats overlay appears.
                hideMenu();
                activity.getOverlayManager().showStats();
            }
        });

        autofinishButton.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onTap(int x, int y) {
                // Autofinish runs showWin, either directly or after the interstitial.
                if(!ThemeConstants.defaultOn) {
                    showWin();
                } else {
                    progressDialog.show();
                    final InterstitialAd interstitialAd = new InterstitialAd(autofinishButton.getContext());

                    interstitialAd.setAdUnitId(getAdUnitId());

                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            progressDialog.dismiss();
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            progressDialog.dismiss();
                            showWin();
                        }

                        @Override
                        public void onAdClosed() {
                            showWin();
                        }
                    });
                }
            }
        });

        undoButton.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onTap(int x, int y) {

                GameState gameBoard = activity.getGameBoard();
                // Undo does nothing without history; otherwise it starts the undo animation and
                // recomputes button visibility.
                if(gameBoard.getHistory().isEmpty()) {
                    return;
                }

                activity.getCardAnimator().createUndoAnimator().start();
                refreshButtons();
            }
        });

        gameButton.setOnTouchListener(new GestureTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                // Toggles the game submenu. On show, alpha is set to 0 first and restored to 1
                // from a posted runnable, so the submenu becomes visible on a later pass of the
                // message queue.
                if(gameSubmenu.getVisibility() == View.GONE) {
                    gameSubmenu.setAlpha(0);
                    gameSubmenu.setVisibility(View.VISIBLE);
                    gameSubmenu.post(new Runnable() {
                        @Override
                        public void run() {
                            gameSubmenu.setAlpha(1);
                        }
                    });
                } else {
                    // Hiding also zeroes alpha so the next show starts from 0.
                    gameSubmenu.setVisibility(View.GONE);
                    gameSubmenu.setAlpha(0);
                }
            }
        });

        newGameButton.setOnTouchListener(new GestureTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                // New game calls newGame, either directly or after the interstitial.
                if(!ThemeConstants.defaultOn) {
                    newGame();
                } else {
                    progressDialog.show();
                    final InterstitialAd interstitialAd = new InterstitialAd(autofinishButton.getContext());

                    interstitialAd.setAdUnitId(getAdUnitId());

                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            progressDialog.dismiss();
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            progressDialog.dismiss();
                            newGame();
                        }

                        @Override
                        public void onAdClosed() {
                            newGame();
                        }
                    });
                }
            }
        });

        replayButton.setOnTouchListener(new GestureTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                // Replay calls replay, either directly or after the interstitial.
                if(!ThemeConstants.defaultOn) {
                    replay();
                } else {
                    progressDialog.show();
                    final InterstitialAd interstitialAd = new InterstitialAd(autofinishButton.getContext());

                    interstitialAd.setAdUnitId(getAdUnitId());

                    interstitialAd.loadAd(new AdRequest.Builder().build());

                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            progressDialog.dismiss();
                            interstitialAd.show();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            progressDialog.dismiss();
                            replay();
                        }

                        @Override
                        public void onAdClosed() {
                            replay();
                        }
                    });
                }
            }
        });

        // The draw buttons set the mode; setDrawThree ignores a tap that matches the current mode.
        draw1Button.setOnTouchListener(new GestureTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                setDrawThree(false);
            }
        });

        draw3Button.setOnTouchListener(new GestureTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                setDrawThree(true);
            }
        });
    }

    /**
     * Plays the autofinish win. It slides the right menu out with allowEmptyForWin true so
     * scoreView stays hidden, saves the board, logs a win and starts the foundation animation;
     * WinDialogs is shown when that animation ends or is cancelled.
     */
    private void showWin() {
        buildSlideOutAnimator(menuRight, true).start();

        GameState gameBoard = activity.getGameBoard();
        Animator winAnim = activity.getCardAnimator().createFoundationAnimator();
        activity.getGameListener().save(gameBoard);

        Analytics.logEvent(Analytics.GameEvent.WON);

        winAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                WinDialogs.show(activity);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }
        });

        // boardAnimating is not cleared here; it stays true until the next deal animation ends, so
        // board gestures open no menu after a win.
        boardAnimating = true;
        winAnim.start();
    }

    /**
     * Closes whichever panel is open; a no-op when none is.
     */
    public void hideMenu() {
        Animator slideMenuOut = buildMenuCloseAnimator();

        if(slideMenuOut != null) {
            slideMenuOut.start();
        }
    }

    /**
     * Picks one of two ad unit strings according to ThemeConstants.themeEnabled.
     */
    private String getAdUnitId(){
        String adUnitId;

        if(ThemeConstants.themeEnabled) {
            adUnitId = autofinishButton.getContext().getString(R.string.admob_trunggian_adx);
        } else {
            adUnitId = autofinishButton.getContext().getString(R.string.admob_trunggian);
        }
        return adUnitId;
    }

    /**
     * Hides a menu button. With no panel open the button becomes GONE at once; otherwise alpha
     * goes from 1 to 0 over twice animTime, e.g. 800 ms for an animTime of 400, and the view
     * becomes GONE at the end. Alpha stays 0, so refreshButtons resets it to 1 before showing the
     * button again.
     */
    private void fadeOut(final View view) {
        if(openMenuView == null) {
            view.setVisibility(View.GONE);
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });

        animator.setDuration(animTime * 2);
        animator.start();
    }

    /**
     * Builds, without starting, the slide-out for a panel: the left menu moves from 0 to minus its
     * width, any other view from its current translationY down to its height, while fading to 0
     * over animTime. On start it clears openMenuView and hides the game submenu; on end it hides
     * the view.
     */
    private Animator buildSlideOutAnimator(final View view, final boolean allowEmptyForWin) {
        ObjectAnimator translate;

        if(view.getId()== R.id.menu_left)
        {
            translate = ObjectAnimator.ofFloat(view, "translationX", 0f, -view.getWidth());
        } else {
            translate = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), view.getHeight());
        }

        translate.setDuration(animTime);
        translate.setInterpolator(new AccelerateInterpolator(1.5f));

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(animTime);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                openMenuView = null;

                gameSubmenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);

                // slideIn may set openMenuView again while this runs; scoreView then stays hidden
                // under the new panel, and it also stays hidden when allowEmptyForWin is true.
                if (!allowEmptyForWin && openMenuView == null) {
                    scoreView.setVisibility(View.VISIBLE);
                }
            }
        });

        animatorSet.playTogether(translate, fadeOut);

        return animatorSet;
    }

    /**
     * Ends the current deal and starts another. An unwon game is logged as lost; a lost deal whose
     * recorded score is below -2 goes to the stats tracker's replaceDeal, any other to newDeal.
     * Then the ad manager and elapsed time reset, the board is saved, the menu closes and the
     * gather and deal animations run.
     */
    public void newGame() {
        GameState gameBoard = activity.getGameBoard();
        boolean lost = false;

        // Clearing winOpen lets board taps and swipes open menus again.
        winOpen = false;

        if(!gameBoard.isWon()) {
            lost = true;
            Analytics.logEvent(Analytics.GameEvent.LOST);
        }

        gameBoard.endGame();

        // Example: a lost deal with a record score of -3 takes replaceDeal, while a score of -2 or
        // a won game takes newDeal.
        if(lost &&
                activity.getGameListener().getDealRecord(gameBoard.getSeed()).getScore() < -2) {
            activity.getStatsTracker().replaceDeal(gameBoard);
        } else {
            gameBoard.newDeal();
        }

        activity.getAdManager().reset();
        activity.getAdManager().setElapsedTime(0L);
        activity.getGameListener().save(gameBoard);
        Analytics.logEvent(Analytics.GameEvent.GAME_STARTED);
        hideMenu();
        startDealAnimation();
    }

    /**
     * Shows the right menu for a finished game: autofinish becomes visible, while game, settings,
     * stats, sound and undo become INVISIBLE and keep their layout space. The slide is posted so
     * it runs after these visibility changes are processed.
     */
    public void showWinMenu() {
        autofinishButton.setAlpha(1);
        autofinishButton.setVisibility(View.VISIBLE);
        gameButton.setVisibility(View.INVISIBLE);
        settingsButton.setVisibility(View.INVISIBLE);
        statsButton.setVisibility(View.INVISIBLE);
        soundIcon.setVisibility(View.INVISIBLE);
        undoButton.setVisibility(View.INVISIBLE);

        menuView.post(new Runnable() {
            @Override
            public void run() {
                slideIn(menuRight);
            }
        });
    }

    public void openLeftMenu()
    {
        slideIn(menuLeft);
    }

    /**
     * Slides a panel in and makes it the open panel. The left menu moves from its current
     * translationX to 0; any other view starts one height below and rises to 0, overshooting
     * slightly. Alpha is set to 0 before the set starts so the panel does not flash at full
     * opacity. scoreView is hidden and openMenuView set right away, not at animation end, so a
     * close requested mid-slide finds the panel.
     */
    public void slideIn(final View view) {
        ObjectAnimator menuAnim;

        if(view.getId()== R.id.menu_left)
        {
            menuAnim = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0);
        } else {
            menuAnim = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0);
        }

        menuAnim.setDuration(animTime);
        menuAnim.setInterpolator(new AnticipateOvershootInterpolator(1.5f));

        view.bringToFront();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(animTime);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(menuAnim, fadeIn);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                menuAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                menuAnimating = false;
            }
        });

        animatorSet.start();

        scoreView.setVisibility(View.GONE);
        openMenuView = view;
    }

    public void openRightMenu()
    {
        slideIn(menuRight);
    }

    /**
     * Prepares the win panel and returns its fade-in without starting it; the caller starts it. A
     * tap on the panel starts a new game. scoreView is hidden, openMenuView set and winOpen raised
     * only when the fade starts, so board gestures still work until then.
     */
    public Animator showNewGameWin() {

        final View winView = activity.findViewById(R.id.menu_new_game_win);
        winView.setOnTouchListener(new GestureTouchListener() {
            @Override
            protected void onTap(int x, int y) {
                newGame();
            }
        });
        winView.setTranslationY(0);
        winView.setAlpha(0);
        winView.setVisibility(View.VISIBLE);

        ObjectAnimator winFrameAnim = ObjectAnimator.ofFloat(winView, "alpha", 0, 1);
        winFrameAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                scoreView.setVisibility(View.GONE);
                openMenuView = winView;
                winOpen = true;
            }
        });

        return winFrameAnim;
    }

    /**
     * Opens a panel unless a menu animation is running. If a panel is already open, it is only
     * closed and the buttons refreshed afterwards; the requested panel is not opened, so the next
     * tap or swipe opens it. With no panel open, the buttons are refreshed before the panel slides
     * in.
     */
    public void openMenu(final View view)
    {
        if(menuAnimating) {
            return;
        }

        Animator slideMenuOut = buildMenuCloseAnimator();

        if(slideMenuOut != null) {
            slideMenuOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    menuAnimating = false;
                    refreshButtons();
                }

                // A cancelled close goes through the same path, so it also clears menuAnimating
                // and refreshes the buttons.
                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }
            });

            // Set here because the slide-out's own listener does not touch menuAnimating.
            menuAnimating = true;
            slideMenuOut.start();
        } else {
            refreshButtons();
            slideIn(view);
        }
    }

    /**
     * Sets menu button visibility from the board; nothing happens while there is no board. Replay
     * and undo show only with history, and autofinish only when the stats tracker allows it.
     * Buttons that must hide go through fadeOut, which acts at once when no panel is open.
     */
    public void refreshButtons() {
        GameState gameBoard = activity.getGameBoard();
        if(gameBoard == null) {
            return;
        }

        gameButton.setVisibility(View.VISIBLE);
        settingsButton.setVisibility(View.VISIBLE);
        statsButton.setVisibility(View.VISIBLE);
        soundIcon.setVisibility(View.VISIBLE);
        replayButton.setVisibility(gameBoard.getHistory().isEmpty() ? View.GONE : View.VISIBLE);
        draw1Button.setVisibility(View.VISIBLE);
        draw3Button.setVisibility(View.VISIBLE);

        if(activity.getStatsTracker().canAutoFinish(gameBoard)) {
            autofinishButton.setAlpha(1);
            autofinishButton.setVisibility(View.VISIBLE);
        } else {
            fadeOut(autofinishButton);
        }

        if(!gameBoard.getHistory().isEmpty()) {
            undoButton.setAlpha(1);
            undoButton.setVisibility(View.VISIBLE);
        } else {
            fadeOut(undoButton);
        }
    }

    /**
     * Returns a slide-out for the open panel that restores scoreView at the end, or null when no
     * panel is open; callers must check for null.
     */
    public Animator buildMenuCloseAnimator() {
        if(openMenuView == null) {
            return null;
        }

        return buildSlideOutAnimator(openMenuView, false);
    }

}
