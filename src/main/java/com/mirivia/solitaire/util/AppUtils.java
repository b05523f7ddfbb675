/*
 * Static helpers shared by the app: closing and copying streams, reading default shared
 * preferences by string-resource key, toggling a window's fullscreen flag, and loading the card
 * font from assets. copyStream relies on closeQuietly so that both streams are closed however the
 * copy ends. The two preference getters turn the resource id into its string before the lookup.
 */
package com.mirivia.solitaire.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.ynsuper.solitaire.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// General application utilities.
public class AppUtils {
    // Closes a Closeable ignoring exceptions
    public static void closeQuietly(Closeable closeable) {
        // A null argument does nothing, and an IOException from close is swallowed, so the caller
        // gets no sign that the close failed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    // Copies input stream to output stream and closes both; returns false on I/O errors.
    public static boolean copyStream(InputStream in, OutputStream out) {
        // Reads up to 4096 bytes per pass until read returns -1. Any IOException from a read or a
        // write stops the loop and makes the result false. The finally block closes both streams
        // either way, so the caller must not reuse them.
        boolean success = true;
        try {
            byte[] buffer = new byte[4096];
            int readBytes = 0;
            while ((readBytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            success = false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return success;
    }

    // Gets a boolean preference related to a preference key
    public static boolean getBooleanPreference(int key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The card background preference defaults to true when it has never been stored, and every
        // other key defaults to false.
        if (key == R.string.pref_card_background_enable) {
            return preferences.getBoolean(context.getString(key), true);
        }
        return preferences.getBoolean(context.getString(key), false);
    }

    // Gets a string preference related to a preference key
    public static String getStringPreference(int key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key has never been stored.
        return preferences.getString(context.getString(key), null);
    }

    public static void setFullscreen(Window window, boolean fullscreen) {
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets or clears only the FLAG_FULLSCREEN bit and keeps the other window flags. The params
        // must be written back with setAttributes for the change to apply.
        params.flags = fullscreen ?
                params.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN :
                params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(params);
    }

    public static Typeface getCardTypeface(Context context){
        // Builds a new Typeface from the asset on each call.
        return Typeface.createFromAsset(context.getAssets(), "card_font.TTF");
    }
}
