/*
 * Builds a vertical list of five buttons in code, with no layout resource. A tap stores that theme
 * number, 1 to 5, under ThemeConstants' key in its preference file and closes the screen.
 */
package com.mirivia.solitaire;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mirivia.solitaire.util.ThemeConstants;
import com.ynsuper.solitaire.R;

/**
 * Picks one of the five card themes; CardPainter draws the card pictures of the stored theme.
 */
public class StoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int theme = 1; theme <= 5; theme++) {
            // The anonymous listener can capture only an effectively final local, and theme
            // changes with each pass.
            final int chosen = theme;
            Button button = new Button(this);
            button.setText(getString(R.string.store_theme, theme));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // apply writes to disk in the background, but readers in this process see the
                    // new value at once.
                    getSharedPreferences(ThemeConstants.getTableKey(), MODE_PRIVATE).edit()
                            .putInt(ThemeConstants.getThemeBgKey(), chosen).apply();
                    finish();
                }
            });
            list.addView(button);
        }
        setContentView(list);
    }
}
