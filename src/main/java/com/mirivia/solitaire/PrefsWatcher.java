/*
 * Keeps the in-memory GameSettings in step with the default shared preferences and logs an
 * analytics event for each setting it updates. The constructor registers the instance as a
 * listener, unregister removes the same instance, and onSharedPreferenceChanged copies only the
 * four tracked settings.
 */
package com.mirivia.solitaire;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirivia.solitaire.r.GameSettings;
import com.mirivia.solitaire.util.AppUtils;
import com.ynsuper.solitaire.R;

import java.util.Arrays;
import java.util.List;

public class PrefsWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Either the background value or its enable flag triggers a re-read of both, since the value
     * applies only while the flag is on.
     */
    private final List<String> cardBackgroundKeys;
    private final List<String> gameBackgroundKeys;
    private MainActivity activity;

    public PrefsWatcher(MainActivity activity) {
        this.activity = activity;
        cardBackgroundKeys = Arrays.asList(
                activity.getString(R.string.pref_card_background),
                activity.getString(R.string.pref_card_background_enable));

        gameBackgroundKeys = Arrays.asList(
                activity.getString(R.string.pref_game_background),
                activity.getString(R.string.pref_game_background_enable));

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Must be called on the instance the constructor registered for the callbacks to stop.
     */
    public void unregister() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Each check is independent, and a key not tracked here changes nothing. A disabled
        // background is stored as null; left-hand defaults to true and draw-three to false when
        // the key has no value.
        GameSettings mSettings = activity.getSettingsManager().getSettings();

        if(cardBackgroundKeys.contains(key)) {
            if(AppUtils.getBooleanPreference(R.string.pref_card_background_enable, activity)) {
                mSettings.cardBackground = AppUtils.getStringPreference(R.string.pref_card_background, activity);
            } else {
                mSettings.cardBackground = null;
            }

            Analytics.logEvent(Analytics.GameEvent.CARD_BG_SET);
        }

        if(gameBackgroundKeys.contains(key)) {
            if(AppUtils.getBooleanPreference(R.string.pref_game_background_enable, activity)) {
                mSettings.gameBackground = AppUtils.getStringPreference(R.string.pref_game_background, activity);
            } else {
                mSettings.gameBackground = null;
            }

            Analytics.logEvent(Analytics.GameEvent.GAME_BG_SET);
        }

        if(activity.getString(R.string.pref_left_hand).equals(key)) {
            mSettings.leftHand = sharedPreferences.getBoolean(key, true);
            Analytics.logEvent(Analytics.GameEvent.LEFT_HAND_SET);
        }

        if(activity.getString(R.string.pref_draw_three).equals(key)) {
            mSettings.drawThree = sharedPreferences.getBoolean(key, false);
            Analytics.logEvent(Analytics.GameEvent.DRAW_THREE_SET);
        }

    }

}
