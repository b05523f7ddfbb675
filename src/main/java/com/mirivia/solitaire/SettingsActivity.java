/*
 * A settings screen built entirely from the preferences XML resource; PreferenceActivity writes
 * each change to the default shared preferences.
 */
package com.mirivia.solitaire;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ynsuper.solitaire.R;

/**
 * The settings screen: the preferences that PrefsWatcher watches.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
