/*
 * Reads the preferences once, at construction, into one GameSettings object, and getSettings hands
 * out that same object, not a copy.
 */
package com.mirivia.solitaire;

import android.content.Context;
import android.content.Intent;

import com.mirivia.solitaire.r.GameSettings;
import com.mirivia.solitaire.util.AppUtils;
import com.ynsuper.solitaire.R;

/**
 * Holds the live settings, read from the preferences at start (PrefsWatcher keeps them up to
 * date), and opens the settings screen.
 */
public class SettingsManager {

    private final Context context;
    private final GameSettings settings = new GameSettings();

    public SettingsManager(Context context) {
        this.context = context;
        // A background is copied only when its enable switch is on; otherwise the field keeps the
        // value GameSettings starts with.
        if (AppUtils.getBooleanPreference(R.string.pref_card_background_enable, context)) {
            settings.cardBackground = AppUtils.getStringPreference(R.string.pref_card_background, context);
        }
        if (AppUtils.getBooleanPreference(R.string.pref_game_background_enable, context)) {
            settings.gameBackground = AppUtils.getStringPreference(R.string.pref_game_background, context);
        }
        settings.leftHand = AppUtils.getBooleanPreference(R.string.pref_left_hand, context);
        settings.drawThree = AppUtils.getBooleanPreference(R.string.pref_draw_three, context);
    }

    public GameSettings getSettings() {
        return settings;
    }

    public void showSettings() {
        // Started from the context given; from an Activity context this needs no new-task flag.
        context.startActivity(new Intent(context, SettingsActivity.class));
    }
}
