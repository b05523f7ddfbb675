package com.mirivia.solitaire;

import com.ynsuper.solitaire.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would, prints the game and the score bar and writes a screenshot
 * to target/screen.png. Run with: mvn test -Dtest=LaunchApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppHost {

    @Test
    public void launchApp() throws Exception {
        // Prints the board's text form.
        System.out.println(board);
        System.out.println("Moves " + text(R.id.score_moves) + "  Points " + text(R.id.score_points)
                + "  Time " + text(R.id.score_time));
        // NATIVE graphics mode draws real pixels; the file goes into target, which a Maven build
        // creates.
        System.out.println("Screenshot: " + screenshot("screen.png").getAbsolutePath());
    }
}
