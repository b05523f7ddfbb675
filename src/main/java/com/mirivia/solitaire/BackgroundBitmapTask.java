/*
 * Reloads the game background and the card background bitmaps off the UI thread and writes them
 * straight into the shared Layout fields. Each of the two booleans passed to execute feeds one
 * clearCache call before loading. Each old bitmap is recycled only after its field holds the
 * replacement.
 */
package com.mirivia.solitaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mirivia.solitaire.r.GameSettings;
import com.mirivia.solitaire.r.Layout;
import com.mirivia.solitaire.util.BitmapCache;
import com.mirivia.solitaire.util.BitmapLoader;
import com.ynsuper.solitaire.R;

/**
 * An {@link AsyncTask} that loads the game background and the card background bitmaps.
 */
public class BackgroundBitmapTask extends AsyncTask<Boolean, String, String> {
    private final Layout layout;
    private final GameSettings settings;
    private final BitmapCache loader;

    public BackgroundBitmapTask(Context context, Layout layout, GameSettings settings) {
        this.layout = layout;
        this.settings = settings;
        this.loader = new BitmapCache(context);
    }

    @Override
    protected String doInBackground(Boolean... params) {
        // params[0] goes with the game background prefix and params[1] with the card background
        // prefix, so callers must pass two values or this throws ArrayIndexOutOfBoundsException.
        loader.clearCache("game_bg_", params[0]);
        loader.clearCache("card_bg_", params[1]);
        // Kept aside so it can be recycled once the new bitmap is assigned.
        Bitmap temp = layout.background;
        layout.background =
                loader.loadCachedBitmap(settings.gameBackground, R.drawable.gamebg, "game_bg_",
                        layout.backgroundSize.x, layout.backgroundSize.y, 0);
        BitmapLoader.recycleBitmap(temp);

        temp = layout.cardBackground;
        // Unlike the game background, which uses the background size and passes 0, the card
        // background is sized to boardSize and takes the horizontal corner radius.
        layout.cardBackground =
                loader.loadCachedBitmap(settings.cardBackground, R.drawable.cardbg_1, "card_bg_",
                        layout.boardSize.x, layout.boardSize.y, layout.cornerRadius.x);

        BitmapLoader.recycleBitmap(temp);

        return "ok";
    }
}
