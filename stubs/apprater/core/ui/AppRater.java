/*
 * Stand-in for the app-rating prompt library the app calls (no served package has this API).
 * It counts launches and days in the preferences; once both thresholds are met, show() asks the
 * user to rate the app: Rate now opens the store page, Later asks again next time, Never stops
 * the prompts.
 */
package apprater.core.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context;
    private final SharedPreferences prefs;
    private int daysUntilPrompt = 3;
    private int launchesUntilPrompt = 7;
    private int[] texts;

    public AppRater(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1);
        if (!prefs.contains("first_launch")) {
            editor.putLong("first_launch", System.currentTimeMillis());
        }
        editor.apply();
    }

    public void setDaysUntilPrompt(int days) {
        daysUntilPrompt = days;
    }

    public void setLaunchesUntilPrompt(int launches) {
        launchesUntilPrompt = launches;
    }

    /** Title, explanation, and the Rate now, Later and Never buttons. */
    public void setTexts(int title, int explanation, int now, int later, int never) {
        texts = new int[]{title, explanation, now, later, never};
    }

    public void show() {
        long days = (System.currentTimeMillis() - prefs.getLong("first_launch", 0)) / DAY;
        if (prefs.getBoolean("never", false) || prefs.getInt("launches", 0) < launchesUntilPrompt
                || days < daysUntilPrompt) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setPositiveButton(texts[2], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri page = Uri.parse("market://details?id=" + context.getPackageName());
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, page));
                        } catch (ActivityNotFoundException e) {
                            // no store app on this device
                        }
                    }
                })
                .setNeutralButton(texts[3], null)
                .setNegativeButton(texts[4], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("never", true).apply();
                    }
                })
                .show();
    }
}
