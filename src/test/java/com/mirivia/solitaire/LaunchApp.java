package com.mirivia.solitaire;

import android.widget.TextView;

import com.ynsuper.solitaire.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would, prints the game and the score bar and writes a screenshot
 * to target/screen.png. Run with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MainActivity activity = AppHost.launch().get();
        System.out.println(activity.getGameBoard());
        System.out.println("Moves " + ((TextView) activity.findViewById(R.id.score_moves)).getText()
                + "  Points " + ((TextView) activity.findViewById(R.id.score_points)).getText()
                + "  Time " + ((TextView) activity.findViewById(R.id.score_time)).getText());
        System.out.println("Screenshot: " + AppHost.screenshot(activity, "screen.png").getAbsolutePath());
    }
}
